/*
 * Shows a rewind counter over the activity's content frame while the user steps through playback,
 * then reports the total step. Each setParams call adds its step to a running offset and checks
 * whether the new position passes the start, the live edge or the program end, taking the step
 * back if so. It then updates the texts and progress bar and calls show. show restarts a
 * one-second timer; when it fires, hide removes the view, posts a RewindTimeEvent with the summed
 * offset and limit flags, and resets the offset, so steps within a second add up to one event.
 */
package cz.telnevio.iptv.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.telnevio.iptv.R;
import cz.telnevio.iptv.events.RewindTimeEvent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class RewindTimeCounterToast {

    private final Activity activity;
    private final Context context;
    private Resources resources;
    private FrameLayout rootLayout;
    private final int COUNTER_REWIND_TOAST_DELAY = 1000;

    private View info_rewind_time_counter_view = null;
    private ProgressBar info_rewind_time_counter_progressBar;
    private TextView info_rewind_time_counter_text;
    private TextView info_rewind_time_counter_program_start;
    private TextView info_rewind_time_counter_program_end;
    private TextView info_rewind_time_counter_error;

    private Timer hideToastTimer;
    private TimerTask hideToastTimerTask;
    private Handler hideToastHandler = new Handler();

    /**
     * Running state for the current burst of steps: hide resets offset, played_all and
     * actual_timeshift, and each setParams call overwrites the others.
     */
    private long actual_timeshift = 0;
    private float duration = 0;
    private float played = 0;
    private float duration_all = 0;
    private float played_all = 0;
    private int offset = 0;
    private boolean rewind_counter_begin = false;
    private boolean rewind_counter_end = false;
    private boolean IS_TOAST_SHOWN = false;

    public RewindTimeCounterToast(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        resources = context.getResources();
        rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);

        info_rewind_time_counter_view = activity.getLayoutInflater().inflate(R.layout.info_rewind_time_counter, rootLayout, false);
        info_rewind_time_counter_progressBar = (ProgressBar) info_rewind_time_counter_view.findViewById(R.id.progressBar);
        info_rewind_time_counter_program_start = (TextView) info_rewind_time_counter_view.findViewById(R.id.program_start);
        info_rewind_time_counter_program_end = (TextView) info_rewind_time_counter_view.findViewById(R.id.program_end);
        info_rewind_time_counter_text = (TextView) info_rewind_time_counter_view.findViewById(R.id.info_rewind_time_counter_text);
        info_rewind_time_counter_error = (TextView) info_rewind_time_counter_view.findViewById(R.id.info_rewind_time_counter_error);
    }

    /**
     * Example with a live stream and no earlier step: offset -30 and actual_timeshift -10 give a
     * running offset of -30 and a timeshift of -40. That is below 0, so only the start check runs.
     * With played_all 100 the sum is 70, above 0, so no limit text is shown.
     */
    public void setParams( long actual_timeshift, int offset, float duration, float played, float duration_all, float played_all,  String start_text, String stop_text, boolean live) {
        this.duration = duration;
        this.played = played;
        this.duration_all = duration_all;
        // offset accumulates across calls until hide zeroes it, while played_all and
        // actual_timeshift are recomputed from it each time.
        this.offset += offset;
        this.played_all = this.offset + played_all;
        this.actual_timeshift = this.offset + actual_timeshift;
        this.rewind_counter_begin = false;
        this.rewind_counter_end = false;

        String error_text = "";

        if (live) {
            // A timeshift of 0 or more means the step reaches or passes live. With offset 0, a
            // step of +30 and actual_timeshift -10 give 20, so the step is taken back, the offset
            // returns to 0 and the end flag is set.
            if ( this.actual_timeshift >= 0) {
                error_text = resources.getString(R.string.info_rewind_reach_live);
                this.offset -= offset;
                this.played_all = this.offset + played_all;
                this.actual_timeshift = this.offset + actual_timeshift;
                this.rewind_counter_end = true;
            } else if( this.played_all <= 0 ) {
                error_text = resources.getString(R.string.info_rewind_reach_start);
                this.offset -= offset;
                this.played_all = this.offset + played_all;
                this.actual_timeshift = this.offset + actual_timeshift;
                this.rewind_counter_begin = true;
            }
        } else {
            if( this.played_all <= 0 ) {
                error_text = resources.getString(R.string.info_rewind_reach_start);
                this.offset -= offset;
                this.played_all = this.offset + played_all;
                this.actual_timeshift = this.offset + actual_timeshift;
                this.rewind_counter_begin = true;
            } else if( this.played_all >= duration_all - offset ) {
                error_text = resources.getString(R.string.info_rewind_reach_end);
                this.offset -= offset;
                this.played_all = this.offset + played_all;
                this.actual_timeshift = this.offset + actual_timeshift;
                this.rewind_counter_end = true;
            }
        }

        // The label shows the running offset, with a leading minus for negative values.
        info_rewind_time_counter_text.setText( resources.getString(R.string.info_rewind) + " " + countTime(this.offset) );
        info_rewind_time_counter_program_start.setText(start_text);
        info_rewind_time_counter_program_end.setText(stop_text);
        info_rewind_time_counter_error.setText(error_text);
        refresh_progressbar();

        show();
    }

    public void show() {

        if ( !IS_TOAST_SHOWN ) {
            rootLayout.addView(info_rewind_time_counter_view);
        } else {
            if (hideToastTimer != null) {
                hideToastTimer.cancel();
                hideToastTimer.purge();
                hideToastTimer = null;
            }
        }

        hideToastTimer = new Timer();
        hideToastTimerTask = new TimerTask() {
            public void run() {
                hideToastHandler.post(new Runnable() {
                    public void run() {
                        hide();
                    }
                });
            }
        };

        hideToastTimer.schedule(hideToastTimerTask, COUNTER_REWIND_TOAST_DELAY, COUNTER_REWIND_TOAST_DELAY);

        IS_TOAST_SHOWN = true;
    }

    public void hide() {
        rootLayout.removeView(info_rewind_time_counter_view);
        IS_TOAST_SHOWN = false;
        if (hideToastTimer != null) {
            hideToastTimer.cancel();
            hideToastTimer.purge();
            hideToastTimer = null;
        }


        // Only here does the summed offset leave this class; the flags tell whether the last
        // setParams call hit the start or the end.
        EventBus.getDefault().post(new RewindTimeEvent(offset, rewind_counter_begin, rewind_counter_end));

        // Zeroing these makes the next setParams start a new burst from 0.
        offset = 0;
        played_all = 0;
        actual_timeshift = 0;
    }

    private String countTime(long timelong) {
        // Example: -75 gives 75, that is 1 minute and 15 seconds, printed as -1:15. Seconds below
        // 10 get a leading zero, as in 0:05.
        int time = Math.abs((int) timelong);

        int minutes = time / 60;
        int seconds = time % 60;

        String timeInMinutes = minutes + ":" + (seconds < 10 ? "0" + seconds : seconds);

        return ( timelong < 0 ? "-" : "") + timeInMinutes;
    }

    private void refresh_progressbar() {
        try {
            // Float division by zero does not throw: a zero duration gives Infinity, which casts
            // to the largest int and is clamped to 100, or NaN for 0/0, which casts to 0. Example:
            // played 30 of duration 120 gives 25.
            int percent_played = (int) ((played / duration) * 100);
            if (percent_played > 100) percent_played = 100;
            if (percent_played < 0) percent_played = 0;
            // Secondary progress shows the share of the current program, and primary progress
            // shows played_all over duration_all.
            info_rewind_time_counter_progressBar.setSecondaryProgress(percent_played);

            int percent_played_all = (int) ((played_all / duration_all) * 100);
            if (percent_played_all > 100) percent_played_all = 100;
            if (percent_played_all < 0) percent_played_all = 0;
            info_rewind_time_counter_progressBar.setProgress(percent_played_all);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


}
