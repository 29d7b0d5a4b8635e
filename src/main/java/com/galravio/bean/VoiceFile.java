package com.galravio.bean;

import java.util.List;

/** The cloud server's clip list: {"flag", "obj": [...]}. */
public class VoiceFile {
    /**
     * Stays null unless it is filled from the answer's "obj".
     */
    private List<VoiceFileItem> obj;

    public List<VoiceFileItem> getObj() {
        return obj;
    }
}
