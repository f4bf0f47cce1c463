package com.selnevik.db20.bean;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One saved picture or clip of the local album: the day and time shown, the file path and name,
 * and the selection flag used in edit mode. As a Comparator it orders records newest first: the
 * names carry a yyyyMMdd_HHmmss stamp after a fixed prefix, so a larger name is a later file, and
 * records of one day stay next to each other.
 */
public class AlbumRecord implements Serializable, Comparator<AlbumRecord> {
    private static final long serialVersionUID = 1L;

    private String day;
    private String time;
    private String filePath;
    private String fileName;
    private boolean flag;

    public AlbumRecord() {
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public int compare(AlbumRecord lhs, AlbumRecord rhs) {
        String l = lhs.getFileName() == null ? "" : lhs.getFileName();
        String r = rhs.getFileName() == null ? "" : rhs.getFileName();
        return r.compareTo(l);
    }
}
