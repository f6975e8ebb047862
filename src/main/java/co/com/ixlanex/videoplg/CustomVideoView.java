/*
 * Reports local playback starts and pauses to one listener. Each override lets VideoView act first
 * and then notifies the listener, and it does nothing more when no listener is set.
 */
package co.com.ixlanex.videoplg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells a PlayPauseListener when playback is started or paused.
 */
public class CustomVideoView extends VideoView {

    /**
     * Only one listener is held: a later setPlayPauseListener call replaces the earlier one, and
     * passing null turns notifications off.
     */
    private PlayPauseListener mListener;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (mListener != null) {
            mListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mListener != null) {
            mListener.onPause();
        }
    }

    public interface PlayPauseListener {
        void onPlay();
        void onPause();
    }
}
