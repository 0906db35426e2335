/*
 * A plain holder that pairs one image path with the name of its bucket; it has no logic, and both
 * fields stay null until their setters run.
 */
package com.alsatec.privatesystem.media.Photo.bean;

/**
 * One gallery image row: its file path and the display name of its bucket.
 */
public class PhotoBucket {

    private String path;
    private String bucketName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
