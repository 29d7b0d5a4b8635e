package com.galravio.bean;

/** One recorded clip of the list; its create time is its id. */
public class VoiceFileItem {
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
