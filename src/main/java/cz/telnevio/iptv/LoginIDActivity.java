/*
 * Shows a cancelable spinner, starts GetClientIPService, and waits for the client IP to arrive as
 * a sticky ClientIPEvent on the main thread. The first event starts LoginTask, which runs both
 * login attempts on a background thread through one ConnectivityHandler built with that IP. Back
 * on the main thread, the task hands a successful model to ReloginService before switching
 * screens. The activity finishes once the task returns, whichever screen follows.
 */
package cz.telnevio.iptv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import cz.telnevio.iptv.classes.ConnectivityHandler;
import cz.telnevio.iptv.events.ClientIPEvent;
import cz.telnevio.iptv.models.LoginModel;
import cz.telnevio.iptv.services.GetClientIPService;
import cz.telnevio.iptv.services.ReloginService;

import de.greenrobot.event.EventBus;

/**
 * Automatic login: with the device id, then with the stored credentials. Success opens the channel
 * list, failure the login form.
 */
public class LoginIDActivity extends Activity {

    /**
     * Shown from onCreate until onDestroy. Because it is cancelable, the user can dismiss it while
     * the login keeps running in the background.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Set on the first ClientIPEvent so that a redelivered sticky event or a later post cannot
     * start a second login.
     */
    private boolean loginStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_update);

        ringProgressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.setTitle(R.string.dialog_please_wait);
        ringProgressDialog.setMessage(getString(R.string.dialog_login_auto));
        ringProgressDialog.show();

        // The login waits for the client IP; a ClientIPEvent already posted is delivered at once.
        EventBus.getDefault().registerSticky(this);
        startService(new Intent(this, GetClientIPService.class));
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps events from reaching a destroyed activity. Dismissing a dialog that
        // is still showing keeps its window from leaking when the activity goes away.
        EventBus.getDefault().unregister(this);
        if (ringProgressDialog.isShowing())
            ringProgressDialog.dismiss();
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ClientIPEvent event) {
        if (!loginStarted) {
            loginStarted = true;
            new LoginTask(event.ip).execute();
        }
    }

    /*-------------- AsyncTask --------------*/

    private class LoginTask extends AsyncTask<Void, Void, LoginModel> {
        /**
         * IP taken from the event and passed to ConnectivityHandler, which uses it for both login
         * attempts.
         */
        private final String client_ip;

        public LoginTask(String client_ip) {
            this.client_ip = client_ip;
        }

        @Override
        protected LoginModel doInBackground(Void... params) {
            ConnectivityHandler connectivityHandler = new ConnectivityHandler(getApplicationContext(), client_ip);
            // Any exception from the device-id login falls through to the stored-credentials
            // login. If that also throws, null is the only signal of failure, and both messages go
            // only to standard output.
            try {
                return connectivityHandler.loginWithDeviceId();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                try {
                    return connectivityHandler.loginWithCredentials();
                } catch (Exception e1) {
                    System.out.println(e1.getMessage());
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(LoginModel loginModel) {
            super.onPostExecute(loginModel);
            // The model is posted through ReloginService before the channel list starts. A null
            // result opens MainActivity instead.
            if (loginModel != null) {
                ReloginService.postLoginEvent(loginModel);

                startActivity(new Intent(getApplicationContext(), ChannelsListTabs.class));
            } else {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
            // Finishing removes the spinner screen from the back stack, so Back from the next
            // screen does not return here.
            finish();
        }
    }
}
