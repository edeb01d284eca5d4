package com.wellaren.helper;

/**
 * Keeps what the media player screen is to play.
 */
public final class MediaManager {
    public String mediaUrl;
    public String mediaTitle;
    public boolean videoMode;

    public void setMediaSource(String url, String title) {
        this.mediaUrl = url;
        this.mediaTitle = title;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }
}
