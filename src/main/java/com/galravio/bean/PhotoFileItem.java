package com.galravio.bean;

/** One photo of the list; its create time is its id. */
public class PhotoFileItem {
    /**
     * Both stay text as received; nothing here parses the time or size.
     */
    private String crateTime;
    private String size;

    public String getCrateTime() {
        return crateTime;
    }

    public String getSize() {
        return size;
    }
}
