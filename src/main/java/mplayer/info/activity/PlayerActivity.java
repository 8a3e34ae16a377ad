/*
 * Plays the link from the launching intent in a VideoView under a hand-built control overlay, with
 * banner and interstitial ads from whichever network Constants.ADV_TYPE_ADS selects.
 * mIsVideoOpened ties the opening paths together so the 3 second timer and a failed ad load do not
 * both open the video. After preparation, mUpdateSeekbar polls the player every 500 ms to refresh
 * the times, the seek bar and the play icon, while mHandler carries the delayed hide requests for
 * the overlay. show and hide switch the overlay, the ad strip, the action bar and the fullscreen
 * flag together. onDestroy sets mVideo to null, which makes both handlers stop.
 */
package mplayer.info.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Formatter;
import java.util.Locale;

import mplayer.info.R;
import mplayer.info.utils.Constants;
import mplayer.info.utils.Utils;

/**
 * Full-screen player for the "path" extra. Playback is started from the interstitial listener
 * (load failure or close), or by the ad timer when it shows no AdMob interstitial, and the control
 * overlay is toggled by touch and auto-hidden after a timeout.
 */
public class PlayerActivity extends AppCompatActivity
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Base auto-hide delay in milliseconds; other delays are multiples of it, such as 5000 ms
     * after preparing (3000 * 5 / 3) and 360000 ms after completion (3000 * 120).
     */
    private static final int sDefaultTimeout = 3000;
    private ImageButton mPauseButton;
    private ImageButton mFfwdButton;
    private ImageButton mRewButton;
    private ImageButton mNextButton;
    private ImageButton mPrevButton;
    private ProgressBar mProgress;
    private TextView mEndTime, mCurrentTime;
    /**
     * True while the overlay is visible; onTouch reads it through isShowing to choose between show
     * and hide.
     */
    private boolean mShowing;
    /**
     * Set while the user drags the seek bar so that hide, including the delayed hide from
     * mHandler, leaves the overlay up.
     */
    public boolean mDragging;
    /**
     * Shared buffer that mFormatter writes into; stringForTime clears it before each use.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private ActionBar mActionBar;
    private VideoView mVideo;
    private LinearLayout mPlayControllerView, mLayoutAdmob, mLayoutStartApp;
    private RelativeLayout mLayoutAds;
    private ProgressBar mProgressBar;
    public boolean mIsVideoReadyToBePlayed = false;
    /**
     * Guards openVideo so the failed-load callback and the 3 second timer do not set the path a
     * second time.
     */
    private boolean mIsVideoOpened = false;
    private String mVideoLink;
    /**
     * False until the first back press or completion; while it is false, back shows an ad and
     * pauses instead of leaving.
     */
    boolean isShowFull = false;
    int pauseLength = 0;
    /**
     * Looked up in onCreateOptionsMenu; hide makes both visible when a title was passed.
     */
    MenuItem menuItemDownload, menuItemPlayOther;
    private String mVideoTitle;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the overlay feature lets the
        // action bar float over the video instead of shrinking it.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // StartApp is set up before the layout, with splash and automatic interstitials turned off
        // so its interstitials come only from showInterstitial.
        if (Constants.ADV_TYPE_ADS == Constants.ADV_TYPE_STARTAPP) {
            StartAppSDK.init(this, getString(R.string.ads_startapp), true);
            StartAppAd.disableSplash();
            StartAppAd.disableAutoInterstitial();
        }

        setContentView(R.layout.activity_player);

        // Loading starts at once so the ad may be ready when the 3 second timer fires.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        mProgressBar = (ProgressBar) findViewById(R.id.loadingBar);
        mLayoutAdmob = (LinearLayout) findViewById(R.id.adViewAdmob);
        mLayoutStartApp = (LinearLayout) findViewById(R.id.adViewStartApp);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mVideo = (VideoView) findViewById(R.id.videoView);
        mVideo.setOnCompletionListener(PlayerActivity.this);
        mVideo.setOnErrorListener(PlayerActivity.this);
        mVideo.setOnPreparedListener(PlayerActivity.this);
        mVideo.setOnTouchListener(this);

        initControllerView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mVideoLink = bundle.getString("path");
            mVideoTitle = bundle.getString("title");
            setTitle(mVideoTitle);

            // With AdMob the banner is built in code and added to its container; with StartApp
            // only the two containers' visibility changes.
            if (Constants.ADV_TYPE_ADS == Constants.ADV_TYPE_ADMOB) {
                mLayoutStartApp.setVisibility(View.GONE);
                mLayoutAdmob.setVisibility(View.VISIBLE);

                AdView adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.ads_admob_banner));
                adView.setAdSize(AdSize.BANNER);
                AdRequest adRequestAdmob = new AdRequest.Builder().build();
                adView.loadAd(adRequestAdmob);
                mLayoutAdmob.addView(adView);
            }
            else if (Constants.ADV_TYPE_ADS == Constants.ADV_TYPE_STARTAPP) {
                mLayoutStartApp.setVisibility(View.VISIBLE);
                mLayoutAdmob.setVisibility(View.GONE);
            }

            // Without extras there is nothing to play, so no ad is scheduled. With them, the ad
            // appears 3 seconds after creation. If no AdMob interstitial is shown then, no close
            // will open the video, so it opens here unless a failed load already opened it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsVideoOpened && !(Constants.ADV_TYPE_ADS == Constants.ADV_TYPE_ADMOB
                            && mInterstitialAd.isLoaded()))
                        openVideo();
                    // Runs whether or not the video was opened just above; when an AdMob ad is
                    // shown, its close listener then opens or resumes playback.
                    showInterstitial();
                }
            }, 3000);
        }
    }

    /**
     * Builds an interstitial whose listener drives playback: a failed load opens the video if
     * nothing has yet, and a close requests a fresh ad and then continues, resumes or first opens
     * the video.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // If the ad cannot load, the video is opened at once so playback still begins.
                // A later load, after an ad closed, leaves the opened video as it is.
                if (!mIsVideoOpened)
                    openVideo();
            }

            @Override
            public void onAdClosed() {
                // A new ad object is made and loaded on each close, so the next showInterstitial
                // has its own ad to show.
                mInterstitialAd = newInterstitialAd();
                loadInterstitial();

                // If still playing, start is called again; a position above 0 means the video was
                // paused mid-way, so doPauseResume restarts it; at position 0 openVideo sets the
                // path and starts it.
                if (mVideo != null && mVideo.isPlaying()) {
                    mVideo.start();
                } else {
                    if (mVideo.getCurrentPosition() > 0)
                        doPauseResume();
                    else
                        openVideo();
                }
            }
        });
        return  interstitialAd;
    }

    /**
     * With AdMob nothing is shown unless the current interstitial has finished loading.
     */
    private void showInterstitial() {
        if (Constants.ADV_TYPE_ADS == Constants.ADV_TYPE_ADMOB) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } else if (Constants.ADV_TYPE_ADS == Constants.ADV_TYPE_STARTAPP) {
            StartAppAd.showAd(this);
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Two-step back: the first press shows an ad, stores the position and pauses; the next press,
     * or any press after completion set isShowFull, leaves the activity. The Up button goes
     * through the same path.
     */
    @Override
    public void onBackPressed() {
        if (!isShowFull) {
            showInterstitial();

            pauseLength = mVideo.getCurrentPosition();
            mVideo.pause();
            isShowFull = true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);

        menuItemDownload = menu.findItem(R.id.action_download);
        menuItemPlayOther = menu.findItem(R.id.action_play_video);

        // With a title both items start hidden and hide reveals them later; without one only the
        // download item is hidden.
        if (mVideoTitle != null && mVideoTitle.length() > 0) {
            menuItemDownload.setVisible(false);
            menuItemPlayOther.setVisible(false);
        } else {
            menuItemDownload.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_download:
                showInterstitial();
                Utils.downloading(PlayerActivity.this, mVideoTitle, mVideoLink);
                break;
            case R.id.action_play_video:
                showInterstitial();
                Intent playVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(mVideoLink));
                playVideo.setDataAndType(Uri.parse(mVideoLink), "video/*");
                startActivity(playVideo);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pausing also calls showInterstitial; resuming sets the icon before start, so it shows play
     * until a later updatePausePlay, such as the one in show or the 500 ms poll, corrects it.
     */
    private void doPauseResume() {
        if (mVideo == null) {
            return;
        }

        if (mVideo.isPlaying()) {
            mVideo.pause();
            showInterstitial();
        } else {
            updatePausePlay();
            mVideo.start();
        }
    }

    /**
     * Each lookup is null-checked, so a layout without a control leaves it unbound; the seek
     * listener is attached only when the progress view is a SeekBar, and next and previous are
     * hidden.
     */
    @SuppressLint("WrongViewCast")
    private void initControllerView() {
        mPlayControllerView = (LinearLayout) findViewById(R.id.playerControler);
        mLayoutAds = (RelativeLayout) findViewById(R.id.player_layout_ads);

        mPauseButton = (ImageButton) findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
            mPauseButton.setImageResource(R.drawable.ic_media_pause);
        }

        mFfwdButton = (ImageButton) findViewById(R.id.ffwd);
        if (mFfwdButton != null) {
            mFfwdButton.setOnClickListener(mFfwdListener);
        }

        mRewButton = (ImageButton) findViewById(R.id.rew);
        if (mRewButton != null) {
            mRewButton.setOnClickListener(mRewListener);
        }

        mNextButton = (ImageButton) findViewById(R.id.next);
        if (mNextButton != null) {
            mNextButton.setVisibility(View.INVISIBLE);
        }

        mPrevButton = (ImageButton) findViewById(R.id.prev);
        if (mPrevButton != null) {
            mPrevButton.setVisibility(View.INVISIBLE);
        }

        mProgress = (ProgressBar) findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
        }

        mEndTime = (TextView) findViewById(R.id.time);
        mCurrentTime = (TextView) findViewById(R.id.time_current);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * Formats milliseconds as h:mm:ss from one hour up, otherwise as mm:ss; 3725000 ms gives 3725
     * seconds, so 1 hour, 62 % 60 = 2 minutes and 5 seconds, which is "1:02:05", and 65000 ms
     * gives "01:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // Formatter appends to mFormatBuilder, so without this each result would carry every
        // earlier time.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Acts only while the video plays and no drag is in progress, so a paused or finished video
     * keeps its controls.
     */
    public void hide() {
        if (mDragging) {
            return;
        }

        if (mVideo.isPlaying()) {
            mPlayControllerView.setVisibility(View.GONE);
            mLayoutAds.setVisibility(View.GONE);
            mShowing = false;

            if (mVideoTitle != null && mVideoTitle.length() > 0) {
                menuItemDownload.setVisible(true);
                menuItemPlayOther.setVisible(true);
            }

            hideActionBar();
        }
    }

    public void hideActionBar() {
        mActionBar.hide();
        // Restores the fullscreen flag that showActionBar cleared.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showLoadingBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoadingBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Keeps the overlay up for 360000 ms after the end, and sets isShowFull so the next back press
     * exits without another ad.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        show(sDefaultTimeout * 120);
        isShowFull = true;

        showInterstitial();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideo != null) {
            mVideo.stopPlayback();
            mVideo = null;
        }
    }

    /**
     * Only the spinner is hidden; returning false leaves the error unhandled, so VideoView's
     * default error handling still runs.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        hideLoadingBar();
        return false;
    }

    @Override
    protected void onPause() {
        if (mVideo != null && mVideo.isPlaying()) {
            mVideo.pause();
        }
        super.onPause();
    }

    /**
     * Marks the video ready, starts the 500 ms poll in mUpdateSeekbar and shows the overlay for
     * 5000 ms.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsVideoReadyToBePlayed = true;
        mUpdateSeekbar.sendEmptyMessage(0);
        hideLoadingBar();
        updatePausePlay();
        show(sDefaultTimeout * 5 / 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideo != null && mVideo.isPlaying()) {
            mVideo.pause();
            mUpdateSeekbar.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Every touch is consumed, and only ACTION_DOWN toggles the overlay, so a tap flips it once
     * rather than on each move or release.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isShowing()) {
                show(sDefaultTimeout);
            } else {
                hide();
            }
        }
        return true;
    }

    /**
     * The flag is set first so the timer and onAdFailedToLoad skip their own calls; start only
     * records the request, and VideoView begins playing once preparation ends.
     */
    public void openVideo() {
        mIsVideoOpened = true;
        mVideo.setVideoPath(mVideoLink);
        mVideo.requestFocus();
        mVideo.start();
    }

    /**
     * Older pending hides are removed before the new one is queued, so a tap at 0 ms and another
     * at 2000 ms with 3000 ms hide at 5000 ms. A timeout of 0 queues nothing new, though a hide
     * already pending still fires.
     */
    public void show(int timeout) {
        mPlayControllerView.setVisibility(View.VISIBLE);
        mLayoutAds.setVisibility(View.VISIBLE);
        mShowing = true;

        showActionBar();

        updatePausePlay();

        mHandler.sendEmptyMessage(2);
        Message msg = mHandler.obtainMessage(1);
        if (timeout != 0) {
            mHandler.removeMessages(1);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * With FULLSCREEN as the mask, only that bit changes, so FORCE_NOT_FULLSCREEN itself is not
     * set and the call just clears fullscreen, letting the status bar return with the action bar.
     */
    public void showActionBar() {
        mActionBar.show();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void stopPlayback() {
        if (mVideo != null) {
            mVideo.stopPlayback();
        }
    }

    /**
     * Also hides the spinner while playing, undoing showLoadingBar from onBufferingUpdate.
     */
    public void updatePausePlay() {
        if (mPauseButton == null || mVideo == null) {
            return;
        }
        if (mVideo.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.ic_media_pause);
            hideLoadingBar();
        } else {
            mPauseButton.setImageResource(R.drawable.ic_media_play);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        showLoadingBar();
    }

    private View.OnClickListener mFfwdListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mVideo == null) {
                return;
            }
            // Jumps 15 seconds ahead, e.g. from 40000 ms to 55000 ms, and restarts the 3000 ms
            // hide timer.
            int pos = 15000 + mVideo.getCurrentPosition();
            mVideo.seekTo(pos);
            show(sDefaultTimeout);
        }
    };


    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
            show(sDefaultTimeout);
        }
    };

    private View.OnClickListener mRewListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mVideo == null) {
                return;
            }
            // Jumps 5 seconds back, e.g. from 20000 ms to 15000 ms.
            int pos = mVideo.getCurrentPosition() - 5000;
            mVideo.seekTo(pos);
            show(sDefaultTimeout);
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // Keep the controller visible for an hour while dragging
            show(3600000);

            mDragging = true;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser || mVideo == null) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // Seeks on each user move so the video follows the thumb; progress is in milliseconds
            // because the poll sets the bar's max to the duration.
            mVideo.seekTo(progress);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Clearing the flag before show lets the new 3000 ms timer hide the overlay again.
            mDragging = false;

            show(sDefaultTimeout);
        }
    };


    /**
     * Acts on what 1 by calling hide, and ignores messages once the activity's mVideo is null.
     */
    private static class MessageHandler extends Handler {
        PlayerActivity mAct;

        MessageHandler(PlayerActivity act) {
            mAct = act;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mAct.mVideo == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    mAct.hide();
                    break;
            }
        }
    }

    /**
     * Self-rescheduling poll started in onPrepared: each run refreshes labels, seek bar and icon,
     * then posts itself 500 ms later, until mVideo is null or onStop removes its messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUpdateSeekbar = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mVideo == null) {
                return;
            }

            int position = mVideo.getCurrentPosition();
            int duration = mVideo.getDuration();

            mCurrentTime.setText(stringForTime(position));
            mEndTime.setText(stringForTime(duration));

            // A duration of 0 or less, as before preparation, leaves the bar unchanged.
            if (mProgress != null && duration > 0) {
                mProgress.setProgress(position);
                mProgress.setMax(duration);
            }
            int percent = mVideo.getBufferPercentage();
            // The buffered share becomes milliseconds, e.g. 40 percent of 120000 ms gives 48000.
            mProgress.setSecondaryProgress((int) (percent * duration / 100f));

            updatePausePlay();
            mUpdateSeekbar.sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * Bound to this activity so the hide messages from show reach its hide method.
     */
    private Handler mHandler = new MessageHandler(this);

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

    }
}
