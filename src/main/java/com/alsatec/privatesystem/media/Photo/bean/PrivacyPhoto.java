/*
 * Carries one hidden photo between the database resolvers, the fragments and the activities.
 * PhotoGetResolver fills it from a row of images, PhotoPutResolver writes it back, and Parcelable
 * lets it travel inside an Intent or a Bundle. The Parcel constructor and writeToParcel read and
 * write the fields in the same order, so a field added to one must be added at the same place in
 * the other.
 */
package com.alsatec.privatesystem.media.Photo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hidden photo, a row of the "images" table. privatePath is the encrypted file, sourcePath the
 * gallery file it came from; a null bucketName puts it in the Photos tab.
 */
public class PrivacyPhoto implements Parcelable {

    /**
     * Row key in images; while it is 0, PhotoPutResolver leaves _id out of the values, so the
     * table's autoincrement assigns one on insert.
     */
    private long id;
    private String sourcePath;
    private String privatePath;
    private String bucketName;
    /**
     * Encoded image bytes, written as the thumbnail_data blob and passed as the first_cover extra
     * when the cover is changed; it may be null.
     */
    private byte[] thumbnail;
    private String title;
    private String mimeType;
    private String addedTime;
    private String imageAttribute;
    /**
     * Written to and read from the storage_type column, and passed to StorageUtils with both
     * paths, so it decides how they are stored and resolved.
     */
    private int fileType;

    public PrivacyPhoto() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a swapped pair of strings
     * would come back in each other's place without any error.
     */
    protected PrivacyPhoto(Parcel in) {
        id = in.readLong();
        sourcePath = in.readString();
        privatePath = in.readString();
        bucketName = in.readString();
        thumbnail = in.createByteArray();
        title = in.readString();
        mimeType = in.readString();
        addedTime = in.readString();
        imageAttribute = in.readString();
        fileType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createByteArray in the constructor is the counterpart of writeByteArray here, and both
        // carry a null thumbnail through as null.
        dest.writeLong(id);
        dest.writeString(sourcePath);
        dest.writeString(privatePath);
        dest.writeString(bucketName);
        dest.writeByteArray(thumbnail);
        dest.writeString(title);
        dest.writeString(mimeType);
        dest.writeString(addedTime);
        dest.writeString(imageAttribute);
        dest.writeInt(fileType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a PrivacyPhoto, or an array of them, from a Parcel when one is taken
     * out of an Intent or a Bundle.
     */
    public static final Creator<PrivacyPhoto> CREATOR = new Creator<PrivacyPhoto>() {
        @Override
        public PrivacyPhoto createFromParcel(Parcel in) {
            return new PrivacyPhoto(in);
        }

        @Override
        public PrivacyPhoto[] newArray(int size) {
            return new PrivacyPhoto[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getPrivatePath() {
        return privatePath;
    }

    public void setPrivatePath(String privatePath) {
        this.privatePath = privatePath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(String addedTime) {
        this.addedTime = addedTime;
    }

    public String getImageAttribute() {
        return imageAttribute;
    }

    public void setImageAttribute(String imageAttribute) {
        this.imageAttribute = imageAttribute;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Leaves out the thumbnail, mime type, added time and attribute, so logging a photo never
     * prints the image bytes.
     */
    @Override
    public String toString() {
        return "PrivacyPhoto{id=" + id + ", sourcePath=" + sourcePath + ", privatePath=" + privatePath
                + ", bucketName=" + bucketName + ", title=" + title + ", fileType=" + fileType + "}";
    }
}
