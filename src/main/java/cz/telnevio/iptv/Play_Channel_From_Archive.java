/*
 * Plays one archived programme full-screen in landscape, taking the programme and its channel as
 * parcelables from the launching intent. Seeking by the buttons and by rewind events does not call
 * seekTo; it rebuilds the record URI with an offset query of seconds held in actual_timeshift and
 * reloads the view. The true position in the recording is therefore the player's own position in
 * milliseconds plus actual_timeshift times 1000. refreshVariables turns that position and the
 * programme's timestamps into the duration and played fields read by the rewind toast, the info
 * toast and the seek buttons. Held D-pad keys drive a tick counter that reports steps to
 * RewindTimeCounterToast, while the actual jump is made when a RewindTimeEvent arrives on the
 * EventBus.
 */
package cz.telnevio.iptv;

import android.app.Activity;
import android.app.ProgressDialog;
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
import cz.telnevio.iptv.models.Channel_Model;
import cz.telnevio.iptv.models.Epg_Model;
import cz.telnevio.iptv.view.InfoPauseToast;
import cz.telnevio.iptv.view.RewindTimeCounterToast;

import de.greenrobot.event.EventBus;

public class Play_Channel_From_Archive extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    //delky jednotlivych skoku pro previjeni z archivu
    private final int COUNTER_REWIND_DELAY = 100;
    /**
     * Step in seconds sent to the rewind toast during the first part of a long press; a single
     * short press sends this plus five, so 15 seconds.
     */
    private final int COUNTER_REWIND_CONSTANT = 10;
    /**
     * Faster step of 60 seconds, used once the long-press tick counter passes this same value; at
     * one tick per 100 ms that happens after about six seconds of holding.
     */
    private final int COUNTER_FASTER_CONSTANT = COUNTER_REWIND_CONSTANT * 6;
    /**
     * Set by every onKeyDown and cleared by onKeyUp, so auto-repeated key downs while a D-pad key
     * is held do not resend the single-press step.
     */
    private boolean IS_KEY_DOWN = false;
    /**
     * Passed to the rewind toast with every update to mark this player as archive playback.
     */
    private final boolean IS_LIVE = false;
    //casovac pro refresh textu poctu sekund previjeni
    private Runnable updateTextRunnable;
    //objektu ktery inkrementuje pocet sekund previjeni
    private int COUNTER_REWIND_COUNT;
    //toast se zobrazenim informaci o previjeni
    private RewindTimeCounterToast rewindTimeCounterToast;
    private Channel_Model channel;
    private AudioManager myAudioManager;
    private MyVideoView contentView;
    @BindView(R.id.playtogglebutton)
    ToggleButton playtogglebutton;
    @BindView(R.id.info)
    Button info;
    @BindView(R.id.resizetogglebutton)
    ToggleButton resizetogglebutton;
    @BindView(R.id.plus1min)
    Button plus1min;
    @BindView(R.id.plus5min)
    Button plus5min;
    @BindView(R.id.minus1min)
    Button minus1min;
    @BindView(R.id.minus5min)
    Button minus5min;
    @BindView(R.id.pause_info)
    ImageView pause_info;
    /**
     * Music-stream volume to restore after a pre-API-23 mute; starts as the volume found in
     * onCreate.
     */
    private int audio_level;
    /**
     * Last known video size, taken in onPrepared or the size-change listener; playMedia hands it
     * to the view before starting.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Set only by playMedia and stopMedia; the D-pad rewind, the centre key and the play-pause key
     * all branch on it.
     */
    private boolean isPlaying = false;
    /**
     * Whether the on-screen controls count as shown; onTouchEvent flips them on each touch down
     * based on this value.
     */
    private boolean isVisible;
    private Toast toast;
    private CountDownTimer toastTimer = null;
    private InfoPauseToast infoPauseToast;
    /**
     * True while a toast's CountDownTimer keeps re-showing it; both toast methods share it, so no
     * second toast is created over one still on screen.
     */
    private boolean toastIsShown = false;
    private Epg_Model epg_model;
    private ProgressDialog ringProgressDialog;
    /**
     * Seconds into the recording at which the current stream was opened, sent as the offset query;
     * it starts at zero.
     */
    private long actual_timeshift;
    /**
     * Main-thread handler that runs the long-press counter every 100 ms until onKeyUp or onDestroy
     * removes it.
     */
    private Handler handlerUpdateText = new Handler();

    //promenne casu videa
    private float duration, played, duration_all, played_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //nacte URL apliakce a klice pro Sentry umoznujici pristup k zaznamenavanim pospesnych padu.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // When no Sentry string has been saved in the preferences, the default string resource is
        // used instead.
        String sentry_string = sharedPref.getString(getString(R.string.saved_sentry_string), getString(R.string.default_sentry_string));
        Sentry.init(this.getApplicationContext(), sentry_string);

        // Hides the status bar, the action bar and the navigation bar so the video gets the whole
        // display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActionBar().hide();
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        myAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The current music volume becomes the level restored after a pre-API-23 mute.
        audio_level = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_play_channel_from_archive);
        // The spinner stays up until onPrepared or onError dismisses it; being cancelable, the
        // back key can also close it.
        ringProgressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.setTitle(R.string.dialog_please_wait);
        ringProgressDialog.setMessage(getString(R.string.dialog_show_starting));
        ringProgressDialog.show();

        //inicializace butterknife - anotaceinject pro tlacitka
        ButterKnife.bind(this);

        //prihlaseni na odchytavani udalosti
        EventBus.getDefault().register(this);

        //nacteni intentu a v nem predanych promennych
        Bundle extras = getIntent().getExtras();
        // Both parcelables are read without checks, so the launching intent has to supply them
        // under these keys.
        this.epg_model = extras.getParcelable("epg_model");
        this.channel = extras.getParcelable("channelModel");

        //nastavim video zobrazeni
        contentView = (MyVideoView) findViewById(R.id.videoviewer);
        Display display = getWindowManager().getDefaultDisplay();
        Point screen_dimensions = new Point();
        display.getSize(screen_dimensions);
        contentView.setScreenDimensions(screen_dimensions.x, screen_dimensions.y);
        // actual_timeshift is still zero here, so the first load starts at the beginning of the
        // recording.
        contentView.setVideoURI(Uri.parse(epg_model.getEpg_Record_Uri() + "&offset=" + actual_timeshift));
        contentView.requestFocus();
        contentView.setKeepScreenOn(true);
        contentView.setOnErrorListener(this);
        // onPrepared starts playback and dismisses the spinner; onError only dismisses it.
        contentView.setOnPreparedListener(this);

        // Fills duration and played before any toast reads them.
        refreshVariables();

        //nastaveni toatu pro previjeni
        rewindTimeCounterToast = new RewindTimeCounterToast(this.getApplicationContext(), this);

        infoPauseToast = new InfoPauseToast(this.getApplicationContext(), this);
        try {
            // The info toast is skipped for programmes with an EPG id of zero; any exception while
            // building it is only logged, so onCreate still completes.
            if (epg_model.getEpg_Id() != 0) {
                showToast(channel.getCh_Name(), channel.getCh_Logoicon_Uri());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stops playback, so instead of resuming a stopped player the activity closes when
        // it is brought back.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register in onCreate so no events reach a destroyed activity;
        // dismissing the dialog and removing the counter callback keep them from outliving the
        // window.
        EventBus.getDefault().unregister(this);
        ringProgressDialog.dismiss();
        handlerUpdateText.removeCallbacks(updateTextRunnable);
        // toastTimer and toast stay null until a toast has been shown; the catch covers that case
        // too.
        try {
            toastTimer.cancel();
            toast.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus calls this on the main thread for each RewindTimeEvent, which carries a step in
     * seconds. A zero offset changes nothing; the begin flag reloads the recording at offset 0;
     * otherwise the target is the current absolute second plus the offset, held back near the end.
     */
    public void onEventMainThread(RewindTimeEvent e) {

        refreshVariables();


        if (e.getRewind_counter_offset() != 0) {

            if (e.isRewind_counter_begin()) {
                actual_timeshift = 0;
                ringProgressDialog.show();
                contentView.setVideoURI(Uri.parse(epg_model.getEpg_Record_Uri() + "&offset=" + actual_timeshift));
                contentView.requestFocus();
                contentView.setKeepScreenOn(true);
                contentView.setOnErrorListener(this);
                contentView.setOnPreparedListener(this);
            } else {
                // Targets within 10 s of the end are pulled back to 15 s before it. Example: a
                // 3600 s programme, player at 3500 s with timeshift 0 and offset +95 gives 3595 >=
                // 3590, so timeshift becomes 3585; an offset of +60 gives 3560 and takes the else
                // branch.
                if (((contentView.getCurrentPosition() / 1000) + actual_timeshift + e.getRewind_counter_offset()) >= (duration_all - 10)) {
                    actual_timeshift = (long) duration_all - 15;
                    ringProgressDialog.show();
                    contentView.setVideoURI(Uri.parse(epg_model.getEpg_Record_Uri() + "&offset=" + actual_timeshift));
                    contentView.requestFocus();
                    contentView.setKeepScreenOn(true);
                    contentView.setOnErrorListener(this);
                    contentView.setOnPreparedListener(this);
                } else {
                    // getCurrentPosition counts milliseconds since the last reload, so it is
                    // turned into seconds and added to the old offset to get the absolute second.
                    actual_timeshift = (contentView.getCurrentPosition() / 1000) + actual_timeshift + e.getRewind_counter_offset();
                    ringProgressDialog.show();
                    contentView.setVideoURI(Uri.parse(epg_model.getEpg_Record_Uri() + "&offset=" + actual_timeshift));
                    contentView.requestFocus();
                    contentView.setKeepScreenOn(true);
                    contentView.setOnErrorListener(this);
                    contentView.setOnPreparedListener(this);
                }
            }
        }

        // Recomputes played and duration after the offset change so the next toast reads the new
        // offset.
        refreshVariables();
    }

    /**
     * Android delivers a long press only after onKeyDown has called startTracking for the same
     * key. While playing, a held left or right D-pad starts a runnable that counts its ticks and
     * sends the rewind toast a step of 10 s, or 60 s once more than 60 ticks have passed; onKeyUp
     * removes it.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:

                if (isPlaying) {
                    // The counter restarts with each new long press, so each hold begins with the
                    // slower step.
                    COUNTER_REWIND_COUNT = 0;
                    updateTextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            refreshVariables();
                            COUNTER_REWIND_COUNT++;
                            // Negative step for rewinding; the toast also gets the current offset,
                            // the timing fields and the programme's start and end labels.
                            rewindTimeCounterToast.setParams(actual_timeshift, ((COUNTER_REWIND_COUNT <= COUNTER_FASTER_CONSTANT) ? -COUNTER_REWIND_CONSTANT : -COUNTER_FASTER_CONSTANT), duration, played, duration_all, played_all, epg_model.getEpg_recording_start_Formatted(), epg_model.getEpg_recording_end_Formatted(), IS_LIVE);
                            // Reposting from inside run keeps the loop going; only removeCallbacks
                            // in onKeyUp or onDestroy stops it.
                            handlerUpdateText.postDelayed(this, COUNTER_REWIND_DELAY);
                        }
                    };

                    // The runnable is kept in updateTextRunnable so onKeyUp and onDestroy can
                    // remove the same instance.
                    handlerUpdateText.post(updateTextRunnable);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isPlaying) {
                    COUNTER_REWIND_COUNT = 0;
                    updateTextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            refreshVariables();
                            COUNTER_REWIND_COUNT++;
                            rewindTimeCounterToast.setParams(actual_timeshift, ((COUNTER_REWIND_COUNT <= COUNTER_FASTER_CONSTANT) ? (COUNTER_REWIND_CONSTANT) : (COUNTER_FASTER_CONSTANT)), duration, played, duration_all, played_all, epg_model.getEpg_recording_start_Formatted(), epg_model.getEpg_recording_end_Formatted(), IS_LIVE);
                            handlerUpdateText.postDelayed(this, COUNTER_REWIND_DELAY);
                        }
                    };

                    handlerUpdateText.post(updateTextRunnable);
                }
                break;

            default:
                break;
        }


        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Lets Activity see the key first, then consumes every key by returning true. Left and right
     * on the D-pad start tracking so a long press can follow, and send the rewind toast one 15 s
     * step on the first down of a press; volume keys go to AudioManager; the play-pause key
     * toggles playback.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        super.onKeyDown(keyCode, event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // startTracking is what makes the system call onKeyLongPress if the key stays
                // down.
                event.startTracking();
                if (isPlaying) {
                    // Auto-repeated downs arrive with IS_KEY_DOWN already true, so only the first
                    // one sends the step.
                    if (!IS_KEY_DOWN) {
                        refreshVariables();
                        rewindTimeCounterToast.setParams(actual_timeshift, (COUNTER_REWIND_CONSTANT + 5), duration, played, duration_all, played_all, epg_model.getEpg_recording_start_Formatted(), epg_model.getEpg_recording_end_Formatted(), IS_LIVE);
                    }
                }

                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                event.startTracking();
                if (isPlaying) {
                    if (!IS_KEY_DOWN) {
                        refreshVariables();
                        rewindTimeCounterToast.setParams(actual_timeshift, -(COUNTER_REWIND_CONSTANT + 5), duration, played, duration_all, played_all, epg_model.getEpg_recording_start_Formatted(), epg_model.getEpg_recording_end_Formatted(), IS_LIVE);
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                myAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                myAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                try {
                    // From API 23 adjustVolume toggles mute. Older systems mute by storing the
                    // level and setting the volume to -100, and restore the stored level on the
                    // next press.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        myAudioManager.adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_SHOW_UI);
                    } else if (myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                        audio_level = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, -100, AudioManager.FLAG_SHOW_UI);
                    } else
                        myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audio_level, AudioManager.FLAG_SHOW_UI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (isPlaying) {
                    actionPause();
                } else {
                    actionUnPause();
                }

                break;
            default:
                break;
        }
        // Set for any key, so auto-repeat of a held D-pad is ignored until onKeyUp.
        IS_KEY_DOWN = true;

        return true;
    }


    /**
     * Pauses and shows the pause image; isVisible is cleared so the next touch shows the controls.
     */
    private void actionPause() {
        playMedia(false);
        isVisible = false;
        pause_info.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes playback; playMedia(true) also hides the controls, which matches isVisible being
     * false.
     */
    private void actionUnPause() {
        playMedia(true);
        isVisible = false;
        pause_info.setVisibility(View.GONE);
    }

    /**
     * Removing the counter runnable on any key release ends a long-press rewind loop.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        handlerUpdateText.removeCallbacks(updateTextRunnable);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                try {
                    if (epg_model.getEpg_Id() != 0) {
                        showToast(channel.getCh_Name(), channel.getCh_Logoicon_Uri());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // While playing, the first centre press shows the pause-info toast and a press
                // while it is still shown pauses; while paused, any centre press resumes.
                if (isPlaying) {

                    if (!infoPauseToast.isToastShown()) {
                        infoPauseToast.show();
                    } else {
                        this.actionPause();
                    }
                } else {
                    this.actionUnPause();
                }
                break;
            // F1 and the red programme key both switch the aspect ratio.
            case KeyEvent.KEYCODE_F1:
            case KeyEvent.KEYCODE_PROG_RED:
                switchAspectRatio();
                break;
            case KeyEvent.KEYCODE_INFO:
                try {
                    if (epg_model.getEpg_Id() != 0) {
                        showToast(channel.getCh_Name(), channel.getCh_Logoicon_Uri());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        // Re-arms the single-press step for the next onKeyDown.
        IS_KEY_DOWN = false;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The info button and the short info button do the same thing: show the channel toast when the
     * programme has a nonzero EPG id.
     */
    @OnClick(R.id.info)
    public void info() {
        try {
            if (epg_model.getEpg_Id() != 0) {
                showToast(channel.getCh_Name(), channel.getCh_Logoicon_Uri());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.info_short)
    public void info_short() {
        try {
            if (epg_model.getEpg_Id() != 0) {
                showToast(channel.getCh_Name(), channel.getCh_Logoicon_Uri());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps 5 minutes back by reloading at a new offset; if the absolute target would be zero or
     * below, nothing reloads and the toast shows the current offset. Example: player at 400000 ms
     * with timeshift 120 s gives (400000 - 300000) / 1000 + 120 = 220 s, shown as 3:40.
     */
    @OnClick(R.id.minus5min)
    public void setMinus5min() {
        if (contentView.getCurrentPosition() - 300000 + (actual_timeshift * 1000) <= 0) {
            showToastseekinfo("Nelze převinout, dosažen začátek přehrávání", (actual_timeshift * 1000));
        } else {
            actual_timeshift = ((contentView.getCurrentPosition() - 300000) / 1000) + actual_timeshift;
            contentView.setVideoURI(Uri.parse(epg_model.getEpg_Record_Uri() + "&offset=" + actual_timeshift));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
            showToastseekinfo("Posunuto na " + countTime((int) actual_timeshift * 1000) + " minut", (actual_timeshift * 1000));
        }
    }


    /**
     * Same as setMinus5min with a 60000 ms step; a player at 30000 ms with timeshift 20 s gives
     * -10000 <= 0, so the jump is refused.
     */
    @OnClick(R.id.minus1min)
    public void setMinus1min() {
        if (contentView.getCurrentPosition() - 60000 + (actual_timeshift * 1000) <= 0) {
            showToastseekinfo("Nelze převinout, dosažen začátek přehrávání", (actual_timeshift * 1000));
        } else {
            actual_timeshift = ((contentView.getCurrentPosition() - 60000) / 1000) + actual_timeshift;
            contentView.setVideoURI(Uri.parse(epg_model.getEpg_Record_Uri() + "&offset=" + actual_timeshift));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
            showToastseekinfo("Posunuto na " + countTime((int) actual_timeshift * 1000) + " minut", (actual_timeshift * 1000));
        }
    }

    /**
     * Forward 5 minutes; the absolute target in ms is compared with duration, so the jump is
     * refused when it would reach or pass the programme length. Example: duration 3600000 and
     * absolute 3400000 give 3700000 >= 3600000, so it is refused.
     */
    @OnClick(R.id.plus5min)
    public void setPlus5min() {
        if (contentView.getCurrentPosition() + 300000 + (actual_timeshift * 1000) >= duration) {
            showToastseekinfo("Nelze převinout, dosažen konec přehrávání", (actual_timeshift * 1000));
        } else {
            actual_timeshift = ((contentView.getCurrentPosition() + 300000) / 1000) + actual_timeshift;
            contentView.setVideoURI(Uri.parse(epg_model.getEpg_Record_Uri() + "&offset=" + actual_timeshift));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
            showToastseekinfo("Posunuto na " + countTime((int) actual_timeshift * 1000) + " minut", (actual_timeshift * 1000));
        }
    }

    /**
     * Forward 1 minute, with the same end check as setPlus5min.
     */
    @OnClick(R.id.plus1min)
    public void setPlus1min() {

        if (contentView.getCurrentPosition() + 60000 + (actual_timeshift * 1000) >= duration) {
            showToastseekinfo("Nelze převinout, dosažen konec přehrávání", (actual_timeshift * 1000));
        } else {
            actual_timeshift = ((contentView.getCurrentPosition() + 60000) / 1000) + actual_timeshift;
            contentView.setVideoURI(Uri.parse(epg_model.getEpg_Record_Uri() + "&offset=" + actual_timeshift));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
            showToastseekinfo("Posunuto na " + countTime((int) actual_timeshift * 1000) + " minut", (actual_timeshift * 1000));
        }

    }

    /**
     * Both branches are the same, so each toggle hides the controls and switches the aspect ratio
     * whatever its checked state.
     */
    @OnCheckedChanged(R.id.resizetogglebutton)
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
     * Checked means paused: the player pauses, the pause image shows and the controls stay
     * visible; unchecked hides the controls and resumes.
     */
    @OnCheckedChanged(R.id.playtogglebutton)
    public void playpause(boolean isChecked) {
        if (isChecked) {
            playMedia(false);
            isVisible = true;
            pause_info.setVisibility(View.VISIBLE);
        } else {
            hideControls();
            actionUnPause();
        }
    }

    /**
     * Dismisses the spinner so it does not stay over a failed stream; returning false reports the
     * error as not handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ringProgressDialog.dismiss();
        return false;
    }

    /**
     * Runs after each reload once the stream is ready. Stores the video size and starts playback
     * unless it is already playing. A later size change with both sides nonzero stores the new
     * size and calls playMedia(true), which resizes the view, and the end of the stream closes the
     * activity.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        ringProgressDialog.dismiss();
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();

        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Zero sizes are ignored so the view is not resized to nothing.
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

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds, without wrapping minutes into
     * hours. Example: 65000 gives 1:05, and 3700000 gives 61:40.
     */
    public String countTime(int milliseconds) {
        int minuty = (milliseconds / 1000) / 60;
        int vteriny = (milliseconds / 1000) % 60;
        return minuty + ":" + ((vteriny < 10) ? ("0" + vteriny) : vteriny);
    }

    /**
     * Starting first resizes the view to the stored video size, then hides the controls; pausing
     * leaves the controls as they are.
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
     * Acts only when the player is past position zero. Checking the play toggle fires
     * playpause(true) through its listener if the state changes; the view is then rewound to 0 of
     * the current stream, not of the recording.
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
     * Stops playback whenever the activity leaves the screen; onRestart then closes it.
     */
    @Override
    protected void onStop() {
        if (contentView != null) {
            contentView.stopPlayback();
        }
        super.onStop();
    }

    /**
     * Each touch down flips the controls between shown and hidden using isVisible; other actions
     * only reach the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((isVisible) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
            hideControls();
            isVisible = false;
        } else {
            if ((!isVisible) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                showControls();
                isVisible = true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Controls are made visible whenever the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        showControls();
    }

    /**
     * Builds the channel toast from the channel name, the logo loaded by Picasso and the
     * programme's EPG fields. A CountDownTimer re-shows it every 500 ms for 5 s and clears
     * toastIsShown at the end; while that flag is set, a new call builds the layout but shows
     * nothing.
     */
    private void showToast(String channel_name, String logo) {
        refreshVariables();
        // Get the layout's LayoutInflater.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.channel_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        Picasso.with(layout.getContext())
                .load(logo)
                .into(image);

        TextView toast_channel_name = (TextView) layout.findViewById(R.id.channel_name);
        TextView toast_program_name = (TextView) layout.findViewById(R.id.program_name);
        TextView toast_description = (TextView) layout.findViewById(R.id.description);
        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        TextView toast_program_start = (TextView) layout.findViewById(R.id.program_start);
        TextView toast_program_end = (TextView) layout.findViewById(R.id.program_end);
        try {
            // The bar shows played over duration as a percentage: 900000 ms of 3600000 ms gives
            // 25. A zero duration does not throw, because the int cast turns infinity into
            // Integer.MAX_VALUE and NaN into 0.
            progressBar.setProgress((int) ((this.played / this.duration) * 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast_description.setMaxLines(4);
        toast_description.setEllipsize(TextUtils.TruncateAt.END);
        toast_channel_name.setText("Archiv programu " + channel_name);
        try {
            toast_program_name.setText("Název pořadu: " + epg_model.getProgram_Name());
            toast_description.setText("Popis pořadu: " + epg_model.getProgram_Info());
            toast_program_start.setText(epg_model.getEpg_recording_start_Formatted());
            toast_program_end.setText(epg_model.getEpg_recording_end_Formatted());
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!toastIsShown) {
            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
            toastTimer = new CountDownTimer(5000, 500) {

                public void onTick(long millisUntilFinished) {
                    toast.show();
                    toastIsShown = true;
                }

                public void onFinish() {
                    toast.cancel();
                    toastIsShown = false;
                }

            }.start();
        }
    }

    /**
     * Seek toast with a text and a progress bar at current_position, in ms, over duration; for
     * example, 220000 of 3600000 gives 6. It uses the same re-show scheme as showToast for 2 s and
     * shares its toast, timer and flag, so either one on screen blocks the other.
     */
    private void showToastseekinfo(String text, float current_position) {

        // Get the layout's LayoutInflater.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.channel_toast_archive_seekinfo, (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView toast_posunuto_na = (TextView) layout.findViewById(R.id.posunuto_na);

        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        try {
            progressBar.setProgress((int) (((current_position) / this.duration) * 100));
        } catch (Exception e) {
            e.printStackTrace();
        }

        toast_posunuto_na.setText(text);

        if (!toastIsShown) {
            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
            toastTimer = new CountDownTimer(2000, 500) {

                public void onTick(long millisUntilFinished) {
                    toast.show();
                    toastIsShown = true;
                }

                public void onFinish() {
                    toast.cancel();
                    toastIsShown = false;
                }

            }.start();
        }
    }


    /**
     * Hides the seven on-screen controls; the pause image is left as it is.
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

    /**
     * Shows the same seven controls that hideControls hides.
     */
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
     * Tests the view's current size with whole-number division against 16:9 and 4:3 and asks it
     * for the other ratio at the same height. Example: 1920x1080 gives 120 == 120, so 1440x1080 is
     * requested; 1440x1080 fails 90 == 120 but passes 360 == 360, so 1920x1080 is requested. Any
     * other shape, or a view with zero size, changes nothing.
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
            } else System.out.println("paskvil");
        }
    }

    /**
     * duration is the end minus the start timestamp and is compared elsewhere with millisecond
     * positions; played is the player position plus the timeshift in ms; the _all fields are both
     * values in seconds. Example: a player at 50000 ms with timeshift 100 s gives played 150000
     * and played_all 150.
     */
    private void refreshVariables() {
        this.duration = epg_model.getEpg_recording_end_timestamp() - epg_model.getEpg_recording_start_timestamp();
        this.played = contentView.getCurrentPosition() + (actual_timeshift * 1000);
        this.duration_all = duration / 1000;
        this.played_all = played / 1000;
    }
}
