/*
 * Plain record of one entry of the files table, with a field for each column. FileCursorMapper
 * fills it from a row and FileContentMapper writes it back; the class itself checks nothing.
 */
package com.alsatec.privacyfile.database;

public class PrivacyFile {
    /**
     * 0 means the file has no row yet, so FileContentMapper leaves _id out and SQLite picks one.
     */
    private int id;
    private String title;
    /**
     * Held in usable form; the mappers convert both paths to and from their stored form using
     * storageType.
     */
    private String privatePath;
    private String sourcePath;
    private String mimeType;
    private long date;
    private long size;
    /**
     * With type 0, paths are read back exactly as stored; any other value makes FileCursorMapper
     * resolve them through StorageUtils.
     */
    private int storageType;

    public PrivacyFile() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPrivatePath() {
        return privatePath;
    }

    public void setPrivatePath(String privatePath) {
        this.privatePath = privatePath;
    }


    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    @Override
    public String toString() {
        return "PrivacyFile{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", privatePath='" + privatePath + '\'' +
                ", sourcePath='" + sourcePath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", date=" + date +
                ", size=" + size +
                ", storageType=" + storageType +
                '}';
    }
}
