/*
 * Holds one album name with its list of PrivacyPhoto objects; both stay null until set.
 */
package com.alsatec.privatesystem.media.Photo.bean;

import java.util.List;

/**
 * Hidden photos grouped by the folder they came from.
 */
public class PhotoAlbum {

    private String name;
    /**
     * Stored as given by setPhotos, so later changes to the caller's list show here.
     */
    private List<PrivacyPhoto> photos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PrivacyPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PrivacyPhoto> photos) {
        this.photos = photos;
    }
}
