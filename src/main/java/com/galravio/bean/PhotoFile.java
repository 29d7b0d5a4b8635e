package com.galravio.bean;

import java.util.List;

/** The cloud server's photo list: {"flag", "list": [...]}. */
public class PhotoFile {
    /**
     * Stays null unless it is filled from the answer's "list".
     */
    private List<PhotoFileItem> list;

    public List<PhotoFileItem> getList() {
        return list;
    }
}
