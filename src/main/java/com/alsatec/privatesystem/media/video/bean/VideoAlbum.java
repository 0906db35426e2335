/*
 * Plain holder of an album; PrivVideoAlbumSetFragment passes its name and path to
 * PrivacyAlbumActivity when the album is opened.
 */
package com.alsatec.privatesystem.media.video.bean;

import java.util.List;

/**
 * Hidden videos that came from one folder; name is the folder's name, path the folder itself.
 */
public class VideoAlbum {
    private String name;
    private String path;
    /**
     * No defaults are set, so this stays null until setVideos is called.
     */
    private List<PrivacyVideo> videos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<PrivacyVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<PrivacyVideo> videos) {
        this.videos = videos;
    }
}
