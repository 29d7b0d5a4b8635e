/*
 * Holds a downloaded photo's time, size and bytes, and sorts photos by comparing their time
 * strings.
 */
package com.galravio.bean;

/** A downloaded photo: its time, size and bytes, ordered by time. */
public class PhotoFileList implements Comparable<PhotoFileList> {
    private String crateTime;
    private String size;
    private byte[] imgUrl;

    public String getCrateTime() {
        return crateTime;
    }

    public void setCrateTime(String crateTime) {
        this.crateTime = crateTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public byte[] getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(byte[] imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int compareTo(PhotoFileList other) {
        // Plain String order, which is chronological only if every time uses the same fixed-width
        // layout; a null time on this side throws.
        return crateTime.compareTo(other.crateTime);
    }
}
