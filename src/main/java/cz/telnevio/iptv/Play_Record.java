/*
 * Plays a recorded program full-screen in landscape by streaming the record URI with an "&offset="
 * parameter in seconds, and seeks by reloading that URI with a new offset. actual_timeshift holds
 * that offset, while the video view's own position counts from it, so refreshVariables adds the
 * two into the played and duration values that toasts and seek checks read. Seek buttons and
 * RewindTimeEvents from EventBus reload the stream and show a spinner until onPrepared or onError
 * dismisses it. D-pad presses and long presses only feed a step to rewindTimeCounterToast. The
 * info toast and the seek toast share one Toast, one CountDownTimer and the isShown flag.
 */
package cz.telnevio.iptv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.joshdholtz.sentry.Sentry;
import com.squareup.picasso.Picasso;

import cz.telnevio.iptv.classes.MyVideoView;
import cz.telnevio.iptv.events.RewindTimeEvent;
import cz.telnevio.iptv.models.RecordModel;
import cz.telnevio.iptv.view.InfoPauseToast;
import cz.telnevio.iptv.view.RewindTimeCounterToast;

import de.greenrobot.event.EventBus;

/**
 * Acts as the MediaPlayer prepared and error listener for the video view, and sets itself again
 * each time the stream is reloaded.
 */
public class Play_Record extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {


    @BindView(R.id.playtogglebutton)
    ToggleButton playtogglebutton;
    @BindView(R.id.info)
    Button info;
    @BindView(R.id.resizetogglebutton)
    ToggleButton resizetogglebutton;
    @BindView(R.id.minus5min)
    Button minus5min;
    @BindView(R.id.minus1min)
    Button minus1min;
    @BindView(R.id.plus5min)
    Button plus5min;
    @BindView(R.id.plus1min)
    Button plus1min;
    @BindView(R.id.pause_info)
    ImageView pause_info;


    /**
     * Set only by playMedia; gates the d-pad seek steps and decides whether play/pause and center
     * presses pause or resume.
     */
    private boolean isPlaying = false;
    /**
     * Read by onTouchEvent to decide whether a tap hides or shows the on-screen controls.
     */
    private boolean isVisible;
    private AudioManager myAudioManager;
    /**
     * Volume that a second mute press restores on devices below API 23.
     */
    private int audio_level = 0;
    /**
     * Shared by showToast and showToastseekinfo; a new Toast replaces it only when isShown is
     * false.
     */
    private Toast toast;

    /**
     * Re-shows the current toast every 500 ms; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Set on each timer tick and cleared on finish; while true, neither toast method creates a new
     * toast.
     */
    private boolean isShown = false;

    /**
     * Last known video size, passed to changeVideoSize each time playMedia starts playback.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private MyVideoView contentView;

    private ProgressDialog ringProgressDialog;

    private RecordModel recordModel;
    /**
     * Server-side start offset in seconds; the video view's position is relative to it, so the
     * absolute position in ms is position + actual_timeshift * 1000.
     */
    private long actual_timeshift = 0;
    /**
     * Record length in ms, from rec_seconds * 1000.
     */
    private float duration = 0;
    private float played = 0;
    /**
     * duration and played converted to seconds for the counter toast and the end-of-record clamp.
     */
    private float duration_all = 0;
    private float played_all = 0;

