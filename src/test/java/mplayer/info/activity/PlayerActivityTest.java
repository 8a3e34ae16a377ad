/*
 * Drives PlayerActivity under Robolectric, where ShadowVideoView records the path, state and
 * listeners so tests can fake the player being ready or finished. By default the InterstitialAd on
 * the test classpath fails every load, so the activity goes straight to the video. One test swaps
 * in ShadowAdNetwork to set how long a load takes and whether it fills. Ad callbacks and the
 * hiding of the controls happen through main-looper posts, so each step is followed by idle or
 * idleFor to let that time pass. Constants.ADV_TYPE_ADS is static and shared, so the test that
 * changes it restores it in finally.
 */
package mplayer.info.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import mplayer.info.R;
import mplayer.info.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * An http link, which the download test shows is accepted, while a local path is refused.
     */
    private static final String LINK = "http://example.com/v/clip.mp4";

    /** An ad network for these tests: each load ends after loadMs, with an ad while fills is set. */
    @Implements(InterstitialAd.class)
    public static class ShadowAdNetwork {
        /**
         * Static, so a test sets them before opening the activity; they are never reset, and later
         * loads use whatever was set last.
         */
        static boolean fills;
        static long loadMs;
        /**
         * The listener of the last ad shown, so a test can close that ad as the user would.
         */
        static AdListener shown;
        private AdListener mListener;
        private boolean mLoaded;

        @Implementation
        protected void setAdListener(AdListener listener) {
            mListener = listener;
        }

        @Implementation
        protected void loadAd(AdRequest request) {
            // The result arrives only when the test's looper time passes loadMs, which is how an
            // ad can load before or after the activity's timer.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                mLoaded = fills;
                if (fills) mListener.onAdLoaded(); else mListener.onAdFailedToLoad(3);
            }, loadMs);
        }

        @Implementation
        protected boolean isLoaded() {
            return mLoaded;
        }

        @Implementation
        protected void show() {
            // Showing uses up the loaded ad, so isLoaded is false again.
            mLoaded = false;
            shown = mListener;
        }
    }

    private static PlayerActivity open(String link, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("path", link).putExtra("title", title);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Runs what setup posted, such as the default InterstitialAd's failure report, so the
        // first test finds the video already started.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShadowVideoView video(PlayerActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.videoView));
    }

    private static int visibility(PlayerActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void playOpensTheVideoWhenTheAdFailsThenHidesTheControls() {
        PlayerActivity activity = open(LINK, "Clip");
        ShadowVideoView video = video(activity);
        assertEquals(LINK, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Fakes the player being ready; the activity then hides the loading bar and shows the
        // controls.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, visibility(activity, R.id.loadingBar));
        assertEquals(View.VISIBLE, visibility(activity, R.id.playerControler));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, visibility(activity, R.id.playerControler));
    }

    @Test
    @Config(shadows = ShadowAdNetwork.class, instrumentedPackages = "com.google.android.gms.ads")
    public void anAdLoadedAfterTheTimerOrAFailedReloadNeitherStopsNorRestartsTheVideo() {
        ShadowAdNetwork.fills = true;
        ShadowAdNetwork.loadMs = 5000;
        PlayerActivity activity = open(LINK, "Clip");
        // The 5 s load has not finished by 3 s, yet the video is already open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LINK, video(activity).getVideoPath());

        ShadowAdNetwork.loadMs = 1000;
        activity = open(LINK, "Clip");
        // Both activities share the main looper, so this also runs the first activity's pending
        // load, due at 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Any reload that closing the ad starts will fail.
        ShadowAdNetwork.fills = false;
        // Closes whichever ad was shown last, as the user would.
        ShadowAdNetwork.shown.onAdClosed();
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Back pauses rather than leaves, as the later test shows for the first back.
        assertEquals(ShadowVideoView.PAUSE, video(activity).getCurrentVideoState());
    }

    @Test
    public void controlsPauseSeekShowTimesAndToggleOnTouch() {
        PlayerActivity activity = open(LINK, "Clip");
        ShadowVideoView video = video(activity);
        VideoView videoView = activity.findViewById(R.id.videoView);
        video.getOnPreparedListener().onPrepared(null);

        ImageButton pause = activity.findViewById(R.id.pause);
        pause.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.ic_media_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.ic_media_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());

        videoView.seekTo(42000);
        activity.findViewById(R.id.ffwd).performClick();
        // Fast forward adds 15000 ms, so 42000 becomes 57000; rewind then takes off 5000, giving
        // 52000.
        assertEquals(57000, videoView.getCurrentPosition());
        activity.findViewById(R.id.rew).performClick();
        assertEquals(52000, videoView.getCurrentPosition());
        SeekBar seekBar = activity.findViewById(R.id.mediacontroller_progress);
        // Progress is taken as milliseconds when fromUser is true, so 65000 seeks to 65000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
        assertEquals(65000, videoView.getCurrentPosition());

        video.setDuration(3725000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());
        // Here 3725000 ms shows with an hour part, as 1:02:05, unlike the list's 62:05; 65000 ms
        // shows as 01:05.
        assertEquals("1:02:05", ((TextView) activity.findViewById(R.id.time)).getText().toString());

        assertEquals(View.GONE, visibility(activity, R.id.playerControler));
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, visibility(activity, R.id.playerControler));
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.GONE, visibility(activity, R.id.playerControler));
    }

    @Test
    public void firstBackPausesSecondLeavesAndAfterTheEndOneBackLeaves() {
        PlayerActivity activity = open(LINK, "Clip");
        // The home item acts as the first back: it pauses and the activity stays open.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(ShadowVideoView.PAUSE, video(activity).getCurrentVideoState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = open(LINK, "Clip");
        video(activity).getOnCompletionListener().onCompletion(null);
        // After the end the controls stay visible, even past the five seconds that hide them
        // during play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, visibility(activity, R.id.playerControler));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadQueuesTheLinkIntoDownloadsOrSaysItCannot() {
        // The title becomes the file name with : and ? dropped, so My: clip? gives My clip.mp4.
        PlayerActivity activity = open(LINK, "My: clip?");
        shadowOf(activity).clickMenuItem(R.id.action_download);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(LINK), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/My clip.mp4"));
        assertEquals("Download to: Download/My clip.mp4", ShadowToast.getTextOfLatestToast());

        // A local file path gets the refusal toast instead.
        activity = open("/sdcard/Movies/local.mp4", "Local");
        shadowOf(activity).clickMenuItem(R.id.action_download);
        assertEquals("Can't not download this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playInAnotherAppSendsTheLinkAsVideo() {
        PlayerActivity activity = open(LINK, "Clip");
        shadowOf(activity).clickMenuItem(R.id.action_play_video);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(LINK), intent.getData());
        assertEquals("video/*", intent.getType());
    }

    @Test
    public void startAppModeShowsItsBannerAndStillPlays() {
        // Static and shared with the other tests, so it is put back to ADMOB in finally.
        Constants.ADV_TYPE_ADS = Constants.ADV_TYPE_STARTAPP;
        try {
            PlayerActivity activity = open(LINK, "Clip");
            assertEquals(View.VISIBLE, visibility(activity, R.id.adViewStartApp));
            assertEquals(View.GONE, visibility(activity, R.id.adViewAdmob));
            assertEquals(LINK, video(activity).getVideoPath());
        } finally {
            Constants.ADV_TYPE_ADS = Constants.ADV_TYPE_ADMOB;
        }
    }
}
