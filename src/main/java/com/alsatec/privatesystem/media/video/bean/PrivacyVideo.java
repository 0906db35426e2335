/*
 * Carries one hidden video as a Parcelable, so it can be put into intents and bundles. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and VideoManager
 * maps the same fields to and from the table's columns.
 */
package com.alsatec.privatesystem.media.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hidden video: a row of the "videos" table. path is the encrypted file in the private store,
 * sourcePath the place it came from and goes back to on unhide.
 */
public class PrivacyVideo implements Parcelable {
    /**
     * Row _id. It is 0 for a video built from the device query, and the put resolver then leaves
     * _id out so SQLite assigns one.
     */
    private long id;
    private String path;
    private String sourcePath;
    private String title;
    private String displayName;
    private String mimeType;
    /**
     * Bytes, taken from the file on disk by VideoManager.
     */
    private long size;
    /**
     * Taken from MediaStore's duration column.
     */
    private long duration;
    /**
     * Text, not a number: VideoManager stores System.currentTimeMillis() as a string.
     */
    private String addedTime;
    /**
     * Storage type from StorageUtils.getStorageType, saved in the storage_type column.
     */
    private int fileType;
    /**
     * Null for videos in the Videos tab; otherwise the album the video belongs to.
     */
    private String albumName;
    /**
     * Thumbnail bytes stored as a blob; a null array is written and read back as null.
     */
    private byte[] thumbnail;

    public PrivacyVideo() {
    }

    /**
     * Field order must match writeToParcel exactly, so a new field has to be added at the same
     * place in both.
     */
    protected PrivacyVideo(Parcel in) {
        id = in.readLong();
        path = in.readString();
        sourcePath = in.readString();
        title = in.readString();
        displayName = in.readString();
        mimeType = in.readString();
        size = in.readLong();
        duration = in.readLong();
        addedTime = in.readString();
        fileType = in.readInt();
        albumName = in.readString();
        thumbnail = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(sourcePath);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(addedTime);
        dest.writeInt(fileType);
        dest.writeString(albumName);
        dest.writeByteArray(thumbnail);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<PrivacyVideo> CREATOR = new Creator<PrivacyVideo>() {
        @Override
        public PrivacyVideo createFromParcel(Parcel in) {
            return new PrivacyVideo(in);
        }

        @Override
        public PrivacyVideo[] newArray(int size) {
            return new PrivacyVideo[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Boxed return of a primitive field, so never null.
     */
    public Long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(String addedTime) {
        this.addedTime = addedTime;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }
}
