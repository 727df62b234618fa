/*
 * Plays one IPTV channel full-screen in a landscape activity, either live or shifted back in time,
 * and lets remote keys, touches and on-screen buttons pause, seek in minute steps, seek while a
 * key is held, zap through the channel list, change the aspect ratio and show program info. The
 * shared state is actual_timeshift, an offset in seconds from live that is negative when behind
 * live and zero when live. Each seek or resume rebuilds live_uri, either as the channel's chunked
 * URI plus "&offset=" or as the plain live URI at zero, and reloads the video view, with a
 * progress dialog covering the reload until onPrepared or onError. Program data comes from two
 * AsyncTasks that fetch EPG entries for the shifted time and update epg_model and the progress
 * fields; a runnable started in onStart polls every 30 s, and key and button handlers ask on
 * demand. Zapping starts a new instance of this activity with a neighbouring channel and finishes
 * the current one.
 */
package cz.telnevio.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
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

import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.classes.MyVideoView;
import cz.telnevio.iptv.events.RewindTimeEvent;
import cz.telnevio.iptv.models.Channel_Model;
import cz.telnevio.iptv.models.Epg_Model;
import cz.telnevio.iptv.view.InfoPauseToast;
import cz.telnevio.iptv.view.RewindTimeCounterToast;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the prepared and error listener of the video view and registers itself again after every
 * URI change, so each reload ends in onPrepared or onError, which dismiss the progress dialog.
 */
