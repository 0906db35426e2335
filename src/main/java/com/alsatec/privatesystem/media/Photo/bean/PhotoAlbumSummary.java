/*
 * Holds a gallery album's name, its photo paths and its cover path, with a photo count taken from
 * the paths.
 */
package com.alsatec.privatesystem.media.Photo.bean;

import java.util.List;

/**
 * A gallery album: its name, the paths of its photos and the path of its cover.
 */
public class PhotoAlbumSummary {

    private String name;
    /**
     * The list is kept as given, so getCount follows its current size.
     */
    private List<String> photoPaths;
    private String coverPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    public void setPhotoPaths(List<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getCount() {
        // A null list counts as 0 photos, so callers need not check it first.
        return photoPaths == null ? 0 : photoPaths.size();
    }
}