    /**
     * Ticks of the long-press runnable; at 100 ms per tick, the first 60 ticks (about 6 s) use a
     * step of 10 and later ticks use 60.
     */
    private int COUNTER_REWIND_COUNT = 0;
    private final int COUNTER_REWIND_DELAY = 100;
    private final int COUNTER_REWIND_CONSTANT = 10;
    private final int COUNTER_FASTER_CONSTANT = 60;
    private Handler handlerUpdateText = new Handler();
    private Runnable updateTextRunnable;
    private RewindTimeCounterToast rewindTimeCounterToast;
    private InfoPauseToast infoPauseToast;
    /**
     * True from any key down until key up, so auto-repeated onKeyDown calls send the ±15 step only
     * once.
     */
    private boolean IS_KEY_DOWN = false;
    /**
     * Always passed to the counter toast as false for recordings.
     */
    private final boolean IS_LIVE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sentry_string = sharedPref.getString(getString(R.string.saved_sentry_string), getString(R.string.default_sentry_string));
        // Initializes Sentry with the DSN string saved in default preferences, or the bundled
        // default.
        Sentry.init(getApplicationContext(),sentry_string);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActionBar().hide();

        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);

        // Reading the volume here needs the AudioManager obtained on this line.
        myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saves the current media volume so the pre-API 23 mute path can restore it.
        audio_level = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //ukládám do promměnné aktuální hlasitost
        setContentView(R.layout.activity_play_record);

        //nastaveni kolecka načítánĺ
        ringProgressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        // The spinner stays up until onPrepared or onError dismisses it; each reload through a
        // RewindTimeEvent shows it again.
        ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.setTitle(R.string.dialog_please_wait);
        ringProgressDialog.setMessage(getString(R.string.dialog_show_starting));
        ringProgressDialog.show();

        // Must follow setContentView so the @BindView fields and @OnClick handlers resolve against
        // the inflated layout.
        ButterKnife.bind(this);

        // Registers for RewindTimeEvent delivery on the main thread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();

        // The launching intent must carry a Parcelable RecordModel under "recordModel"; almost
        // every later method reads it.
        recordModel = intent.getExtras().getParcelable("recordModel");

        contentView = (MyVideoView) findViewById(R.id.videoviewer);

        Display display = getWindowManager().getDefaultDisplay();
        Point screen_dimensions = new Point();
        display.getSize(screen_dimensions);

        // Gives the custom view the screen size for its own video scaling.
        contentView.setScreenDimensions(screen_dimensions.x, screen_dimensions.y);

        // actual_timeshift is still 0 here, so playback starts at the record's beginning
        // ("&offset=0").
        contentView.setVideoURI(Uri.parse(recordModel.getRec_uri() + "&offset=" + actual_timeshift));

        contentView.requestFocus();
        contentView.setKeepScreenOn(true);
        contentView.setOnErrorListener(this);
        contentView.setOnPreparedListener(this);

        // Fills played and duration before showToast draws the progress bar.
        refreshVariables();

        rewindTimeCounterToast = new RewindTimeCounterToast(getApplicationContext(), this);
        infoPauseToast = new InfoPauseToast(getApplicationContext(), this);
        try {
            showToast();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returning to this activity after onStop has stopped playback closes it instead of resuming.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Stops any long-press counter runnable that is still reposting itself.
        handlerUpdateText.removeCallbacks(updateTextRunnable);
        ringProgressDialog.dismiss();

        // Also covers the case where no toast was ever shown and countDownTimer or toast is still
        // null.
        try {
            countDownTimer.cancel();
            toast.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a counter offset in seconds into a new stream offset; an offset of 0 does nothing.
     * Example: timeshift 600, position 30000 ms, offset -120 gives 600 + 30 - 120 = 510. With
     * duration_all 3600, a target of 3595 is at least 3590, so the offset is clamped to 3585.
     */
    public void onEventMainThread(RewindTimeEvent event) {

        refreshVariables();

        if (event.getRewind_counter_offset() != 0) {
            // A begin event restarts the stream from offset 0.
            if (event.isRewind_counter_begin()) {

                actual_timeshift = 0;
                ringProgressDialog.show();
                contentView.setVideoURI(Uri.parse(recordModel.getRec_uri() + "&offset=" + actual_timeshift));
                contentView.requestFocus();
                contentView.setKeepScreenOn(true);
                contentView.setOnErrorListener(this);
                contentView.setOnPreparedListener(this);

            } else if (contentView.getCurrentPosition() / 1000 + actual_timeshift + event.getRewind_counter_offset() >= duration_all - 10) {
                actual_timeshift = (long) duration_all - 15;
                ringProgressDialog.show();
                contentView.setVideoURI(Uri.parse(recordModel.getRec_uri() + "&offset=" + actual_timeshift));
                contentView.requestFocus();
                contentView.setKeepScreenOn(true);
                contentView.setOnErrorListener(this);
                contentView.setOnPreparedListener(this);


            } else {
                actual_timeshift = contentView.getCurrentPosition() / 1000 + actual_timeshift + event.getRewind_counter_offset();
                ringProgressDialog.show();
                contentView.setVideoURI(Uri.parse(recordModel.getRec_uri() + "&offset=" + actual_timeshift));
                contentView.requestFocus();
                contentView.setKeepScreenOn(true);
                contentView.setOnErrorListener(this);
                contentView.setOnPreparedListener(this);
            }
        }
        // Recomputes played with the new actual_timeshift; the view's position stays the old one
        // until the reloaded stream is prepared.
        refreshVariables();

    }

    /**
     * Called because onKeyDown starts tracking the d-pad keys. It starts a runnable that every 100
     * ms passes the counter toast a growing step. The step is -10 for the first 60 ticks and -60
     * after that for LEFT, and the same values positive for RIGHT.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isPlaying) {

                    // Resets the tick count so each long press starts with the slow step.
                    COUNTER_REWIND_COUNT = 0;
                    updateTextRunnable = new Runnable() {
                        @Override
                        public void run() {

                            refreshVariables();

                            COUNTER_REWIND_COUNT++;

                            int step;
                            if (COUNTER_REWIND_COUNT > COUNTER_FASTER_CONSTANT) {
                                step = -COUNTER_FASTER_CONSTANT;
                            } else {
                                step = -COUNTER_REWIND_CONSTANT;
                            }

                            rewindTimeCounterToast.setParams(actual_timeshift, step, duration, played, duration_all, played_all,
                                    recordModel.getRec_time_start_Formatted(), recordModel.getRec_time_end_Formatted(), IS_LIVE);
                            // Reposts itself every 100 ms until onKeyUp or onDestroy removes it.
                            handlerUpdateText.postDelayed(this, COUNTER_REWIND_DELAY);
                        }
                    };
                    // Runs the first tick at once; later ticks come from postDelayed inside the
                    // runnable.
                    handlerUpdateText.post(updateTextRunnable);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                // Same as the LEFT case with positive steps.
                if (isPlaying) {

                    COUNTER_REWIND_COUNT = 0;
                    updateTextRunnable = new Runnable() {
                        @Override
                        public void run() {

                            refreshVariables();

                            COUNTER_REWIND_COUNT++;
                            int step;
                            if (COUNTER_REWIND_COUNT > COUNTER_FASTER_CONSTANT) {
                                step = COUNTER_FASTER_CONSTANT;
                            } else {
                                step = COUNTER_REWIND_CONSTANT;
                            }

                            rewindTimeCounterToast.setParams(actual_timeshift, step, duration, played, duration_all, played_all,
                                    recordModel.getRec_time_start_Formatted(), recordModel.getRec_time_end_Formatted(), IS_LIVE);
                            handlerUpdateText.postDelayed(this, COUNTER_REWIND_DELAY);
                        }
                    };
                    handlerUpdateText.post(updateTextRunnable);
                }

                break;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The result of super is ignored and true is returned, so every key counts as consumed
        // here.
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:

                // Tracking is needed for the system to deliver onKeyLongPress for this key.
                event.startTracking();
                if (isPlaying) {

                    // Only the first, non-repeated press sends a one-off -15 s step to the counter
                    // toast.
                    if (!IS_KEY_DOWN) {
                        refreshVariables();

                        rewindTimeCounterToast.setParams(actual_timeshift, -15, duration, played, duration_all, played_all,
                                recordModel.getRec_time_start_Formatted(), recordModel.getRec_time_end_Formatted(), IS_LIVE);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:

                event.startTracking();
                if (isPlaying) {

                    if (!IS_KEY_DOWN) {
                        refreshVariables();

                        // One-off +15 s step, sent only on the first press.
                        rewindTimeCounterToast.setParams(actual_timeshift, 15, duration, played, duration_all, played_all,
                                recordModel.getRec_time_start_Formatted(), recordModel.getRec_time_end_Formatted(), IS_LIVE);
                    }

                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                myAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                myAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (isPlaying) {
                    actionPause();
                } else {
                    actionUnPause();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                try {

                    // API 23 and later toggle mute directly. Older versions save a nonzero volume
                    // into audio_level and set the volume to -100, and restore audio_level once
                    // the volume is 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        myAudioManager.adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_SHOW_UI);
                    } else {
                        if (myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                            audio_level = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, -100, AudioManager.FLAG_SHOW_UI);
                        } else {
                            myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audio_level, AudioManager.FLAG_SHOW_UI);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
        // Set for every key, so the d-pad one-off step fires again only after some key is
        // released.
        IS_KEY_DOWN = true;
        return true;
    }

    /**
     * Resumes playback and hides the pause image.
     */
    private void actionUnPause() {
        playMedia(true);
        isVisible = false;
        pause_info.setVisibility(View.GONE);
    }

    /**
     * Pauses playback and shows the pause image.
     */
    private void actionPause() {
        playMedia(false);

        isVisible = false;

        pause_info.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Any key release stops the long-press runnable, ending the counter updates.
        handlerUpdateText.removeCallbacks(updateTextRunnable);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:

                try {
                    showToast();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // While playing, the first center press shows the pause info toast and a press
                // while it is showing pauses. When paused, a center press resumes.
                if (isPlaying) {
                    if (!infoPauseToast.isToastShown()) {
                        infoPauseToast.show();
                    } else {
                        actionPause();
                    }
                } else {
                    actionUnPause();
                }
                break;

            // F1 and the red key both switch the aspect ratio.
            case KeyEvent.KEYCODE_F1:
            case KeyEvent.KEYCODE_PROG_RED:

                switchAspectRatio();
                break;

            case KeyEvent.KEYCODE_INFO:

                try {
                    showToast();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

        // Lets the next d-pad press send its one-off step again.
        IS_KEY_DOWN = false;

        return super.onKeyUp(keyCode, event);

    }

    @OnClick(R.id.info)
    public void info() {
        try {
            showToast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.info_short)
    public void info_short() {
        try {
            showToast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks back 300 s unless the absolute position would not stay above 0. Example: timeshift
     * 120, position 200000 ms gives 200000 - 300000 + 120000 = 20000, which is above 0, so the new
     * offset is -100000 / 1000 + 120 = 20.
     */
    @OnClick(R.id.minus5min)
    public void setMinus5min() {
        //minus 5
        if (contentView.getCurrentPosition() - 300000 + (actual_timeshift * 1000) <= 0) {
            showToastseekinfo("Nelze převinout, dosažen začátek přehrávání", actual_timeshift * 1000);
        } else {
            actual_timeshift = (contentView.getCurrentPosition() - 300000) / 1000 + actual_timeshift;
            contentView.setVideoURI(Uri.parse(recordModel.getRec_uri() + "&offset=" + actual_timeshift));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
            // The cast binds to actual_timeshift before the multiplication, so countTime receives
            // offset * 1000 ms.
            showToastseekinfo("Posunuto na " + countTime((int) actual_timeshift * 1000) + " minut", actual_timeshift * 1000);
        }
    }

    /**
     * Same as setMinus5min with a 60 s step.
     */
    @OnClick(R.id.minus1min)
    public void setMinus1min() {
        //minus 1
        if (contentView.getCurrentPosition() - 60000 + (actual_timeshift * 1000) <= 0) {
            showToastseekinfo("Nelze převinout, dosažen začátek přehrávání", actual_timeshift * 1000);
        } else {
            actual_timeshift = (contentView.getCurrentPosition() - 60000) / 1000 + actual_timeshift;
            contentView.setVideoURI(Uri.parse(recordModel.getRec_uri() + "&offset=" + actual_timeshift));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
            showToastseekinfo("Posunuto na " + countTime((int) actual_timeshift * 1000) + " minut", actual_timeshift * 1000);
        }
    }

    /**
     * Seeks forward 300 s unless the absolute position in ms would reach duration. Example:
     * duration 3600000, timeshift 3000, position 400000 gives 3700000, so the seek is refused.
     */
    @OnClick(R.id.plus5min)
    public void setPlus5min() {
        //plus 5
        if (contentView.getCurrentPosition() + 300000 + (actual_timeshift * 1000) >= duration) {
            showToastseekinfo("Nelze převinout, dosažen konec přehrávání", actual_timeshift * 1000);
        } else {
            actual_timeshift = (contentView.getCurrentPosition() + 300000) / 1000 + actual_timeshift;
            contentView.setVideoURI(Uri.parse(recordModel.getRec_uri() + "&offset=" + actual_timeshift));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
            showToastseekinfo("Posunuto na " + countTime((int) actual_timeshift * 1000) + " minut", actual_timeshift * 1000);
        }
    }

    /**
     * Same as setPlus5min with a 60 s step.
     */
    @OnClick(R.id.plus1min)
    public void setPlus1min() {
        //plus 1
        if (contentView.getCurrentPosition() + 60000 + (actual_timeshift * 1000) >= duration) {
            showToastseekinfo("Nelze převinout, dosažen konec přehrávání", actual_timeshift * 1000);
        } else {
            actual_timeshift = (contentView.getCurrentPosition() + 60000) / 1000 + actual_timeshift;
            contentView.setVideoURI(Uri.parse(recordModel.getRec_uri() + "&offset=" + actual_timeshift));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
            showToastseekinfo("Posunuto na " + countTime((int) actual_timeshift * 1000) + " minut", actual_timeshift * 1000);
        }
    }

    /**
     * Both check states do the same thing: hide the controls and switch between the 16:9 and 4:3
     * sizes.
     */
    @OnCheckedChanged(R.id.resize)
    public void resize(boolean isChecked) {
        if (isChecked) {
            hideControls();
            switchAspectRatio();
            isVisible = false;
        } else {
            hideControls();
            switchAspectRatio();
            isVisible = false;

        }
    }

    /**
     * Checked means paused. Unlike actionPause, this branch marks the controls as visible.
     * Unchecked resumes through actionUnPause.
     */
    @OnCheckedChanged(R.id.playtogglebutton)
    public void playpause(boolean isChecked) {
        if (isChecked) {
            //pause
            playMedia(false);
            isVisible = true;
            pause_info.setVisibility(View.VISIBLE);
        } else {
            //play
            hideControls();

            actionUnPause();
        }
    }


    /**
     * Dismisses the spinner and returns false, so the error is left unhandled and default handling
     * follows.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ringProgressDialog.dismiss();
        return false;
    }

    /**
     * Each time a loaded or reloaded stream is ready, this closes the spinner and records the
     * video size. It starts playback only when isPlaying is false. The size-change listener
     * ignores zero sizes and otherwise calls playMedia(true) to resize and start.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        ringProgressDialog.dismiss();
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (width == 0 || height == 0) {
                    return;
                }
                mVideoWidth = width;
                mVideoHeight = height;
                playMedia(true);
            }
        });
        if (!isPlaying) {
            playMedia(true);
        }

        // prestane prehravat jakmile je konec
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
    }

    /**
     * Formats ms as minutes:seconds without an hours field. Example: 125000 gives "2:05", and
     * 3725000 gives "62:05".
     */
    public String countTime(int milliseconds) {

        int minutes = milliseconds / 60000;
        int seconds = (milliseconds % 60000) / 1000;
        return minutes + ":" + (seconds < 10 ? "0" + seconds : seconds);
    }

    /**
     * Resizes the view to the last known video size before starting, then hides the controls.
     */
    public void playMedia(boolean isplay) {
        if (isplay) {
            contentView.changeVideoSize(mVideoWidth, mVideoHeight, true);
            contentView.start();
            hideControls();
            isPlaying = true;

        } else {
            contentView.pause();

            isPlaying = false;

        }
    }

    /**
     * Does nothing at position 0. Checking the toggle also runs playpause(true) through its bound
     * listener when the state changes.
     */
    public void stopMedia() {
        if (contentView.getCurrentPosition() != 0) {
            playtogglebutton.setChecked(true);
            contentView.pause();
            contentView.seekTo(0);
            isPlaying = false;
        }
    }

    /**
     * Stops playback whenever the activity leaves the screen; onRestart then closes it rather than
     * resuming.
     */
    @Override
    protected void onStop() {
        if (contentView != null) {
            contentView.stopPlayback();
        }
        super.onStop();
    }

    /**
     * Each ACTION_DOWN flips the controls between shown and hidden, based on isVisible.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isVisible && event.getAction() == MotionEvent.ACTION_DOWN) {
            hideControls();
            isVisible = false;

        } else if (!isVisible && event.getAction() == MotionEvent.ACTION_DOWN) {
            showControls();
            isVisible = true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Leaves the controls visible while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        showControls();
    }

    /**
     * Builds the info toast with channel logo, program name, description, times and a progress
     * bar, but shows it only when no toast is active. The 5 s timer re-shows it every 500 ms so it
     * outlasts LENGTH_SHORT.
     */
    private void showToast() {
        refreshVariables();

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.channel_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.image);

        Picasso.with(layout.getContext())
                .load(recordModel.getRec_channel_logoicon())
                .into(image);

        TextView toast_channel_name = (TextView) layout.findViewById(R.id.channel_name);
        TextView toast_program_name = (TextView) layout.findViewById(R.id.program_name);
        TextView toast_description = (TextView) layout.findViewById(R.id.description);
        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        TextView toast_program_start = (TextView) layout.findViewById(R.id.program_start);
        TextView toast_program_end = (TextView) layout.findViewById(R.id.program_end);

        try {
            // Percent watched in absolute terms. Example: played 900000 ms of duration 3600000 ms
            // gives 25.
            progressBar.setProgress((int) ((played / duration) * 100));
        } catch (Exception e) {
            e.printStackTrace();
        }

        toast_description.setMaxLines(4);
        toast_description.setEllipsize(TextUtils.TruncateAt.END);

        toast_channel_name.setText("Osobní archiv");

        try {
            toast_program_name.setText("Název pořadu: " + recordModel.getRec_program_name());
            toast_description.setText("Popis pořadu: " + recordModel.getRec_program_info());

            toast_program_start.setText(recordModel.getRec_time_start_Formatted());
            toast_program_end.setText(recordModel.getRec_time_end_Formatted());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While a toast is already active, the newly inflated layout is discarded.
        if (!isShown) {
            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
            countDownTimer = new CountDownTimer(5000, 500) {
                public void onTick(long millisUntilFinished) {
                    toast.show();
                    isShown = true;
                }

                public void onFinish() {
                    toast.cancel();
                    isShown = false;
                }
            }.start();
        }
    }

    /**
     * current_position is in ms and is compared with duration in ms. Callers pass actual_timeshift
     * * 1000, so the bar shows the new offset. Example: offset 1800 of a 3600 s record gives 50.
     */
    private void showToastseekinfo(String text, float current_position) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.channel_toast_archive_seekinfo, (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView toast_posunuto_na = (TextView) layout.findViewById(R.id.posunuto_na);
        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

        try {
            progressBar.setProgress((int) ((current_position / duration) * 100));
        } catch (Exception e) {
            e.printStackTrace();
        }


        toast_posunuto_na.setText(text);

        if (!isShown) {
            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
            // Shorter than the info toast: re-shown every 500 ms for 2 s.
            countDownTimer = new CountDownTimer(2000, 500) {
                public void onTick(long millisUntilFinished) {
                    toast.show();
                    isShown = true;
                }

                public void onFinish() {
                    toast.cancel();
                    isShown = false;
                }
            }.start();
        }
    }

    /**
     * Hides the same seven controls that showControls shows.
     */
    private void hideControls() {

        playtogglebutton.setVisibility(View.GONE);
        info.setVisibility(View.GONE);
        resizetogglebutton.setVisibility(View.GONE);
        minus5min.setVisibility(View.GONE);
        minus1min.setVisibility(View.GONE);
        plus5min.setVisibility(View.GONE);
        plus1min.setVisibility(View.GONE);


    }

    private void showControls() {
        playtogglebutton.setVisibility(View.VISIBLE);
        info.setVisibility(View.VISIBLE);
        resizetogglebutton.setVisibility(View.VISIBLE);
        minus5min.setVisibility(View.VISIBLE);
        minus1min.setVisibility(View.VISIBLE);
        plus5min.setVisibility(View.VISIBLE);
        plus1min.setVisibility(View.VISIBLE);

    }

    /**
     * Swaps between 16:9 and 4:3 by comparing the view's size with integer division. Example:
     * 1920x1080 gives 120 == 120, so it becomes 1440x1080. 1440x1080 fails the 16:9 test (90 vs
     * 120) but passes 4:3 (360 == 360), so it becomes 1920x1080. Other sizes are only logged.
     */
    private void switchAspectRatio() {
        System.out.println("Width " + contentView.getWidth() + " Height " + contentView.getHeight());
        if (contentView.getWidth() > 0 && contentView.getHeight() > 0) {
            if (contentView.getWidth() / 16 == contentView.getHeight() / 9) {
                System.out.println("16/9");
                contentView.changeVideoSize((contentView.getHeight() * 4) / 3, contentView.getHeight());
            } else if (contentView.getWidth() / 4 == contentView.getHeight() / 3) {
                System.out.println("4/3");
                contentView.changeVideoSize((contentView.getHeight() * 16) / 9, contentView.getHeight());
            } else {
                System.out.println("paskvil");
            }
        }

    }

    /**
     * Recomputes the ms and second values from the record length and the absolute position.
     * Example: rec_seconds 3600, timeshift 600, position 30000 ms gives duration 3600000, played
     * 630000, duration_all 3600 and played_all 630.
     */
    private void refreshVariables() {
        duration = recordModel.getRec_seconds() * 1000;
        played = contentView.getCurrentPosition() + (actual_timeshift * 1000);

        duration_all = duration / 1000;
        played_all = played / 1000;


    }
}
