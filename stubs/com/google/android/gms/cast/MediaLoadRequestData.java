/*
 * Holds the media, the autoplay flag and the start time in milliseconds that a load request
 * carries, set through its Builder.
 */
package com.google.android.gms.cast;

/**
 * Stand-in for the Cast framework's load request (see CastContext).
 */
public class MediaLoadRequestData {

    private MediaInfo mediaInfo;
    private Boolean autoplay = true;
    private long currentTime;

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public Boolean getAutoplay() {
        return autoplay;
    }

    /** In milliseconds. */
    public long getCurrentTime() {
        return currentTime;
    }

    public static class Builder {

        private final MediaLoadRequestData request = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            request.mediaInfo = mediaInfo;
            return this;
        }

        public Builder setAutoplay(Boolean autoplay) {
            request.autoplay = autoplay;
            return this;
        }

        public Builder setCurrentTime(long currentTime) {
            request.currentTime = currentTime;
            return this;
        }

        public MediaLoadRequestData build() {
            return request;
        }
    }
}
