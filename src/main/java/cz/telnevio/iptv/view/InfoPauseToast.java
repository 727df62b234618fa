/*
 * Shows a pause notice as a view added on top of the activity's content frame and removes it three
 * seconds after the last show call. Each show restarts a java.util.Timer whose task posts hide
 * through a Handler. As a result, the view is removed on the thread that built this object,
 * normally the UI thread. IS_TOAST_SHOWN keeps the same view from being added twice.
 */
package cz.telnevio.iptv.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.telnevio.iptv.R;

import java.util.Timer;
import java.util.TimerTask;

public class InfoPauseToast {

    private final Activity activity;
    private final Context context;
    private Resources resources;
    private FrameLayout rootLayout;
    private final int HIDE_TOAST_DELAY = 3000;

    private TextView info_info_pause_toast_text;
    private View info_info_pause_toast = null;

    private Timer hideToastTimer;
    private TimerTask hideToastTimerTask;
    private Handler hideToastHandler = new Handler();

    private boolean IS_TOAST_SHOWN = false;

    public InfoPauseToast(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        resources = context.getResources();
        rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);

        // Inflating with attachToRoot false keeps the view detached until show adds it.
        info_info_pause_toast = activity.getLayoutInflater().inflate(R.layout.info_info_pause_toast, rootLayout, false);
        info_info_pause_toast_text = (TextView) info_info_pause_toast.findViewById(R.id.info_info_pause_toast_text);
    }

    public void show() {

        if ( !IS_TOAST_SHOWN ) {
            info_info_pause_toast_text.setText(resources.getString(R.string.info_info_pause_toast_text));
            rootLayout.addView(info_info_pause_toast);

        } else {
            // Cancelling the pending timer here lets repeated show calls keep the notice up, each
            // extending it by another three seconds.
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

        // The task repeats every 3000 ms, but hide cancels the timer on its first run, so it acts
        // once.
        hideToastTimer.schedule(hideToastTimerTask, HIDE_TOAST_DELAY, HIDE_TOAST_DELAY);

        IS_TOAST_SHOWN = true;
    }

    public void hide() {
        rootLayout.removeView(info_info_pause_toast);
        IS_TOAST_SHOWN = false;
        if (hideToastTimer != null) {
            hideToastTimer.cancel();
            hideToastTimer.purge();
            hideToastTimer = null;
        }
    }

    public boolean isToastShown() {
        return IS_TOAST_SHOWN;
    }
}
