/*
 * Decides once per installed version code whether to offer the change log, and builds the dialog
 * that shows it. firstRun stores the current code as soon as it finds a difference, so the caller
 * has to show getLogDialog right after a true result or the chance is lost.
 */
package cz.telnevio.iptv.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.telnevio.iptv.R;

/**
 * Remembers in default shared preferences the last app version whose change log was offered.
 */
public class ChangeLog {

    private static final String VERSION_KEY = "PREFS_VERSION_KEY";
    private final Context context;

    public ChangeLog(Context context) {
        this.context = context;
    }

    /**
     * True on the first call after a new version (or a fresh install), false afterwards.
     */
    public boolean firstRun() {
        // If the package lookup fails, 0 is compared and stored. The log is then offered once and
        // not again until a lookup succeeds with a real code.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of -1 means a fresh install always differs; for example, stored -1 against
        // code 12 returns true.
        if (app_preferences.getInt(VERSION_KEY, -1) == versionCode)
            return false;

        // commit writes synchronously, so the new code is saved before true is returned.
        app_preferences.edit().putInt(VERSION_KEY, versionCode).commit();
        return true;
    }

    public AlertDialog getLogDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.changelog_title);
        builder.setMessage(R.string.changelog_text);
        // The empty handler only adds the button, because AlertDialog closes itself when a button
        // is clicked.
        builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
            }
        });
        return builder.create();
    }
}