public class Play_Channel extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    /**
     * Every stream change goes through this view: setVideoURI, then focus, keep-screen-on and both
     * listeners.
     */
    private MyVideoView contentView;
    /**
     * Set only by playMedia and stopMedia. It gates the seek keys, the info buttons and which
     * branch of DPAD_CENTER runs, and it stays false while paused.
     */
    private boolean isPlaying = false;
    /**
     * Used for volume keys and muting; on devices older than API 23 muting is done by hand through
     * stream volume.
     */
    private AudioManager myAudioManager;
    /**
     * Holds the music-stream volume read in onCreate and later the level saved just before a
     * manual mute, so the next mute key press can restore it.
     */
    private int audio_level = 0;
    /**
     * Built by showToast or showToastShort; it stays null until the first info toast, which is why
     * every cancel() call on it sits inside a try.
     */
    private CountDownTimer toast_timer = null;
    /**
     * Only one info toast lives here at a time; the CountDownTimer re-shows it every 500 ms so it
     * stays on screen for about 5 s.
     */
    private Toast toast;
    /**
     * Set true on each timer tick and false when the timer finishes. While it is true, the show
     * methods build a new layout but do not display it.
     */
    private boolean toast_is_shown = false;
    //Runnables
    private Runnable updateTextRunnable;
    /**
     * Reposts itself on handlerGetEpg every GET_TASK_EPG_DELAY ms from onStart until onDestroy
     * removes it; updateTextRunnable does the same on handlerUpdateText every 100 ms while a seek
     * key is held.
     */
    private Runnable getEpgRunnable;
    private Handler handlerUpdateText = new Handler();
    private Handler handlerGetEpg = new Handler();
    private RewindTimeCounterToast rewindTimeCounterToast;
    private InfoPauseToast infoPauseToast;
    //Model
    private Channel_Model channel;
    /**
     * The ordered channel list used for zapping and passed whole to the next instance; position is
     * this channel's index in it.
     */
    private ArrayList<Channel_Model> channelListFragment;
    /**
     * The program shown in the toasts and used for progress. It arrives as an extra and is
     * replaced only by a successful GetTaskEpg or by GetTaskShortInfo when it shows its toast.
     */
    private Epg_Model epg_model;
    /**
     * Passed to every EPG request and handed on unchanged to the next activity when zapping.
     */
    private String session = "";
    //Live/Playback
    private String live_uri = "";
    private long time_offset = 0; //offset between EPG system time and now in seconds
    private long actual_timeshift = 0; //timeshift from now to live
    /**
     * Set in epoch seconds by actionPause and read by actionUnPause to work out how long the pause
     * lasted.
     */
    private long actual_timeshift_date = System.currentTimeMillis() / 1000; //timeshift from last pause or live to actual time
    //Navigation
    private int position;
    //Progressbar
    private float duration = 0;
    /**
     * These four are written by refreshVariables and by both tasks' onPostExecute, then passed to
     * rewindTimeCounterToast by the key handlers and the hold loop.
     */
    private float played = 0;
    private float duration_all = 0;
    private float played_all = 0;
    //Counter
    private int COUNTER_REWIND_COUNT = 0;
    private final int COUNTER_REWIND_DELAY = 100; //milliseconds
    /**
     * The hold loop runs every 100 ms and passes a 10 s step for its first 60 ticks (about 6 s),
     * then a 60 s step.
     */
    private final int COUNTER_REWIND_CONSTANT = 10; //seconds
    private final int COUNTER_FASTER_CONSTANT = 60; //seconds
    //Dialogs
    private ProgressDialog ringProgressDialog;
    //Button view
    private boolean isVisible;
    //Video size
    private int mVideoWidth;
    /**
     * Taken from the player in onPrepared and from later size-change reports, then passed to
     * changeVideoSize.
     */
    private int mVideoHeight;
    //OnKeyDown
    private boolean IS_KEY_DOWN = false;
    //EventBus
    private final boolean IS_LIVE = true;
    //Loader
    private final int GET_TASK_EPG_DELAY = 30000; //milliseconds
    //ButterKnife
    @BindView(R.id.minus5min)
    Button minus5min;
    /**
     * These button fields are filled by ButterKnife.bind in onCreate; hideControls and
     * showControls switch all ten of them together.
     */
    @BindView(R.id.minus1min)
    Button minus1min;
    @BindView(R.id.plus5min)
    Button plus5min;
    @BindView(R.id.plus1min)
    Button plus1min;
    @BindView(R.id.prev)
    Button prev;
    @BindView(R.id.next)
    Button next;
    @BindView(R.id.info)
    Button info;
    @BindView(R.id.info_short)
    Button info_short;
    @BindView(R.id.pause_info)
    ImageView pause_info;
    @BindView(R.id.playtogglebutton)
    ToggleButton playtogglebutton;
    @BindView(R.id.resizetogglebutton)
    ToggleButton resizetogglebutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity always runs in landscape, whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //Initialize Sentry
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The Sentry DSN is read from default shared preferences and falls back to a string
        // resource when none is saved.
        String sentry_string = sharedPref.getString(getString(R.string.saved_sentry_string), getString(R.string.default_sentry_string));
        Sentry.init(getApplicationContext(), sentry_string);
        //Full Window
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getActionBar() returns null under a theme with no action bar, so this call needs a theme
        // that has one.
        getActionBar().hide();
        // Only the navigation bar is hidden; the flag is set once here and is not set again after
        // the system clears it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //Prepare for Audio
        myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Seeds the saved level so that an un-mute on an old device before any mute restores the
        // starting volume.
        audio_level = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Must run before ButterKnife.bind and findViewById below, since both look up views in
        // this layout.
        setContentView(R.layout.activity_play_channel);
        //Prepare Dialogs
        ringProgressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.setTitle(R.string.dialog_please_wait);
        ringProgressDialog.setMessage(getString(R.string.dialog_show_starting));
        // The dialog stays up until onPrepared or onError dismisses it; because it is cancelable,
        // the user can also close it with BACK.
        ringProgressDialog.show();
        //Button-binder
        ButterKnife.bind(this);
        //Event-binder
        EventBus.getDefault().register(this);
        //Get extras
        Bundle extras = getIntent().getExtras();
        // All values come from the starting intent's extras. The zapping intents built here omit
        // time_offset and from_beginning, so in the next instance these read as 0 and false and it
        // starts live.
        this.channel = extras.getParcelable("channelModel");
        this.session = extras.getString("session");
        this.epg_model = extras.getParcelable("epgModel");
        this.channelListFragment = extras.getParcelableArrayList("channelListFragment");
        this.position = extras.getInt("position");
        // Seconds between the EPG clock and the device clock; it is subtracted from device time
        // whenever a program start is compared with now.
        this.time_offset = extras.getLong("time_offset");

        // When set, playback starts at the beginning of the channel's current program instead of
        // live.
        boolean from_beginning = extras.getBoolean("from_beginning");
        if (from_beginning) {
            //Play with time offset
            try {
                // Example: program start 1,000,000 s (the ms timestamp divided by 1000), device
                // time 1,000,600 s, time_offset 0 gives -600, so the URI ends with "&offset=-600".
                // If reading the start throws, actual_timeshift stays 0 and the catch switches to
                // the live URI.
                this.actual_timeshift = ((channel.getEpg_Model_Now().getTimeTimestamp_Start() / 1000) - ((System.currentTimeMillis() / 1000) - this.time_offset));
                this.live_uri = channel.getCh_Chunked_Live_Uri() + "&offset=" + this.actual_timeshift;
            } catch (Exception e) {
                e.printStackTrace();
                this.live_uri = channel.getCh_Live_Uri();
            }
        } else {
            this.live_uri = channel.getCh_Live_Uri();
        }

        //Set Video content View
        contentView = (MyVideoView) findViewById(R.id.videoviewer);
        // With showToast true and forceRefresh true this always starts a GetTaskEpg download,
        // whose result shows the full info toast once it arrives.
        refreshVariables(IS_LIVE, true, false);
        Display display = getWindowManager().getDefaultDisplay();
        Point screen_dimensions = new Point();
        display.getSize(screen_dimensions);
        // Passes the display size in pixels to the video view before any video size is known.
        contentView.setScreenDimensions(screen_dimensions.x, screen_dimensions.y);
        // Preparing happens asynchronously, so the listeners set just below are in place when
        // onPrepared or onError is called.
        contentView.setVideoURI(Uri.parse(live_uri));
        contentView.requestFocus();
        contentView.setKeepScreenOn(true);
        contentView.setOnErrorListener(this);
        contentView.setOnPreparedListener(this);

        // Both overlays get the application context plus this activity.
        rewindTimeCounterToast = new RewindTimeCounterToast(getApplicationContext(), this);
        infoPauseToast = new InfoPauseToast(getApplicationContext(), this);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Created on each onStart; onDestroy removes only the runnable stored in this field.
        getEpgRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs without a toast and without forcing, so a download starts only near the
                // start or end of the program or when no program is known.
                refreshVariables(!IS_LIVE, false, false);
                // Reposts itself every 30 s, so polling continues until onDestroy removes it.
                handlerGetEpg.postDelayed(this, GET_TASK_EPG_DELAY);
            }
        };

        // The first poll runs right away instead of after 30 s.
        handlerGetEpg.post(getEpgRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this activity after it was stopped closes it instead of resuming; onStop
        // has already stopped the stream.
        finish();
    }

    @Override
    public void onDestroy() {
        // Clean-up order: bus first, then the dialog, the hold loop, the poller and any toast. The
        // try covers the null toast_timer and toast when no info toast was ever shown; because the
        // poller removal comes before them, it always runs.
        super.onDestroy();
        //S Event-service
        EventBus.getDefault().unregister(this);
        //E Event-service
        ringProgressDialog.dismiss();
        // removeCallbacks with a null runnable (no seek key ever held) does nothing.
        handlerUpdateText.removeCallbacks(updateTextRunnable);
        try {
            handlerGetEpg.removeCallbacks(getEpgRunnable);
            toast_timer.cancel();
            toast.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //EventBus
    public void onEventMainThread(RewindTimeEvent event) {
        // Refreshes the progress fields with isLoop true, which never starts a download. Then it
        // picks one of four cases: counter end while live does nothing; counter end while shifted
        // returns to the live URI; counter begin and any other event add the event offset to
        // actual_timeshift and reload the chunked stream. Example: timeshift -120 and offset -30
        // give -150 and "&offset=-150".
        refreshVariables(!IS_LIVE, false, true);
        if (actual_timeshift == 0 && event.isRewind_counter_end()) {
            //Vysilame zivy, nic se nestane
        } else if (actual_timeshift != 0 && event.isRewind_counter_end()) {
            //Vypíná se rewind
            actual_timeshift = 0;
            // stopMedia acts only while playing; if paused, the player was already stopped and
            // setVideoURI replaces the stream.
            stopMedia();
            ringProgressDialog.show();
            live_uri = channel.getCh_Live_Uri();
            contentView.setVideoURI(Uri.parse(live_uri));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
        } else if (event.isRewind_counter_begin()) {
            //Zacina rewind
            actual_timeshift = actual_timeshift + event.getRewind_counter_offset();
            stopMedia();
            ringProgressDialog.show();
            live_uri = channel.getCh_Chunked_Live_Uri() + "&offset=" + actual_timeshift;
            contentView.setVideoURI(Uri.parse(live_uri));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
        } else {
            //Stisknuta sipka
            actual_timeshift = actual_timeshift + event.getRewind_counter_offset();
            stopMedia();
            ringProgressDialog.show();
            live_uri = channel.getCh_Chunked_Live_Uri() + "&offset=" + actual_timeshift;
            contentView.setVideoURI(Uri.parse(live_uri));
            contentView.requestFocus();
            contentView.setKeepScreenOn(true);
            contentView.setOnErrorListener(this);
            contentView.setOnPreparedListener(this);
        }
        // Recomputes played_all with the new timeshift so the overlay's next reading matches the
        // new position.
        refreshVariables(!IS_LIVE, false, true);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // Called only for keys that onKeyDown marked with startTracking, which happens just for
        // LEFT and RIGHT on channels with history.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:

                //S rewind

                if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena
                    if (this.isPlaying) {
                        // Reset so each new hold starts with the slow 10 s step.
                        COUNTER_REWIND_COUNT = 0;
                        // Replaces the stored runnable; onKeyUp removes whichever runnable is
                        // stored at that moment, which stops the loop.
                        updateTextRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // isLoop true keeps the 100 ms loop from starting EPG downloads
                                // while still updating played and played_all.
                                refreshVariables(!IS_LIVE, false, true);
                                COUNTER_REWIND_COUNT++;
                                // The step is negated for LEFT: -10 for ticks 1 to 60, then -60
                                // from tick 61.
                                rewindTimeCounterToast.setParams(
                                        actual_timeshift,
                                        ((COUNTER_REWIND_COUNT <= 60) ? COUNTER_REWIND_CONSTANT : COUNTER_FASTER_CONSTANT) * -1,
                                        duration,
                                        played,
                                        duration_all,
                                        played_all,
                                        epg_model.getTimeFormatted_Start(),
                                        epg_model.getTimeFormatted_End(),
                                        true);
                                // Reschedules itself every 100 ms until onKeyUp removes it.
                                handlerUpdateText.postDelayed(this, COUNTER_REWIND_DELAY);
                            }
                        };
                        // The first tick runs at once, so the overlay updates as soon as the long
                        // press is recognised.
                        handlerUpdateText.post(updateTextRunnable);
                    }

                } else { //Historie neni povolena
                    showUnsupportedActionDialog();
                }
                //E rewind
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                //S rewind

                if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena

                    if (this.isPlaying) {
                        COUNTER_REWIND_COUNT = 0;
                        updateTextRunnable = new Runnable() {
                            public void run() {

                                refreshVariables(!IS_LIVE, false, true);

                                COUNTER_REWIND_COUNT++;
                                // Same loop as LEFT with positive steps: +10 for ticks 1 to 60,
                                // then +60.
                                rewindTimeCounterToast.setParams(
                                        actual_timeshift,
                                        ((COUNTER_REWIND_COUNT <= 60) ? COUNTER_REWIND_CONSTANT : COUNTER_FASTER_CONSTANT),
                                        duration,
                                        played,
                                        duration_all,
                                        played_all,
                                        epg_model.getTimeFormatted_Start(),
                                        epg_model.getTimeFormatted_End(),
                                        true);
                                handlerUpdateText.postDelayed(this, COUNTER_REWIND_DELAY);
                            }
                        };
                        handlerUpdateText.post(updateTextRunnable);
                    }

                } else { //Historie neni povolena
                    showUnsupportedActionDialog();
                }
                //E rewind
                break;
            default:
                break;
        }
        // Activity's default long-press handler returns false, so the framework still treats the
        // long press as unhandled.
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // super.onKeyDown runs first and its result is ignored, so the default handling, such as
        // tracking BACK for its key-up, still happens, while this method always returns true.
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            // DOWN zaps forward and wraps. Example with 5 channels: position 4 fails 4+1<5, so
            // index 0 is opened.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The next channel gets this channel list and session, plus its own stored current
                // program as epgModel.
                if (position + 1 < channelListFragment.size()) {
                    try {
                        // Cancels the info toast so it does not stay over the new activity; when
                        // none was shown, the null dereference is caught.
                        toast_timer.cancel();
                        toast.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every zap opens a new instance and finishes this one, so only one player
                    // activity remains. Request code 110 is passed, but this instance is gone when
                    // a result could come back.
                    Intent intent = new Intent(getApplicationContext(), Play_Channel.class);
                    intent.putExtra("channelModel", channelListFragment.get(position + 1));
                    // The new instance's epgModel is the program stored in the list entry, which
                    // may be older than data this activity downloaded.
                    intent.putExtra("epgModel", channelListFragment.get(position + 1).getEpg_Model_Now());
                    intent.putExtra("session", this.session);
                    intent.putExtra("channelListFragment", channelListFragment);
                    intent.putExtra("position", position + 1);
                    startActivityForResult(intent, 110);
                    finish();
                } else {
                    try {
                        toast_timer.cancel();
                        toast.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getApplicationContext(), Play_Channel.class);
                    intent.putExtra("channelModel", channelListFragment.get(0));
                    intent.putExtra("epgModel", channelListFragment.get(0).getEpg_Model_Now());
                    intent.putExtra("session", this.session);
                    intent.putExtra("channelListFragment", channelListFragment);
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, 110);
                    finish();
                }
                break;
            // UP zaps backward and wraps from index 0 to the last channel.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (position > 0) {
                    try {
                        toast_timer.cancel();
                        toast.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getApplicationContext(), Play_Channel.class);
                    intent.putExtra("channelModel", channelListFragment.get(position - 1));
                    intent.putExtra("epgModel", channelListFragment.get(position - 1).getEpg_Model_Now());
                    intent.putExtra("session", this.session);
                    intent.putExtra("channelListFragment", channelListFragment);
                    intent.putExtra("position", position - 1);
                    startActivityForResult(intent, 110);
                    finish();
                } else {
                    try {
                        toast_timer.cancel();
                        toast.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Wraps to size()-1. This branch and the DOWN wrap both call get() on the
                    // list, so an empty list would throw.
                    Intent intent = new Intent(getApplicationContext(), Play_Channel.class);
                    intent.putExtra("channelModel", channelListFragment.get(channelListFragment.size() - 1));
                    intent.putExtra("epgModel", channelListFragment.get(channelListFragment.size() - 1).getEpg_Model_Now());
                    intent.putExtra("session", this.session);
                    intent.putExtra("channelListFragment", channelListFragment);
                    intent.putExtra("position", channelListFragment.size() - 1);
                    startActivityForResult(intent, 110);
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:

                //S rewind

                if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena
                    // startTracking is what makes a held key reach onKeyLongPress; without it the
                    // hold loop never starts.
                    event.startTracking();
                    refreshVariables(!IS_LIVE, false, true);
                    // IS_KEY_DOWN stays true from the first onKeyDown until onKeyUp, so
                    // auto-repeat key-downs do not re-post the single -15 s step.
                    if (this.isPlaying && !IS_KEY_DOWN) {
                        rewindTimeCounterToast.setParams(actual_timeshift, -15, duration, played, duration_all, played_all, epg_model.getTimeFormatted_Start(), epg_model.getTimeFormatted_End(), true);
                    }
                } else { //Historie neni povolena
                    showUnsupportedActionDialog();
                }
                //E rewind
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                //S rewind

                if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena
                    // Unlike LEFT, the progress refresh here happens only when the overlay is
                    // actually updated.
                    event.startTracking();
                    if (this.isPlaying && !IS_KEY_DOWN) {
                        refreshVariables(!IS_LIVE, false, true);
                        rewindTimeCounterToast.setParams(
                                actual_timeshift,
                                15,
                                duration,
                                played,
                                duration_all,
                                played_all,
                                epg_model.getTimeFormatted_Start(),
                                epg_model.getTimeFormatted_End(),
                                true);
                    }
                } else { //Historie neni povolena
                    showUnsupportedActionDialog();
                }
                //E rewind
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // adjustVolume changes the stream the system picks as current and shows the system
                // volume UI.
                myAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                myAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            // F1 and the red key both toggle the aspect ratio; see switchAspectRatio.
            case KeyEvent.KEYCODE_F1:
                switchAspectRatio();
                break;
            case KeyEvent.KEYCODE_PROG_RED:
                switchAspectRatio();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                //S PLAY PAUSE

                if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena
                    // Toggles between pause and resume, based on whether the player is running.
                    if (this.isPlaying) {
                        //Pause
                        actionPause();
                    } else {
                        //Play
                        actionUnPause();
                    }
                } else { //Historie neni povolena
                    showUnsupportedActionDialog();
                }
                //E PLAY PAUSE

                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                try {
                    // From API 23 the system mute toggle is used. Older devices save the current
                    // level and set the volume to the minimum, and a later press while at zero
                    // restores the saved level. Example: volume 7 is saved, the stream drops to 0,
                    // the next press sets 7 again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        myAudioManager.adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_SHOW_UI);
                    } else {
                        // A stream already at zero (muted outside this code) is treated as muted,
                        // and pressing restores audio_level.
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
            default:
                break;
        }
        // Set for every key, including zap and volume keys, and cleared only in onKeyUp.
        IS_KEY_DOWN = true;
        // Returning true marks every key as handled here.
        return true;
    }

    private void actionUnPause() {
        // Extends the timeshift by the time spent paused, only after a pause (pause_info shown).
        // Example: paused at 1000 s, resumed at 1030 s, timeshift -60 gives 1000 - 1030 - 60 = -90.
        if (pause_info.getVisibility() == View.VISIBLE) {
            actual_timeshift = (actual_timeshift_date - (System.currentTimeMillis() / 1000)) + actual_timeshift;
        }
        // The pause marker is hidden before reloading, so a later resume does not add the pause
        // duration a second time.
        pause_info.setVisibility(View.GONE);
        ringProgressDialog.show();

        // Even at a timeshift of 0 this reloads the chunked URI with "&offset=0", not the plain
        // live URI.
        live_uri = channel.getCh_Chunked_Live_Uri() + "&offset=" + actual_timeshift;
        contentView.setVideoURI(Uri.parse(live_uri));
        contentView.requestFocus();
        contentView.setKeepScreenOn(true);
        contentView.setOnErrorListener(this);
        contentView.setOnPreparedListener(this);

    }

    private void actionPause() {
        // Epoch seconds at pause time, used by actionUnPause to extend the timeshift by the length
        // of the pause.
        actual_timeshift_date = (System.currentTimeMillis() / 1000);
        // The stream is released instead of paused, so resuming always reloads from the URI.
        stopMedia();
        // The visible pause_info image serves as the marker that actionUnPause checks.
        pause_info.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release ends a running hold loop, not only LEFT or RIGHT.
        handlerUpdateText.removeCallbacks(updateTextRunnable);
        switch (keyCode) {
            case KeyEvent.KEYCODE_INFO:
                if (isPlaying) {
                    // Forces a full EPG download with a toast; ignored while paused.
                    refreshVariables(IS_LIVE, true, false);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // After a LEFT or RIGHT release the progress fields are refreshed once more,
                // without starting a download.
                refreshVariables(!IS_LIVE, false, true);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                refreshVariables(!IS_LIVE, false, true);
                break;
            // While playing, the first press shows the info overlay and a second press while it is
            // still shown pauses. While not playing, the press resumes, if history is allowed.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (isPlaying) {
                    // A short-info download starts on every press while playing, including the
                    // press that pauses.
                    new GetTaskShortInfo(session, IS_LIVE).execute();
                    if (!infoPauseToast.isToastShown()) {
                        infoPauseToast.show();
                    } else {
                        if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena
                            actionPause();
                            isVisible = true;
                        } else {
                            showUnsupportedActionDialog();
                        }
                    }
                } else {

                    // Not playing covers both a user pause and a stream that has not yet been
                    // prepared; both paths call actionUnPause.
                    if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena
                        actionUnPause();
                        isVisible = false;
                    } else { //Historie neni povolena
                        showUnsupportedActionDialog();
                    }
                }
                break;
            default:
                break;
        }
        // Clears the flag so the next LEFT or RIGHT press posts its single 15 s step again.
        IS_KEY_DOWN = false;
        return super.onKeyUp(keyCode, event);
    }

    @OnClick(R.id.prev)
    public void prev()
    {
        // The on-screen twin of the UP key: the previous channel, wrapping from index 0 to the
        // last one.
        if (position > 0) {
            try {
                toast_timer.cancel();
                toast.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent intent = new Intent(getApplicationContext(), Play_Channel.class);
            intent.putExtra("channelModel", channelListFragment.get(position - 1));
            intent.putExtra("epgModel", channelListFragment.get(position - 1).getEpg_Model_Now());
            intent.putExtra("session", this.session);
            intent.putExtra("channelListFragment", channelListFragment);
            intent.putExtra("position", position - 1);
            startActivityForResult(intent, 110);
            finish();
        } else {
            try {
                toast_timer.cancel();
                toast.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getApplicationContext(), Play_Channel.class);
            intent.putExtra("channelModel", channelListFragment.get(channelListFragment.size() - 1));
            intent.putExtra("epgModel", channelListFragment.get(channelListFragment.size() - 1).getEpg_Model_Now());
            intent.putExtra("session", this.session);
            intent.putExtra("channelListFragment", channelListFragment);
            intent.putExtra("position", channelListFragment.size() - 1);
            startActivityForResult(intent, 110);
            finish();
        }
        // Set on the instance that is already finishing; the new activity starts with its own
        // default.
        isVisible = true;
    }

    @OnClick(R.id.next)
    public void next()
    {
        // The on-screen twin of the DOWN key: the next channel, wrapping from the last one to
        // index 0.
        if (position + 1 < channelListFragment.size()) {
            try {
                toast_timer.cancel();
                toast.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getApplicationContext(), Play_Channel.class);
            intent.putExtra("channelModel", channelListFragment.get(position + 1));
            intent.putExtra("epgModel", channelListFragment.get(position + 1).getEpg_Model_Now());
            intent.putExtra("session", this.session);
            intent.putExtra("channelListFragment", channelListFragment);
            intent.putExtra("position", position + 1);
            startActivityForResult(intent, 110);
            finish();
        } else {
            try {
                toast_timer.cancel();
                toast.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getApplicationContext(), Play_Channel.class);
            intent.putExtra("channelModel", channelListFragment.get(0));
            intent.putExtra("epgModel", channelListFragment.get(0).getEpg_Model_Now());
            intent.putExtra("session", this.session);
            intent.putExtra("channelListFragment", channelListFragment);
            intent.putExtra("position", 0);
            startActivityForResult(intent, 110);
            finish();
        }
        isVisible = true;
    }

    @OnClick(R.id.info)
    public void info()
    {
        // Works only while playing; the buttons are hidden before the download so the toast is not
        // covered.
        if (isPlaying) {
            hideControls();
            // This task and the forced refresh on the next line both start a GetTaskEpg with a
            // toast, so two downloads run. A full toast appears only while none is shown yet
            // (toast_is_shown false).
            new GetTaskEpg(session, IS_LIVE).execute();

            refreshVariables(IS_LIVE, true, false);

            isVisible = false;
        }
    }

    @OnClick(R.id.info_short)
    public void info_short()
    {
        // Starts only the short now/next download, whose onPostExecute shows the short toast.
        if (isPlaying) {
            hideControls();
            new GetTaskShortInfo(session, IS_LIVE).execute();
            isVisible = false;
        }
    }

    @OnClick(R.id.minus5min)
    public void setMinus5min()
    {
        // Moves 5 minutes back but refuses to go past the start of the current program. The limit
        // is the program start as an offset from the EPG clock's now.
        if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena
            if (isPlaying) {
                // Example: program start 1000 s, device time 1400 s, time_offset 0 gives a limit
                // of -400. A timeshift of -200 would become -500, which is at or below -400, so it
                // is refused; a timeshift of -50 becomes -350 and is allowed.
                if (actual_timeshift - 300 <= (channel.getEpg_Model_Now().getTimeTimestamp_Start() / 1000) - ((System.currentTimeMillis() / 1000) - time_offset)) {
                    try {
                        // Any info toast is cancelled so the message toast is visible. The empty
                        // catch covers toast still being null.
                        toast.cancel();
                    } catch (Exception e) {

                    }
                    Toast.makeText(this, "Nelze převinout, dosažen začátek přehrávání", Toast.LENGTH_LONG).show();
                } else {
                    actual_timeshift = actual_timeshift - 300;
                    stopMedia();
                    ringProgressDialog.show();
                    live_uri = channel.getCh_Chunked_Live_Uri() + "&offset=" + actual_timeshift;
                    contentView.setVideoURI(Uri.parse(live_uri));
                    contentView.requestFocus();
                    contentView.setKeepScreenOn(true);
                    contentView.setOnErrorListener(this);
                    contentView.setOnPreparedListener(this);
                }
                // The short info is requested after both outcomes, refused or applied.
                new GetTaskShortInfo(session, IS_LIVE).execute();
            }
        } else { //Historie neni povolena
            showUnsupportedActionDialog();
        }
    }

    @OnClick(R.id.minus1min)
    public void setMinus1min()
    {
        if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena

            if (this.isPlaying) {

                // Same limit as the 5-minute step with 60 s. Example: limit -400 and timeshift
                // -360 give -420, which is refused.
                if (actual_timeshift - 60 <= (channel.getEpg_Model_Now().getTimeTimestamp_Start() / 1000) - ((System.currentTimeMillis() / 1000) - time_offset)) {
                    try {
                        toast.cancel();
                    } catch (Exception e) {

                    }
                    Toast.makeText(this, "Nelze převinout, dosažen začátek přehrávání", Toast.LENGTH_LONG).show();
                } else {
                    actual_timeshift = actual_timeshift - 60;
                    stopMedia();
                    ringProgressDialog.show();
                    live_uri = channel.getCh_Chunked_Live_Uri() + "&offset=" + actual_timeshift;
                    contentView.setVideoURI(Uri.parse(live_uri));
                    contentView.requestFocus();
                    contentView.setKeepScreenOn(true);
                    contentView.setOnErrorListener(this);
                    contentView.setOnPreparedListener(this);
                }
                new GetTaskShortInfo(session, IS_LIVE).execute();

            }
        } else { //Historie neni povolena
            showUnsupportedActionDialog();
        }
    }

    @OnClick(R.id.plus5min)
    public void setPlus5min()
    {
        if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena

            if (this.isPlaying) {

                // At 0 the stream is already live, so moving forward is refused.
                if (actual_timeshift == 0) {
                    try {
                        toast.cancel();
                    } catch (Exception e) {

                    }
                    Toast.makeText(this, "Nelze převinout, jste v živém vysílání", Toast.LENGTH_LONG).show();
                } else if (actual_timeshift + 300 >= -10) {
                    try {
                        toast.cancel();
                    } catch (Exception e) {

                    }
                    Toast.makeText(this, "Spouštím živé vysílání", Toast.LENGTH_LONG).show();
                    // Resetting to 0 keeps later plus presses on the "already live" branch.
                    actual_timeshift = 0;
                    stopMedia();
                    ringProgressDialog.show();
                    // Live uses the plain URI, not the chunked one with "&offset=0".
                    live_uri = channel.getCh_Live_Uri();
                    contentView.setVideoURI(Uri.parse(live_uri));
                    contentView.requestFocus();
                    contentView.setKeepScreenOn(true);
                    contentView.setOnErrorListener(this);
                    contentView.setOnPreparedListener(this);
                } else {
                    actual_timeshift = actual_timeshift + 300;
                    stopMedia();
                    ringProgressDialog.show();
                    live_uri = channel.getCh_Chunked_Live_Uri() + "&offset=" + actual_timeshift;
                    contentView.setVideoURI(Uri.parse(live_uri));
                    contentView.requestFocus();
                    contentView.setKeepScreenOn(true);
                    contentView.setOnErrorListener(this);
                    contentView.setOnPreparedListener(this);
                }
                new GetTaskShortInfo(session, IS_LIVE).execute();

            }
        } else { //Historie neni povolena
            showUnsupportedActionDialog();
        }
    }

    @OnClick(R.id.plus1min)
    public void setPlus1min()
    {
        if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena
            if (this.isPlaying) {
                // Same rules with a 60 s step. Example: -50+60=10 goes live; -80+60=-20 stays
                // shifted.
                if (actual_timeshift == 0) {
                    try {
                        toast.cancel();
                    } catch (Exception e) {

                    }
                    Toast.makeText(this, "Nelze převinout, jste v živém vysílání", Toast.LENGTH_LONG).show();
                } else if (actual_timeshift + 60 >= -10) {
                    try {
                        toast.cancel();
                    } catch (Exception e) {

                    }
                    Toast.makeText(this, "Spouštím živé vysílání", Toast.LENGTH_LONG).show();
                    actual_timeshift = 0;
                    stopMedia();
                    ringProgressDialog.show();
                    live_uri = channel.getCh_Live_Uri();
                    contentView.setVideoURI(Uri.parse(live_uri));
                    contentView.requestFocus();
                    contentView.setKeepScreenOn(true);
                    contentView.setOnErrorListener(this);
                    contentView.setOnPreparedListener(this);
                } else {
                    actual_timeshift = actual_timeshift + 60;
                    stopMedia();
                    ringProgressDialog.show();
                    live_uri = channel.getCh_Chunked_Live_Uri() + "&offset=" + actual_timeshift;
                    contentView.setVideoURI(Uri.parse(live_uri));
                    contentView.requestFocus();
                    contentView.setKeepScreenOn(true);
                    contentView.setOnErrorListener(this);
                    contentView.setOnPreparedListener(this);
                }
                new GetTaskShortInfo(session, IS_LIVE).execute();
            }
        } else { //Historie neni povolena
            showUnsupportedActionDialog();
        }
    }

    @OnCheckedChanged(R.id.resizetogglebutton)
    public void resize(boolean isChecked)
    {
        // Both branches do the same thing, so each toggle flips the aspect ratio whatever the
        // checked state.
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

    @OnCheckedChanged(R.id.playtogglebutton)
    public void playpause(boolean isChecked)
    {

		/* Control for button 'Pause' */

        if (this.channel.getCh_Allowed_History() == 1) { //Historie je povolena
            // Checked pauses and leaves the controls shown; unchecked hides them and resumes. The
            // toggle's state is not synced with pause or resume done from the remote.
            if (isChecked) {
                actionPause();
                isVisible = true;
            } else {
                hideControls();
                actionUnPause();
                isVisible = false;
            }
        } else { //Historie neni povolena
            showUnsupportedActionDialog();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Dismisses the dialog so a failed load does not leave the spinner up; returning false
        // reports the error as not handled.
        ringProgressDialog.dismiss();
        // isPlaying is not changed here, so after a failed load the play/pause keys take the
        // resume path.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ringProgressDialog.dismiss();
        // The first size reported by the prepared player; it may be 0 until the stream reports
        // one.
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();

        // Later size changes restart playback with the new size. Reports with a zero width or
        // height are ignored, so the view is never sized to zero.
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Example: a change to 1280x720 stores both values and calls playMedia(true),
                // which resizes and calls start again.
                if ((height != 0) && (width != 0)) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    playMedia(true);
                }
            }
        });
        // On the first prepare of a load isPlaying is false, because stopMedia or a fresh start
        // left it that way, so playback starts here.
        if (!isPlaying) {
            playMedia(true);
        }
    }


    public void playMedia(boolean isplay) {
        if (isplay) {
            // Resizes before starting so the first frame has the new layout, then hides the
            // buttons and marks playback as running.
            contentView.changeVideoSize(mVideoWidth, mVideoHeight, true);
            contentView.start();
            hideControls();
            isPlaying = true;
        } else {
            // Pausing keeps the stream loaded, unlike stopMedia, which releases it.
            contentView.pause();
            isPlaying = false;
        }
    }

    public void stopMedia() {
        // Acts only while playing, so a stop on an already stopped player is skipped.
        if (contentView != null && isPlaying) {
            contentView.stopPlayback();
            isPlaying = false;
        }
    }

    @Override
    protected void onStop() {
        // Releases the stream whenever the activity leaves the screen; onRestart then finishes
        // instead of reloading.
        if (contentView != null)
            contentView.stopPlayback();
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each tap toggles the buttons, based on isVisible; only ACTION_DOWN counts, so a move or
        // release does not toggle them again.
        if (this.isVisible && event.getAction() == MotionEvent.ACTION_DOWN) {
            hideControls();
            this.isVisible = false;
        } else if (!this.isVisible && event.getAction() == MotionEvent.ACTION_DOWN) {
            showControls();
            this.isVisible = true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Buttons become visible whenever the activity is paused.
        showControls();
    }

    private void showToast(String channel_name, String logo) {

        LayoutInflater inflater = getLayoutInflater();
        // Inflates the full info layout; it is filled below and shown only when no other info
        // toast is active.
        View layout = inflater.inflate(R.layout.channel_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        // Picasso loads the logo in the background into the image view inside the toast layout.
        Picasso.with(layout.getContext()).load(logo).into(image);

        TextView toast_channel_name = (TextView) layout.findViewById(R.id.channel_name);
        TextView toast_program_name = (TextView) layout.findViewById(R.id.program_name);
        TextView toast_description = (TextView) layout.findViewById(R.id.description);
        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        TextView toast_program_start = (TextView) layout.findViewById(R.id.program_start);
        TextView toast_program_end = (TextView) layout.findViewById(R.id.program_end);

        try
        {
            // The secondary bar shows the live point within the program, and the primary bar shows
            // the watched point including the timeshift. Example: a 3,600,000 ms program with
            // 1,800,000 ms elapsed gives 50; with timeshift -900 s, (1800-900)/3600 gives 25.
            refreshProgressbar(
                    progressBar,
                    (epg_model.getTimeTimestamp_End() - epg_model.getTimeTimestamp_Start()),
                    (convertTimeZone(System.currentTimeMillis()) - epg_model.getTimeTimestamp_Start()),
                    (epg_model.getTimeTimestamp_End() - epg_model.getTimeTimestamp_Start()) / 1000,
                    ((convertTimeZone(System.currentTimeMillis()) - epg_model.getTimeTimestamp_Start()) / 1000) + this.actual_timeshift);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Long descriptions are cut after four lines with an ellipsis.
        toast_description.setMaxLines(4);
        toast_description.setEllipsize(TextUtils.TruncateAt.END);

        toast_channel_name.setText(channel_name);
        try {
            toast_program_name.setText("Název pořadu: " + epg_model.getProgram_Name());
            toast_description.setText("Popis pořadu: " + epg_model.getProgram_Info());
            toast_program_start.setText(epg_model.getTimeFormatted_Start());
            toast_program_end.setText(epg_model.getTimeFormatted_End());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While an info toast is active, the new layout is built but dropped; the toast on screen
        // keeps its content.
        if (!this.toast_is_shown) {
            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

            // A SHORT toast is re-shown every 500 ms for 5 s so it stays up about that long, then
            // it is cancelled and the flag cleared.
            toast_timer = new CountDownTimer(5000, 500) {
                public void onTick(long millisUntilFinished) {
                    toast.show();
                    toast_is_shown = true;
                }

                public void onFinish() {
                    toast.cancel();
                    toast_is_shown = false;
                }
            }.start();
        }
    }

    private void showToastShort(String logo, Channel_Model channel_model) {
        LayoutInflater inflater = getLayoutInflater();
        // Fills the short layout with now and next programs from the downloaded channel model, not
        // from the activity's channel.
        View layout = inflater.inflate(R.layout.channel_toast_short,(ViewGroup) findViewById(R.id.toast_layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        TextView datum_cas = (TextView) layout.findViewById(R.id.datum_cas);
        Picasso.with(layout.getContext()).load(logo).into(image);

        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

        TextView toast_current_program_name = (TextView) layout.findViewById(R.id.current_program_name);
        TextView toast_current_program_start = (TextView) layout.findViewById(R.id.current_program_start);
        TextView toast_current_program_end = (TextView) layout.findViewById(R.id.current_program_end);

        TextView toast_next_program_name = (TextView) layout.findViewById(R.id.next_program_name);
        TextView toast_next_program_start = (TextView) layout.findViewById(R.id.next_program_start);
        TextView toast_next_program_end = (TextView) layout.findViewById(R.id.next_program_end);

        // Shows the device's local date and time, without the Prague conversion used for progress.
        datum_cas.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(System.currentTimeMillis())));

        try {
            // Progress uses the activity's epg_model. GetTaskShortInfo calls this before it
            // replaces that model, so the bar reflects the previously known program.
            refreshProgressbar(
                    progressBar,
                    (epg_model.getTimeTimestamp_End() - epg_model.getTimeTimestamp_Start()),
                    (convertTimeZone(System.currentTimeMillis()) - epg_model.getTimeTimestamp_Start()),
                    (epg_model.getTimeTimestamp_End() - epg_model.getTimeTimestamp_Start()) / 1000,
                    ((convertTimeZone(System.currentTimeMillis()) - epg_model.getTimeTimestamp_Start()) / 1000) + this.actual_timeshift);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the current program is missing, the first line throws and no text is set; if only
            // the next one is missing, the current fields are set and the next ones are left as
            // inflated.
            toast_current_program_name.setText(channel_model.getEpg_Model_Now().getProgram_Name());
            toast_current_program_start.setText(channel_model.getEpg_Model_Now().getTimeFormatted_Start());
            toast_current_program_end.setText(channel_model.getEpg_Model_Now().getTimeFormatted_End());

            toast_next_program_name.setText(channel_model.getEpg_Model_Next().getProgram_Name());
            toast_next_program_start.setText(channel_model.getEpg_Model_Next().getTimeFormatted_Start());
            toast_next_program_end.setText(channel_model.getEpg_Model_Next().getTimeFormatted_End());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same gate and 5 s re-show timer as the full toast, sharing toast and toast_is_shown with
        // it.
        if (!this.toast_is_shown) {
            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

            toast_timer = new CountDownTimer(5000, 500) {
                public void onTick(long millisUntilFinished) {
                    toast.show();
                    toast_is_shown = true;
                }

                public void onFinish() {
                    toast.cancel();
                    toast_is_shown = false;
                }
            }.start();
        }
    }

    public long convertTimeZone(long timestamp) {
        //TimeZone
        TimeZone fromTZ = TimeZone.getDefault();
        // The result is compared with EPG start and end timestamps, so those values are read as
        // Prague wall-clock time in milliseconds.
        TimeZone toTZ = TimeZone.getTimeZone("Europe/Prague");

        Date date = new Date(timestamp);
        // Each zone's offset is its raw offset plus its DST saving when that date falls in its
        // daylight time.
        long fromTZDst =  (fromTZ.inDaylightTime(date) ? fromTZ.getDSTSavings() : 0);
        long fromTZOffset = (fromTZ.getRawOffset() + fromTZDst);
        long toTZDst =  (toTZ.inDaylightTime(date) ? toTZ.getDSTSavings() : 0);
        long toTZOffset = (toTZ.getRawOffset() + toTZDst);

        // Example: device on UTC in summer, Prague offset 3,600,000 plus 3,600,000 DST, device
        // offset 0, so 7,200,000 ms are added; on a device already set to Prague the input comes
        // back unchanged.
        return date.getTime() + (toTZOffset - fromTZOffset);
    }

    private void hideControls() {
        // pause_info is not part of this set, so the pause marker stays visible while the buttons
        // are hidden.
        this.playtogglebutton.setVisibility(View.GONE);
        this.prev.setVisibility(View.GONE);
        this.next.setVisibility(View.GONE);
        this.info.setVisibility(View.GONE);
        this.info_short.setVisibility(View.GONE);
        this.resizetogglebutton.setVisibility(View.GONE);
        this.minus5min.setVisibility(View.GONE);
        this.minus1min.setVisibility(View.GONE);
        this.plus5min.setVisibility(View.GONE);
        this.plus1min.setVisibility(View.GONE);
    }

    private void showControls() {
        // Shows the same ten views that hideControls hides.
        this.playtogglebutton.setVisibility(View.VISIBLE);
        this.prev.setVisibility(View.VISIBLE);
        this.next.setVisibility(View.VISIBLE);
        this.info.setVisibility(View.VISIBLE);
        this.info_short.setVisibility(View.VISIBLE);
        this.resizetogglebutton.setVisibility(View.VISIBLE);
        this.minus5min.setVisibility(View.VISIBLE);
        this.minus1min.setVisibility(View.VISIBLE);
        this.plus5min.setVisibility(View.VISIBLE);
        this.plus1min.setVisibility(View.VISIBLE);
    }

    private void switchAspectRatio() {
        // A view with zero size (before layout) is skipped, which avoids odd results from
        // comparing zero quotients.
        if (contentView.getWidth() > 0 && contentView.getHeight() > 0) {
            // Compares the view's own current size, not the video's, with integer division.
            // Example: 1920x1080 gives 120 and 120, so it counts as 16:9 and the width becomes
            // 1080*4/3=1440.
            if ((contentView.getWidth() / 16) == (contentView.getHeight() / 9)) {
                //Aspect Ratio 16:9
                System.out.println("16/9");
                // After this resize, 1440x1080 matches the 4:3 test (360 and 360), so the next
                // call widens it back to 1920; the two branches alternate.
                contentView.changeVideoSize(((contentView.getHeight() * 4) / 3), contentView.getHeight());
            } else if ((contentView.getWidth() / 4) == (contentView.getHeight() / 3)) {
                //Aspect Ratio 4:3
                System.out.println("4/3");
                // Example: 1440x1080 gives 1080*16/9=1920, which is 16:9 again. Sizes that match
                // neither test are left unchanged.
                contentView.changeVideoSize(((contentView.getHeight() * 16) / 9), contentView.getHeight());
            } else {
                //Other aspect ratio
                System.out.println("paskvil");
            }
        }
    }

    protected void showUnsupportedActionDialog() {

        // A modal notice for channels where history is not allowed; it can be closed only with its
        // button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.dialog_show_unsupported_action_title);
        builder.setMessage(R.string.dialog_show_unsupported_action_text);

        // Add the buttons
        builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
            // The empty handler suffices because AlertDialog buttons dismiss the dialog on their
            // own.
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Set other dialog properties
        builder.setCancelable(false);

        // Create the AlertDialog
        AlertDialog dialog = builder.create();

        // Show dialog
        dialog.show();

    }

    private void refreshProgressbar(ProgressBar progressBar, float duration, float played, float duration_all, float played_all) {

        // Float division then int cast. Example: 1,800,000/3,600,000 gives 50. A zero duration
        // gives NaN (0) or an infinity, which the casts and clamps turn into 0 or 100.
        int percent_played = (int) ((played / duration) * 100);
        // Clamped to 0 to 100 because played can run past the program end or start before it.
        if (percent_played > 100) {
            percent_played = 100;
        }
        if (percent_played < 0) {
            percent_played = 0;
        }
        try {
            // The secondary bar takes the live position within the program.
            progressBar.setSecondaryProgress(percent_played);

            // Timeshift-aware position: a timeshift large enough to reach before the start clamps
            // to 0.
            int percent_played_all = (int) ((played_all / duration_all) * 100);
            if (percent_played_all > 100) {
                percent_played_all = 100;
            }
            if (percent_played_all < 0) {
                percent_played_all = 0;
            }
            progressBar.setProgress(percent_played_all);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * duration and played are in milliseconds, while duration_all and played_all are in seconds
     * with the timeshift included. When epg_model is null, an exception leaves all of them
     * unchanged and, outside the key-hold loop, an EPG download is started.
     */
    private void refreshVariables(boolean showToast, boolean forceRefresh, boolean isLoop) {
        try {
            // Reading the program throws when epg_model is null, which sends control to the catch
            // before any field changes.
            this.duration = (epg_model.getTimeTimestamp_End() - epg_model.getTimeTimestamp_Start());
            this.played = (convertTimeZone(System.currentTimeMillis()) - epg_model.getTimeTimestamp_Start());
            this.duration_all = (this.duration / 1000);
            this.played_all = (this.played / 1000) + this.actual_timeshift;

            // The watched position in ms from the program start. Example: played 1,000,000 and
            // timeshift -950 give 50,000, which is within the first 80,000 ms, so a new download
            // starts.
            float actual_seek = (this.played + (this.actual_timeshift * 1000));
            // A forced refresh always downloads, whatever the position.
            if (forceRefresh) {
                new GetTaskEpg(this.session, showToast).execute();
            } else if (!isLoop) {
                //Reload EPG near the start or end of the current program
                if ((actual_seek <= 80000) || (actual_seek >= (this.duration - 80000))) {
                    new GetTaskEpg(this.session, showToast).execute();
                }
            }
        }
        catch (Exception ignored) {
            // No current program (none passed in, or none downloaded yet): download it, except
            // inside the key-hold loop.
            if (forceRefresh || !isLoop) {
                // With no program known, the 30 s poll starts a download on every run until one
                // succeeds.
                new GetTaskEpg(this.session, showToast).execute();
            }
        }
    }

    //S HTTP Client
    private class GetTaskShortInfo extends AsyncTask<String, Void, Channel_Model> {
        /**
         * session, show_toast and time_offset are fixed when the task is created, so later seeks
         * do not change a task already queued. This time_offset shadows the activity's field and
         * holds the requested EPG offset.
         */
        private final String session;
        private final boolean show_toast;
        private final long time_offset;

        /**
         * Requests the EPG 65 s ahead of the playback point, but never closer to live than 65 s
         * back.
         */
        GetTaskShortInfo(String session, boolean show_toast) {
            this.session = session;
            this.show_toast = show_toast;
            // Example: timeshift 0 gives 0+65>=0, so the offset is -65; timeshift -300 gives -235.
            int correction = 65;
            if ((actual_timeshift + correction) >= 0) {
                this.time_offset = -correction;
            } else {
                this.time_offset = actual_timeshift + correction;
            }
        }

        protected Channel_Model doInBackground(String... params) {
            Channel_Model channel_down = new Channel_Model();
            HttpClient httpClient = new HttpClient();

            Epg_Model epg_model_next = null;
            Epg_Model epg_model_now = null;

            // Last argument 2 here and 1 in GetTaskEpg; the response is read as a JSON object
            // whose "1" entry is the current program and "2" the next.
            String data = httpClient.getEpgForTimeshift(session, Integer.toString(channel.getCh_Id()), Long.toString(this.time_offset), "5000", 2);

            JSONObject jEpg_Models_Down = null;
            // An unparsable response leaves channel_down without programs, which onPostExecute
            // treats as no current program.
            try {
                jEpg_Models_Down = new JSONObject(data);
                // Each entry is parsed in its own try, so a missing next program does not block
                // the current one.
                try {
                    JSONObject jEpg_Models_Next = jEpg_Models_Down.getJSONObject("2");
                    epg_model_next = new Epg_Model();
                    epg_model_next.setCh_Id(jEpg_Models_Next.getString("epg_channel_id"));
                    epg_model_next.setEpg_Id(jEpg_Models_Next.getString("epg_id"));
                    epg_model_next.setProgram_Name(jEpg_Models_Next.getString("epg_program_name"));
                    epg_model_next.setProgram_Info(jEpg_Models_Next.getString("epg_program_info"));
                    epg_model_next.setProgram_Html_Uri(jEpg_Models_Next.getString("epg_program_htmluri"));
                    epg_model_next.setTags(jEpg_Models_Next.getString("epg_tags"));
                    epg_model_next.setTime_Start(jEpg_Models_Next.getString("epg_time_start"));
                    epg_model_next.setTime_End(jEpg_Models_Next.getString("epg_time_end"));
                    epg_model_next.setEpg_Recording_Start(jEpg_Models_Next.getString("epg_recording_start"));
                    epg_model_next.setEpg_Recording_End(jEpg_Models_Next.getString("epg_recording_end"));
                    epg_model_next.setEpg_Recording_State(jEpg_Models_Next.getString("epg_recording_state"));
                    epg_model_next.setEpg_Record_Uri(jEpg_Models_Next.getString("epg_record_uri"));
                    // Attached only after every field parsed, so a partially filled model is never
                    // stored.
                    channel_down.setEpg_Model_Next(epg_model_next);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The current program; when it parses, onPostExecute copies it into the
                    // channel and epg_model.
                    JSONObject jEpg_Models_Now = jEpg_Models_Down.getJSONObject("1");
                    epg_model_now = new Epg_Model();
                    epg_model_now.setCh_Id(jEpg_Models_Now.getString("epg_channel_id"));
                    epg_model_now.setEpg_Id(jEpg_Models_Now.getString("epg_id"));
                    epg_model_now.setProgram_Name(jEpg_Models_Now.getString("epg_program_name"));
                    epg_model_now.setProgram_Info(jEpg_Models_Now.getString("epg_program_info"));
                    epg_model_now.setProgram_Html_Uri(jEpg_Models_Now.getString("epg_program_htmluri"));
                    epg_model_now.setTags(jEpg_Models_Now.getString("epg_tags"));
                    epg_model_now.setTime_Start(jEpg_Models_Now.getString("epg_time_start"));
                    epg_model_now.setTime_End(jEpg_Models_Now.getString("epg_time_end"));
                    epg_model_now.setEpg_Recording_Start(jEpg_Models_Now.getString("epg_recording_start"));
                    epg_model_now.setEpg_Recording_End(jEpg_Models_Now.getString("epg_recording_end"));
                    epg_model_now.setEpg_Recording_State(jEpg_Models_Now.getString("epg_recording_state"));
                    epg_model_now.setEpg_Record_Uri(jEpg_Models_Now.getString("epg_record_uri"));
                    channel_down.setEpg_Model_Now(epg_model_now);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Returns an empty model rather than null when parsing fails, so onPostExecute can
            // call its getters.
            return channel_down;
        }

        protected void onPostExecute(Channel_Model channel_down) {
            super.onPostExecute(channel_down);
            // The channel's EPG and epg_model are replaced only when a toast is requested and the
            // download gave a current program.
            if (this.show_toast) {
                // Shows the toast first and replaces epg_model afterwards, so the toast's progress
                // bar still uses the old program.
                showToastShort(channel.getCh_Logoicon_Uri(), channel_down);
                if (channel_down.getEpg_Model_Now() != null) {
                    channel.setEpg_Model_Next(channel_down.getEpg_Model_Next());
                    channel.setEpg_Model_Now(channel_down.getEpg_Model_Now());
                    epg_model = channel_down.getEpg_Model_Now();
                }
            }
            // Recomputes progress from whichever program is now known; with none, the catch leaves
            // the fields as they were.
            try {
                duration = (epg_model.getTimeTimestamp_End() - epg_model.getTimeTimestamp_Start());
                played = (convertTimeZone(System.currentTimeMillis()) - epg_model.getTimeTimestamp_Start());
                duration_all = ((epg_model.getTimeTimestamp_End() - epg_model.getTimeTimestamp_Start()) / 1000);
                played_all = ((convertTimeZone(System.currentTimeMillis()) - epg_model.getTimeTimestamp_Start()) / 1000) + actual_timeshift;
            }
            catch (Exception e)
            {
                // A message on standard output when no program data is available.
                System.out.println("Doslo k nestazeni dat");
            }

        }
    }

    /**
     * Fetches only the current program for the shifted time and, if asked, shows the full info
     * toast.
     */
    private class GetTaskEpg extends AsyncTask<String, Void, Epg_Model> {
        private final String session;
        private final boolean show_toast;
        private final long time_offset;

        /**
         * Same 65 s correction as GetTaskShortInfo: the offset is timeshift + 65, capped at -65.
         */
        GetTaskEpg(String session, boolean show_toast) {
            this.session = session;
            this.show_toast = show_toast;
            int correction = 65;
            if ((actual_timeshift + correction) >= 0) {
                this.time_offset = -correction;
            } else {
                this.time_offset = actual_timeshift + correction;
            }
        }

        /**
         * Returns null on any parse or network failure. onPostExecute then keeps the previous
         * epg_model.
         */
        protected Epg_Model doInBackground(String... params) {
            // Stays null unless every field parses, so a partial response never replaces
            // epg_model.
            Epg_Model epg_model_down = null;
            HttpClient httpClient = new HttpClient();

            // Asks for one entry (last argument 1) and reads it from key "1".
            String data = httpClient.getEpgForTimeshift(session, Integer.toString(channel.getCh_Id()), Long.toString(time_offset), "5000", 1);

            try {
                JSONObject jEpg_Models_Down = new JSONObject(data);
                // A missing "1" key throws, and the catch leaves the result null.
                JSONObject jEpg = jEpg_Models_Down.getJSONObject("1");
                epg_model_down = new Epg_Model();
                epg_model_down.setCh_Id(jEpg.getString("epg_channel_id"));
                epg_model_down.setEpg_Id(jEpg.getString("epg_id"));
                epg_model_down.setProgram_Name(jEpg.getString("epg_program_name"));
                epg_model_down.setProgram_Info(jEpg.getString("epg_program_info"));
                epg_model_down.setProgram_Html_Uri(jEpg.getString("epg_program_htmluri"));
                epg_model_down.setTags(jEpg.getString("epg_tags"));
                epg_model_down.setTime_Start(jEpg.getString("epg_time_start"));
                epg_model_down.setTime_End(jEpg.getString("epg_time_end"));
                epg_model_down.setEpg_Recording_Start(jEpg.getString("epg_recording_start"));
                epg_model_down.setEpg_Recording_End(jEpg.getString("epg_recording_end"));
                epg_model_down.setEpg_Recording_State(jEpg.getString("epg_recording_state"));
                epg_model_down.setEpg_Record_Uri(jEpg.getString("epg_record_uri"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return epg_model_down;
        }

        protected void onPostExecute(Epg_Model epg_model_down) {
            super.onPostExecute(epg_model_down);
            // A failed download keeps the program already known.
            if (epg_model_down != null) {
                epg_model = epg_model_down;
            }
            // The toast is shown after epg_model is updated, so its text and progress match the
            // new program.
            if (this.show_toast) {
                showToast(channel.getCh_Name(), channel.getCh_Logoicon_Uri());
            }
            // Recomputes the four progress fields from the current epg_model; when none exists,
            // the catch leaves them unchanged.
            try {
                duration = (epg_model.getTimeTimestamp_End() - epg_model.getTimeTimestamp_Start());
                played = (convertTimeZone(System.currentTimeMillis()) - epg_model.getTimeTimestamp_Start());
                duration_all = ((epg_model.getTimeTimestamp_End() - epg_model.getTimeTimestamp_Start()) / 1000);
                played_all = ((convertTimeZone(System.currentTimeMillis()) - epg_model.getTimeTimestamp_Start()) / 1000) + actual_timeshift;
            }
            catch (Exception e)
            {
                System.out.println("Doslo k nestazeni dat");
            }
        }
    }

}
