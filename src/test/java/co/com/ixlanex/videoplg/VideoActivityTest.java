/*
 * Drives VideoActivity and the VideoPLG plugin under Robolectric through local playback,
 * watched-seconds reports, the header's auto-hide, and handing playback to a Cast receiver and
 * back. Most tests call showVideo first, which leaves the plugin and the activity controller in
 * fields for later steps. play imitates the player becoming ready and the user starting playback,
 * and castWhilePlaying builds on it to select a receiver route. The @Before step clears the
 * process-wide media router and CastContext instances so each test gets its own.
 */
package co.com.ixlanex.videoplg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import co.com.icareacademy.CordovaHost;
import co.com.icareacademy.MainActivity;
import co.com.icareacademy.R;
import co.com.ixlanex.videoplg.cast.ExpandedControlsActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * This is the only URL the shadows know, because play and castWhilePlaying register media info
     * and metadata for it alone. The helpers therefore work only for videos shown with this URL.
     */
    static final String URL = "https://videos.test/clase.mp4";

    private final CordovaHost.Answers answers = new CordovaHost.Answers();
    private CordovaPlugin plugin;
    /**
     * showVideo sets this so a test can drive the lifecycle afterwards, as
     * destroyedActivityNoLongerHearsTheReceiver does. Tests that build the activity themselves
     * leave it unset.
     */
    private ActivityController<VideoActivity> video;

    /** Calls showVideo as the page does and opens the VideoActivity it starts. */
    VideoActivity showVideo(String url) throws Exception {
        MainActivity main = CordovaHost.start();
        plugin = CordovaHost.plugin(main, "VideoPLG");
        // The image URL is empty, and setup still succeeds with it, unlike an empty video URL,
        // which gets its own toast.
        plugin.execute("showVideo", new JSONArray().put(url).put("").put("Clase 1").put("Intro").put("vid-7"), answers);
        // The activity is built from the intent VideoPLG actually started, so the extras checked
        // later are the ones the plugin put in.
        video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return video.get();
    }

    /** The player becomes ready, the user presses play, and the seek to the resume point completes. */
    static MediaPlayer play(VideoActivity activity) throws Exception {
        CustomVideoView videoView = activity.findViewById(R.id.videoView);
        // A 60000 ms duration and a 0 ms preparation delay are registered for URL, so the
        // MediaPlayer below can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(URL);
        player.prepare();
        // onPrepared receives this separate MediaPlayer, so whatever listener the activity sets on
        // the player there is the one invokeSeekCompleteListener fires below.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        // Pressing play is imitated through the view's start, which also runs CustomVideoView's
        // listener call.
        videoView.start();
        shadowOf(player).invokeSeekCompleteListener();
        return player;
    }

    /** The androidx media router and the Cast stand-in keep one instance a process, while each test has a new application. */
    @Before
    public void forgetTheLastTestsMediaRouter() throws Exception {
        // Setting both static fields to null makes the next getInstance or getSharedInstance build
        // new objects bound to this test's application.
        for (Field field : new Field[]{MediaRouter.class.getDeclaredField("sGlobal"), CastContext.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void showVideoOpensTheActivityWithTheExtrasAndRegistersThePlugin() throws Exception {
        VideoActivity activity = showVideo(URL);

        Intent intent = activity.getIntent();
        assertEquals(URL, intent.getStringExtra("urlVideo"));
        assertEquals("Clase 1", intent.getStringExtra("title"));
        assertEquals("Intro", intent.getStringExtra("subtitle"));
        assertEquals("vid-7", intent.getStringExtra("idVideo"));
        assertSame(plugin, VideoActivity.callBackVideo);
        assertEquals(URL, shadowOf((CustomVideoView) activity.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void emptyUrlGivesItsToast() throws Exception {
        VideoActivity activity = showVideo("");

        assertEquals(activity.getString(R.string.videoplg_error_get_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preparedVideoSeeksToTheResumePositionAndPlaysWhenTheSeekCompletes() throws Exception {
        MainActivity main = CordovaHost.start();
        Intent intent = new Intent(main, VideoActivity.class).putExtra("urlVideo", URL).putExtra("pos", 42000);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();

        MediaPlayer player = play(activity);

        // The pos extra of 42000 ms is the resume point. After the seek completes the view reports
        // 42000, and the seek-complete step has started the player.
        assertEquals(42000, ((CustomVideoView) activity.findViewById(R.id.videoView)).getCurrentPosition());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void playerErrorGivesItsToastAndFinishes() throws Exception {
        VideoActivity activity = showVideo(URL);

        // The arguments are the player, what = 1 and extra = 0. Passing null for the player shows
        // that the error handling does not need it.
        shadowOf((CustomVideoView) activity.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);

        assertEquals(activity.getString(R.string.videoplg_error_loading_video), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachNewSecondWatchedReachesThePageUpToTheDuration() throws Exception {
        VideoActivity activity = showVideo(URL);
        CustomVideoView videoView = activity.findViewById(R.id.videoView);
        // A 5000 ms duration caps the count at 5 seconds.
        shadowOf(videoView).setDuration(5000);
        play(activity);

        // One tick a second: three new seconds, a jump back into them, a jump past them, then the end.
        List<String> sent = new ArrayList<>();
        // Ten ticks yield only five messages, so ticks at seconds already counted send nothing.
        // The last count, 5, equals the 5000 ms duration in seconds, even though the final tick
        // reads 5500.
        for (int position : new int[]{0, 1000, 2000, 3000, 500, 1500, 2500, 3500, 4500, 5500}) {
            videoView.seekTo(position);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        for (PluginResult result : answers.results) {
            // Every message keeps the callback, so the page's single exec callback stays open for
            // the next count.
            assertTrue(result.getKeepCallback());
            // getMessage gives the JSON text of the [idVideo, count] array that VideoPLG.response
            // builds.
            sent.add(result.getMessage());
        }
        assertEquals(List.of("[\"vid-7\",1]", "[\"vid-7\",2]", "[\"vid-7\",3]", "[\"vid-7\",4]", "[\"vid-7\",5]"), sent);
    }

    @Test
    public void touchShowsTheHeaderWhichHidesAfterThreeSeconds() throws Exception {
        VideoActivity activity = showVideo(URL);
        View header = activity.findViewById(R.id.llHeader);

        // The header appears after a touch on the video view, not on the header itself.
        activity.findViewById(R.id.videoView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, header.getVisibility());

        // The test waits in real time and then idles the main looper, so it expects the hide to be
        // posted to the UI thread once 3 s of wall time have passed. The extra 300 ms leaves room
        // for scheduling.
        Thread.sleep(Duration.ofSeconds(3).plusMillis(300).toMillis());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, header.getVisibility());
    }

    /**
     * Plays the video locally up to 12 s, then chooses the receiver route that the cast button offers
     * and waits for the media that is read off the UI thread to load.
     */
    static RemoteMediaClient castWhilePlaying(VideoActivity activity, String duration) throws Exception {
        // The metadata is keyed with an empty header map, so it is only found if the activity
        // passes the URL together with a header map when it reads the source.
        DataSource source = DataSource.toDataSource(URL, new HashMap<>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        // With null no duration is registered, which sourceWithoutADurationIsCastWithAnUnknownOne
        // relies on.
        if (duration != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        }
        play(activity);
        ((CustomVideoView) activity.findViewById(R.id.videoView)).seekTo(12000);
        // 12000 ms is the local position the receiver is later expected to start from.
        shadowOf(Looper.getMainLooper()).idle();

        MediaRouteButton castButton = activity.findViewById(R.id.media_route_button);
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(activity).getRoutes()) {
            // Selecting the routes that the cast button's selector accepts does what a user's pick
            // in the cast dialog would do, and the session it starts is read back below.
            if (route.matchesSelector(castButton.getRouteSelector())) {
                route.select();
            }
        }
        RemoteMediaClient receiver = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        assertNull("the source is read on the UI thread", receiver.getMediaInfo());
        // Polls up to 500 times, 10 ms apart, for about 5 s in all. Each round idles the main
        // looper so a load posted back from the background read can run. If the media info is
        // still null, it is left for the caller's assertions to catch.
        for (int i = 0; i < 500 && receiver.getMediaInfo() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return receiver;
    }

    @Test
    public void castSessionTakesOverThePlayingVideoUntilTheReceiverFinishes() throws Exception {
        VideoActivity activity = showVideo(URL);

        RemoteMediaClient receiver = castWhilePlaying(activity, "60000");

        // Casting paused local playback.
        assertFalse(((CustomVideoView) activity.findViewById(R.id.videoView)).isPlaying());
        MediaInfo media = receiver.getMediaInfo();
        assertEquals(URL, media.getContentId());
        assertEquals("Clase 1", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("Intro", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals("video/mp4", media.getContentType());
        assertEquals(60000, media.getStreamDuration());
        // The 60000 comes from the duration metadata, and the receiver starts at the 12000 ms
        // local position within 100 ms.
        assertEquals(12000, receiver.getApproximateStreamPosition(), 100);
        assertTrue(receiver.isPlaying());
        assertEquals(ExpandedControlsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 48 more seconds of looper time carry the receiver from 12 s to the 60 s end. After that
        // the session is gone and the activity is finishing.
        ShadowLooper.idleMainLooper(48, TimeUnit.SECONDS);

        SessionManager sessions = CastContext.getSharedInstance(activity).getSessionManager();
        assertNull(sessions.getCurrentCastSession());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endedCastSessionResumesLocalPlayAtTheReceiversPosition() throws Exception {
        VideoActivity activity = showVideo(URL);
        castWhilePlaying(activity, "60000");
        // 5 s of receiver playback moves its position from 12000 to about 17000 ms.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // Unselecting with the disconnected reason ends the cast session, after which play readies
        // the local player again.
        MediaRouter.getInstance(activity).unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
        MediaPlayer player = play(activity);

        // 17000 is the 12000 at the start of casting plus the 5 s idled, checked with a 100 ms
        // tolerance.
        assertEquals(17000, ((CustomVideoView) activity.findViewById(R.id.videoView)).getCurrentPosition(), 100);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void recreatedActivityResumesAtTheSavedPositionAndANewOneAtTheStart() throws Exception {
        VideoActivity activity = showVideo(URL);
        Bundle saved = new Bundle();
        // The activity reads "pos" from its saved state, set to 30000 ms here.
        saved.putInt("pos", 30000);

        // The same intent is reused, so the saved bundle is the only difference from a fresh
        // start.
        VideoActivity recreated = Robolectric.buildActivity(VideoActivity.class, activity.getIntent()).setup(saved).get();

        assertEquals(30000, ((CustomVideoView) recreated.findViewById(R.id.videoView)).getCurrentPosition());
        // A fresh showVideo has no saved state and no pos extra, so it starts at 0.
        assertEquals(0, ((CustomVideoView) showVideo(URL).findViewById(R.id.videoView)).getCurrentPosition());
    }

    @Test
    public void seekAfterTheUserPausedLeavesThePlayerPaused() throws Exception {
        VideoActivity activity = showVideo(URL);
        MediaPlayer player = play(activity);
        CustomVideoView videoView = activity.findViewById(R.id.videoView);

        // The pause and the seek are applied to both the view and the separate player from play,
        // because they do not share state. The seek-complete listener must then leave a paused
        // player paused.
        videoView.pause();
        player.pause();
        videoView.seekTo(30000);
        player.seekTo(30000);
        shadowOf(player).invokeSeekCompleteListener();

        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
    }

    @Test
    public void sourceWithoutADurationIsCastWithAnUnknownOne() throws Exception {
        VideoActivity activity = showVideo(URL);

        RemoteMediaClient receiver = castWhilePlaying(activity, null);

        assertEquals("video/mp4", receiver.getMediaInfo().getContentType());
        // With no duration metadata the stream duration is MediaInfo.UNKNOWN_DURATION, while the
        // content type still comes from the mime-type metadata.
        assertEquals(MediaInfo.UNKNOWN_DURATION, receiver.getMediaInfo().getStreamDuration());
        assertTrue(receiver.isPlaying());
    }

    @Test
    public void destroyedActivityNoLongerHearsTheReceiver() throws Exception {
        VideoActivity activity = showVideo(URL);
        RemoteMediaClient receiver = castWhilePlaying(activity, "60000");
        // Pause, stop and destroy run in that order, as when the user leaves the screen.
        video.pause().stop().destroy();
        // Drains the starts recorded so far, including the expanded controls, so the final check
        // only sees starts made after destroy.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }

        // The receiver stops after the activity is gone, and no activity start may follow, so the
        // activity's receiver listener must no longer be attached.
        receiver.stop();

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
