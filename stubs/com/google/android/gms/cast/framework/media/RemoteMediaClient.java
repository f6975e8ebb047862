/*
 * All player state is kept locally, so it never reports buffering or errors, unlike the library,
 * whose status comes from the receiver.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (see CastContext): the receiver's player, which plays the loaded media on a clock and
 * goes idle with IDLE_REASON_FINISHED when the position reaches a known stream duration.
 */
public class RemoteMediaClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long playingSince;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            position = mediaInfo.getStreamDuration();
            setIdle(MediaStatus.IDLE_REASON_FINISHED);
        }
    };

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Returns nothing and applies at once, while the library's load returns a PendingResult and
     * the new status arrives later from the receiver.
     */
    public void load(MediaLoadRequestData request) {
        handler.removeCallbacks(finish);
        mediaInfo = request.getMediaInfo();
        position = request.getCurrentTime();
        idleReason = MediaStatus.IDLE_REASON_NONE;
        if (Boolean.TRUE.equals(request.getAutoplay())) {
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
            playingSince = SystemClock.elapsedRealtime();
            if (mediaInfo.getStreamDuration() != MediaInfo.UNKNOWN_DURATION) {
                handler.postDelayed(finish, Math.max(0, mediaInfo.getStreamDuration() - position));
            }
        } else {
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
        }
        notifyStatusUpdated();
    }

    public void stop() {
        position = getApproximateStreamPosition();
        setIdle(MediaStatus.IDLE_REASON_CANCELED);
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    /** In milliseconds. */
    public long getApproximateStreamPosition() {
        if (!isPlaying()) {
            return position;
        }
        long played = position + SystemClock.elapsedRealtime() - playingSince;
        return mediaInfo.getStreamDuration() == MediaInfo.UNKNOWN_DURATION ? played : Math.min(played, mediaInfo.getStreamDuration());
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Null until media is loaded. */
    public MediaStatus getMediaStatus() {
        return mediaInfo == null ? null : new MediaStatus(playerState, idleReason);
    }

    private void setIdle(int reason) {
        handler.removeCallbacks(finish);
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = reason;
        notifyStatusUpdated();
    }

    private void notifyStatusUpdated() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }
}
