/*
 * Runs an update check when the screen opens in landscape. onCreate initialises Sentry with a
 * string read from shared preferences, shows a spinner and starts UpdateTask. That task fetches a
 * version number in the background and compares it with the installed versionCode. A higher remote
 * number opens a dialog whose install button starts DownloadTask; otherwise the activity opens
 * LoginIDActivity and finishes. When DownloadTask reports success, the file is handed to the
 * system installer through an ACTION_VIEW intent; on failure a toast appears and the dialog is
 * shown again.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import cz.telnevio.iptv.classes.UpdateClient;

import java.io.File;

public class Update extends Activity {
    public int actualVersion = 0;
    public String actualVersionName = null;
    public int remoteVersion = 0;
    private ProgressDialog ringProgressDialog;
    /**
     * The same name is passed to the version query and to the download, and it is the file name
     * opened under the iptv folder on external storage.
     */
    private String apkFile = "MazanaTV.apk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_update);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the default Sentry string resource when none was saved.
        String sentry_string = sharedPref.getString(getString(R.string.saved_sentry_string), getString(R.string.default_sentry_string));
        Sentry.init(getApplicationContext(), sentry_string);

        // UpdateTask.onPreExecute calls showProgressDialog again; the dismiss at the start of that
        // method leaves only one spinner visible.
        this.showProgressDialog();
        UpdateTask updatetask = new UpdateTask(this);
        updatetask.execute();
    }


    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing spinner from outliving the activity.
        this.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Parses the fetched text as the remote version code. A null or non-numeric reply makes the
     * result equal to actualVersion, so no update is offered. Example: "42" with an actual version
     * of 40 returns 42 and triggers the dialog, while "abc" returns 40 and goes on to login.
     */
    public int getRemoteVersion(String data, int actualVersion) {
        int remoteVersion;
        try {
            remoteVersion = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            remoteVersion = actualVersion;
        }
        return remoteVersion;
    }

    private void showProgressDialog() {
        // Replaces any spinner still showing, so repeated calls never stack dialogs.
        this.dismissProgressDialog();
        ringProgressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.setTitle(R.string.dialog_please_wait);
        ringProgressDialog.setMessage(getString(R.string.loading_kontrola_aktualizace));
        ringProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (ringProgressDialog != null) {
            if (ringProgressDialog.isShowing()) {
                ringProgressDialog.dismiss();
            }
        }
    }

    public void showUpdateFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_update_found_title);
        builder.setMessage(R.string.dialog_update_found_message);
        builder.setPositiveButton(R.string.dialog_update_found_button_install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                try {
                    DownloadTask downloadtask = new DownloadTask();
                    downloadtask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_update_found_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                finish();
            }
        });

        // The dialog cannot be cancelled, so the user must choose install or cancel; cancel
        // finishes the activity without opening login.
        builder.setCancelable(false);
        builder.create().show();
    }

    private class UpdateTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public UpdateTask(Context context) {
            mContext = context;
        }


        @Override
        protected void onPreExecute() {
            Update.this.showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            UpdateClient updateClient = new UpdateClient();
            return updateClient.downloadText(apkFile);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

            // isDestroyed exists only from API 18, so on older devices the result is applied
            // without this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                // Skips all UI work when the activity was destroyed while the fetch ran, so no
                // dialog or new activity is started from it.
                if (Update.this.isDestroyed()) {
                    return;
                }
            }

            actualVersion = getVersionCode(mContext);
            actualVersionName = getVersionName(mContext);
            remoteVersion = Update.this.getRemoteVersion(data, actualVersion);
            Update.this.dismissProgressDialog();


            // The comparison is strictly greater: an equal or lower remote version, including the
            // parse fallback, goes to login.
            if (remoteVersion > actualVersion) {
                try {
                    Update.this.showUpdateFoundDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //no update found
                Intent loginIntent = new Intent(getApplicationContext(), LoginIDActivity.class);
                startActivity(loginIntent);
                Update.this.finish();
            }

        }

        public int getVersionCode(Context context) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            // Stays 0 if the package lookup fails, which makes any positive remote version count
            // as newer.
            int versionCode = 0;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
            return versionCode;

        }

        public String getVersionName(Context context) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            String versionName = null;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
            return versionName;

        }
    }

    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            UpdateClient updateClient = new UpdateClient();
            return updateClient.downloadApk(apkFile);
        }

        @Override
        protected void onPostExecute(Boolean data) {
            super.onPostExecute(data);
            // True means downloadApk reported success; the installer is then pointed at
            // iptv/<apkFile> under the external storage root.
            if (data) {
                try {
                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + "/iptv/");

                    Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                    updateIntent.setDataAndType(Uri.fromFile(new File(dir + "/" + apkFile)), "application/vnd.android.package-archive");
                    // NEW_TASK lets the installer start as its own task, and this activity
                    // finishes right after starting it.
                    updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(updateIntent);
                    Update.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // On failure the dialog is shown again, so the user can retry the install or
                // cancel.
                Toast.makeText(getApplicationContext(), R.string.update_download_failed, Toast.LENGTH_LONG).show();
                Update.this.showUpdateFoundDialog();
            }
        }
    }

}
