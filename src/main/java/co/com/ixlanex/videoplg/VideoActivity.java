/*
 * Plays one video full-screen in landscape, either locally in a CustomVideoView or on a Cast
 * receiver, and counts the seconds the user has watched. onCreate reads the URL, title, cover
 * image and start position from saved state and then from the intent extras. It then loads the
 * video locally, or on the receiver when a Cast session is already connected. A session listener,
 * attached only between onResume and onPause, moves playback between LOCAL and REMOTE and carries
 * the position across through the static posVideo. A one-second handler loop records watched
 * ranges in counter and reports each newly counted second, with idVideo, to the static
 * callBackVideo.
 */
package co.com.ixlanex.videoplg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.com.icareacademy.R;
import co.com.ixlanex.videoplg.cast.ExpandedControlsActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends AppCompatActivity {

    /**
     * Where the video plays. LOCAL means the video view; REMOTE means the Cast receiver. The
     * location decides whether the local info and seek listeners act and whether the header hide
     * timer may run.
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * Set by the seek and info listeners. PLAYING or BUFFERING hides the cover image and arms the
     * hide timer in updateView and in updatePlaybackLocation; PAUSED and IDLE do not.
     */
    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    private CustomVideoView videoView;
    private ImageView imageCover;
    private ImageView backButton;
    private RelativeLayout llHeader;
    private TextView txtTitle;
    /**
     * Tracks only whether the header is shown. The touch listener toggles it and
     * HideControllersTask clears it.
     */
    private boolean mControllersVisible;
    private PlaybackLocation mMediaLocation;
    private PlaybackState mPlaybackState;
    private CastContext mCastContext;
    private CastSession mCastSession;
    /**
     * startControllersTimer replaces this with a new Timer each time and cancels the old one
     * first, so at most one hide task is pending.
     */
    private Timer mControllersTimer;
    /**
     * Built during construction on the main thread, so work posted from the Timer thread and from
     * the media-info thread runs where views may be touched.
     */
    private final Handler mHandler = new Handler();
    private String urlVideo, urlImage, titleVideo, subtitleVideo, idVideo;
    private SessionManagerListener<CastSession> mSessionManagerListener;

    private MediaRouteButton mrButton;

    /**
     * Resume position in milliseconds, as returned by getCurrentPosition and passed to seekTo. It
     * is static, so it outlives this instance; onCreate resets it to 0 on a fresh start so an
     * earlier video's position is not reused.
     */
    public static int posVideo;

    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private MediaController mediaController;
    /**
     * Set when playback jumps or starts, so the next counter tick opens a new watched range
     * instead of extending the last one.
     */
    private boolean changeSeek = false;
    private RemoteMediaClient remoteMediaClient = null;
    private RemoteMediaClient.Callback remoteMediaCallback;
    /**
     * Holds the cover download so it can be cancelled before another one starts.
     */
    AsyncTask<Void, Void, Bitmap> runningTaskImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The title feature must be requested before setContentView below, or the window
            // rejects it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            setContentView(R.layout.activity_video);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            loadViews();
            setupControlsCallbacks();
            setupCastListener();
            // The listener built just above is attached to this context's session manager in
            // onResume.
            mCastContext = CastContext.getSharedInstance(this);
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mrButton);

            // On recreation the saved URL, titles and position are restored. Otherwise posVideo
            // starts at 0.
            if (savedInstanceState != null) {
                getDataBundle(savedInstanceState);
            } else {
                posVideo = 0;
            }

            // Intent extras are read after the saved state. A key present in both takes its value
            // from the extras; a position absent from the extras keeps the saved one.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                getDataBundle(bundle);
            }

            // An empty URL only shows an error toast, and the screen stays without a source.
            if (!urlVideo.equals("")) {

                    if (!titleVideo.equals("")) {
                        txtTitle.setText(titleVideo);
                    }

                    // The default cover stays until the download succeeds. An empty urlImage still
                    // starts the task, but new URL fails on it, doInBackground returns null, and
                    // the default stays.
                    imageCover.setImageDrawable(getDrawable(R.drawable.img_default));
                    if (urlImage != null) {
                        if(runningTaskImg != null)
                            runningTaskImg.cancel(true);
                        runningTaskImg = new GetImage(urlImage);
                        runningTaskImg.execute();
                    }

                    // Dismissed in onPrepared or onError for local playback, or right away below
                    // when casting.
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.videoplg_loading_video), false);
                    progressDialog.setCancelable(true);

                    // With a session already connected, the video goes to the receiver, starting
                    // at position 0 and autoplaying, unless the receiver is already playing.
                    if (mCastSession != null && mCastSession.isConnected()) {
                        updatePlaybackLocation(PlaybackLocation.REMOTE);
                        progressDialog.dismiss();
                        if (!mCastSession.getRemoteMediaClient().isPlaying()) {
                        loadRemoteMedia(0, true);
                        }
                    } else {
                        // IDLE makes updatePlaybackLocation stop the hide timer rather than start
                        // it, because nothing is playing yet.
                        mPlaybackState = PlaybackState.IDLE;
                        updatePlaybackLocation(PlaybackLocation.LOCAL);
                        mediaController = new MediaController(this);
                        videoView.setMediaController(mediaController);
                        videoView.setVideoURI(Uri.parse(urlVideo));
                    }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.videoplg_error_get_url), Toast.LENGTH_LONG).show();
            }

        // handler and runnable stay null until this call. The seek listener and the play/pause
        // listener post runnable only after preparation, which comes later.
        setupWatchedSecondsCounter();
    }

    private void loadViews() {
        videoView = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.progressBar);
        mrButton = findViewById(R.id.media_route_button);
        llHeader = findViewById(R.id.llHeader);
        imageCover = findViewById(R.id.imageCover);
        txtTitle = findViewById(R.id.txtTitle);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones getDataBundle reads, so a recreated activity resumes at the
        // saved millisecond position with the same URL and titles.
        outState.putInt("pos", videoView.getCurrentPosition());
        outState.putString("urlVideo", urlVideo);
        outState.putString("title", titleVideo);
        outState.putString("subtitle", subtitleVideo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so session changes reach this activity only while it
        // is in the foreground.
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        if (mCastSession != null && mCastSession.isConnected()) {
            updatePlaybackLocation(PlaybackLocation.REMOTE);
        } else {
            updatePlaybackLocation(PlaybackLocation.LOCAL);
        }
        // Returns to the position that onPause stored or that a Cast disconnect copied from the
        // receiver.
        videoView.seekTo(posVideo);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only local playback saves its position here. A remote position is read from the receiver
        // when the session ends.
        if (mMediaLocation == PlaybackLocation.LOCAL) {
            if (mControllersTimer != null) {
                mControllersTimer.cancel();
            }
            posVideo = videoView.getCurrentPosition();
            mPlaybackState = PlaybackState.PAUSED;
        }
        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    @Override
    protected void onDestroy() {
        // Unregistering the status callback stops receiver updates from reaching this activity
        // once it is destroyed.
        stopControllersTimer();
        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(remoteMediaCallback);
        }
        super.onDestroy();
    }

    /**
     * Switching to LOCAL when no controller exists, as after REMOTE cleared it, sets the source
     * again. The video is then prepared again, and onPrepared seeks to posVideo. REMOTE drops the
     * local controller, shows the cover and hides the header.
     */
    private void updatePlaybackLocation(PlaybackLocation location) {
        mMediaLocation = location;
        if (location == PlaybackLocation.LOCAL) {
             if (mediaController == null) {
                mediaController = new MediaController(this);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(Uri.parse(urlVideo));
            }

            if ((mPlaybackState == PlaybackState.PLAYING)|| (mPlaybackState == PlaybackState.BUFFERING)) {
                imageCover.setVisibility(View.GONE);
                startControllersTimer();
            } else { stopControllersTimer(); }

        } else {
             mediaController = null;
             videoView.setMediaController(null);
            stopControllersTimer();
            imageCover.setVisibility(View.VISIBLE);
            updateControllersVisibility(false);
        }
    }

    /**
     * Same rule as the LOCAL branch of updatePlaybackLocation, and it also shows the cover again
     * when playback is paused or idle.
     */
    private void updateView() {
        if ((mPlaybackState == PlaybackState.PLAYING) || (mPlaybackState == PlaybackState.BUFFERING)) {
                imageCover.setVisibility(View.GONE);
                startControllersTimer();
        } else {
                stopControllersTimer();
                imageCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every string except idVideo defaults to "", and the position keeps its value. idVideo is null
     * when the key is absent.
     */
    private void getDataBundle(Bundle bundle){
            urlVideo = bundle.getString("urlVideo", "");
            urlImage = bundle.getString("urlImage", "");
            posVideo = bundle.getInt("pos", posVideo);
            titleVideo = bundle.getString("title", "");
            subtitleVideo = bundle.getString("subtitle", "");
            idVideo = bundle.getString("idVideo");

    }

    private void setupControlsCallbacks() {

        // Shows a toast, closes the loading dialog if one exists and closes the activity on any
        // player error.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), getString(R.string.videoplg_error_loading_video), Toast.LENGTH_LONG).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                finish();
                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeking first, and starting only in the seek-complete listener below, makes a
                // resumed video begin at posVideo.
                progressDialog.dismiss();
                videoView.seekTo(posVideo);

                // Playback starts only after the seek to posVideo finishes, so a resumed video
                // never plays from 0 first. The listener then removes itself, so a later seek by
                // the user does not restart a paused video. The LOCAL check keeps a late seek from
                // restarting local playback after casting has taken over.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.setOnSeekCompleteListener(null);
                        if (mMediaLocation == PlaybackLocation.LOCAL) {
                            changeSeek = true;

                            // Starts the counter loop if it is not already running. changeSeek is
                            // set just above, so its first tick opens a new range at the current
                            // position.
                            if (!runningTimer) {
                                handler.postDelayed(runnable, 0);
                            }

                            mp.start();
                            mPlaybackState = PlaybackState.PLAYING;
                            updateView();
                            startControllersTimer();
                        }
                    }
                });
            }
        });

        // Reaching the end of the video closes the activity.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });

        // Ignored while casting. Rendering start and buffering end mean PLAYING and hide the
        // spinner; buffering start means BUFFERING and shows it.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mMediaLocation == PlaybackLocation.LOCAL) {
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        progressBar.setVisibility(View.GONE);
                        mPlaybackState = PlaybackState.PLAYING;
                        updateView();
                    }

                    if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                        progressBar.setVisibility(View.VISIBLE);
                        mPlaybackState = PlaybackState.BUFFERING;
                        updateView();
                    }

                    if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                        progressBar.setVisibility(View.GONE);
                        mPlaybackState = PlaybackState.PLAYING;
                        updateView();
                    }
                }
                return false;
            }
        });


        // Returning false lets the touch reach the video view as well, so its MediaController
        // still reacts. The header toggle runs alongside it.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(!mControllersVisible) {
                    mControllersVisible = true;
                    updateControllersVisibility(true);
                    startControllersTimer();
                } else {
                    mControllersVisible = false;
                    updateControllersVisibility(false);
                    stopControllersTimer();
                }
                return false;
            }
        });

        // Play and pause from the custom view start and stop the counter loop. runningTimer
        // records whether a tick is scheduled.
        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                handler.postDelayed(runnable, 0);
                runningTimer = true;
            }

            @Override
            public void onPause() {
                handler.removeCallbacks(runnable);
                runningTimer = false;
            }
        });
    }

    private void updateControllersVisibility(boolean show) {
        if (show) {
            llHeader.setVisibility(View.VISIBLE);
        } else { llHeader.setVisibility(View.GONE); }
    }

    /**
     * Hides the header 3000 ms after the last start. In REMOTE the pending hide is cancelled and
     * no new one is scheduled, because the header is already hidden there.
     */
    private void startControllersTimer() {
        if (mControllersTimer != null) {
            mControllersTimer.cancel();
        }
        if (mMediaLocation == PlaybackLocation.REMOTE) {
            return;
        }
        mControllersTimer = new Timer();
        mControllersTimer.schedule(new HideControllersTask(), 3000);
    }

    private void stopControllersTimer() {
        if (mControllersTimer != null) {
            mControllersTimer.cancel();
        }
    }

    /**
     * Runs on the Timer's own thread. It posts to mHandler because views may only be changed on
     * the UI thread.
     */
    private class HideControllersTask extends TimerTask {
        @Override
        public void run() {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateControllersVisibility(false);
                    mControllersVisible = false;
                }
            });
        }
    }

    /**
     * Session started or resumed counts as connected. Ended, ending, start failed and resume
     * failed count as disconnected. Starting, resuming and suspended are ignored.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected(session);
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected(session);
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected(session);
            }

            @Override
            public void onSessionStarting(CastSession session) {}

            @Override
            public void onSessionEnding(CastSession session) {
                onApplicationDisconnected(session);
             }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {}

            @Override
            public void onSessionSuspended(CastSession session, int reason) {}

            // If local video is playing, it is paused and loaded on the receiver at the local
            // position with autoplay. Otherwise the screen only switches to REMOTE, with nothing
            // loaded on the receiver.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                if (urlVideo != null) {
                    if (mPlaybackState == PlaybackState.PLAYING) {
                        videoView.pause();
                        loadRemoteMedia(videoView.getCurrentPosition(), true);
                        updatePlaybackLocation(PlaybackLocation.REMOTE);

                        return;
                    } else {
                        mPlaybackState = PlaybackState.IDLE;
                        updatePlaybackLocation(PlaybackLocation.REMOTE);
                    }
                }
            }

            // A nonzero receiver position, a long in milliseconds cast to int, becomes the local
            // resume point. For example, 125000 resumes local playback at 2:05.
            private void onApplicationDisconnected(CastSession castSession) {
                mCastSession = castSession;

                if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                    if (mCastSession.getRemoteMediaClient().getApproximateStreamPosition() != 0) {
                        posVideo = (int) mCastSession.getRemoteMediaClient().getApproximateStreamPosition();
                    }
                }

                updatePlaybackLocation(PlaybackLocation.LOCAL);
                mPlaybackState = PlaybackState.IDLE;
                mMediaLocation = PlaybackLocation.LOCAL;
                resumeVideo();
            }
        };
    }

    /**
     * Moves the local view to the receiver's position. A position of 0 leaves the view where it
     * is.
     */
    private void resumeVideo() {
        if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
            if (mCastSession.getRemoteMediaClient().getApproximateStreamPosition() != 0) {
                videoView.seekTo((int)mCastSession.getRemoteMediaClient().getApproximateStreamPosition());
            }
        }
    }

    /**
     * Returns without loading when there is no session or the session has no media client.
     * position is in milliseconds and becomes the request's current time.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }

        // Only one callback is registered at a time; the previous one is removed first, and the
        // last one when this activity is destroyed.
        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(remoteMediaCallback);
        }
        remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        remoteMediaCallback = new RemoteMediaClient.Callback() {

            @Override
            public void onStatusUpdated() {
                // Each status update from the receiver opens the expanded controls screen. When
                // the receiver reports that it is idle because the media finished, the session is
                // ended with casting stopped, and this activity closes.
                Intent intent = new Intent(VideoActivity.this, ExpandedControlsActivity.class);
                startActivity(intent);
                if (remoteMediaClient != null && remoteMediaClient.getMediaStatus() != null) {
                    MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
                    if (mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE && mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED){
                        remoteMediaClient.stop();
                        mCastContext.getSessionManager().endCurrentSession(true);
                        finish();
                    }
                }
            }
        };
        remoteMediaClient.registerCallback(remoteMediaCallback);

        // The retriever reads the source over the network, so the media info is built off the UI
        // thread and the load is posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaInfo mediaInfo = buildMediaInfo();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                                .setMediaInfo(mediaInfo)
                                .setAutoplay(autoPlay)
                                .setCurrentTime(position).build());
                    }
                });
            }
        }).start();
    }


    /**
     * Builds the Cast description of urlVideo. The MIME type and the duration in milliseconds come
     * from the retriever, which opens the source with an empty header map.
     */
    private MediaInfo buildMediaInfo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = MediaInfo.UNKNOWN_DURATION;
        String contentType = null;
        HashMap<String, String> headers = new HashMap<>();
        try {
            retriever.setDataSource(urlVideo, headers);
            contentType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // If the source has no duration, extractMetadata returns null and parseLong throws
            // NumberFormatException. The catch below leaves duration at UNKNOWN_DURATION and keeps
            // the content type that was already read.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            // A source the retriever cannot open, or one without a duration, is cast with what was
            // read so far; the receiver reads the rest from the stream.
            e.printStackTrace();
        } finally {
            // release() declares IOException on newer SDKs; failing to free the retriever does not
            // affect the metadata already read.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The receiver shows urlImage as the artwork for a movie entry with these title and
        // subtitle strings.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subtitleVideo);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, titleVideo);
        movieMetadata.addImage(new WebImage(Uri.parse(urlImage)));

        return new MediaInfo.Builder(urlVideo)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(movieMetadata)
                .setStreamDuration(duration).build();
    }

    /**
     * handler and runnable are assigned in setupWatchedSecondsCounter and drive the
     * once-per-second watch loop.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Watched ranges as [start, end] pairs in milliseconds. A new pair opens after a start or a
     * jump, and the end trails the playhead by one tick.
     */
    ArrayList<int[]> counter = new ArrayList<>();
    /**
     * Position seen at the previous tick, written as the end of the current range on the next
     * tick.
     */
    int lastPos = 0;
    /**
     * True when the previous tick was outside every recorded range, so the time since then counts
     * as new watching.
     */
    boolean counting = true;
    boolean runningTimer = false;
    /**
     * Number of watched seconds counted so far and the value sent to callBackVideo.
     */
    int conteo = 0;

    // Counts watched seconds once per second, skipping ranges already watched
    private void setupWatchedSecondsCounter() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each tick while playing checks whether the playhead lies strictly inside a
                // recorded range, counts one second when it does not, updates ranges and schedules
                // the next tick 1000 ms later. A tick that finds playback stopped does not
                // reschedule, which ends the loop.
                if(videoView != null) {
                    if (videoView.isPlaying()) {
                        runningTimer = true;

                        boolean block = false;
                        for (int i = 0; i < counter.size(); i++) {
                            if (counter.get(i)[0] < videoView.getCurrentPosition() &&
                                    counter.get(i)[1] > videoView.getCurrentPosition())
                                block = true;
                        }

                        // Leaving a recorded range, after ticks spent inside one, is treated like
                        // a jump, so a fresh range opens here instead of extending an old one.
                        if (!block && !counting)
                            changeSeek = true;

                        // With ticks landing at 0, 1000 and 2000 ms after a start: the first opens
                        // [0,0] without counting. The second sets the end to 0 and makes conteo 1.
                        // The third sets the end to 1000 and makes conteo 2.
                        if (counting && !changeSeek) {
                            counter.get(counter.size() - 1)[1] = lastPos;
                            conteo++;
                            // Reports only while conteo is at most the duration in whole seconds.
                            // A 90500 ms video gives 90, so an extra counted second beyond that is
                            // kept but not reported.
                            if (callBackVideo != null && (videoView.getDuration()/1000) >= conteo)
                                callBackVideo.response(idVideo,conteo);
                        }

                        if (block)
                            counting = false;
                        else
                            counting = true;

                        if (changeSeek) {
                            changeSeek = false;
                            boolean create = true;
                            // No new range opens while the playhead is strictly inside an existing
                            // one. In that case the next ticks are blocked and not counted.
                            for (int i = 0; i < counter.size(); i++) {
                                if (counter.get(i)[0] < videoView.getCurrentPosition() &&
                                        counter.get(i)[1] > videoView.getCurrentPosition())
                                    create = false;
                            }

                            if (create) {
                                counter.add(new int[2]);
                                counter.get(counter.size() - 1)[0] = videoView.getCurrentPosition();
                                counter.get(counter.size() - 1)[1] = videoView.getCurrentPosition();
                            }
                        }

                        lastPos = videoView.getCurrentPosition();
                        handler.postDelayed(runnable, 1000);
                    } else
                        runningTimer = false;
                }
            }
        };
    }


    /**
     * Static, so one receiver set through registerCallback serves every instance. While it is
     * null, seconds are still counted but not reported.
     */
    static CallBackVideo callBackVideo;

    public static void registerCallback(CallBackVideo call) {
        callBackVideo = call;
    }

    /**
     * Downloads and decodes the cover on a background thread and sets it on the UI thread. Any
     * failure, whether from the URL, the connection or a stream that does not decode, yields null
     * and leaves the default image.
     */
    private final class GetImage extends AsyncTask<Void, Void, Bitmap>{

        String urlImage;

        GetImage(String urlImage){
            this.urlImage = urlImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream in = new URL(urlImage).openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }catch(Exception ex){
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // imageCover is checked because this runs after the download and only sets a bitmap
            // that decoded.
            if(bitmap!=null && imageCover != null){
                imageCover.setImageBitmap(bitmap);
            }
        }
    }
}
