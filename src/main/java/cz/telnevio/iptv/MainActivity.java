/*
 * Reads the typed user name and password on each click of the login button and runs LoginTask with
 * them on a background thread. The task takes the client IP from the last sticky ClientIPEvent,
 * logs in through ConnectivityHandler, and saves the pair with Database_TV only if the login call
 * returns. On the main thread, success posts the model through ReloginService, opens the channel
 * list and finishes. Failure leaves the form open with a toast.
 */
package cz.telnevio.iptv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cz.telnevio.iptv.classes.ConnectivityHandler;
import cz.telnevio.iptv.classes.Database_TV;
import cz.telnevio.iptv.events.ClientIPEvent;
import cz.telnevio.iptv.models.LoginModel;
import cz.telnevio.iptv.services.ReloginService;

import de.greenrobot.event.EventBus;

/**
 * Login form. A successful login stores the credentials and opens the channel list; a failed one
 * shows why and keeps the form.
 */
public class MainActivity extends Activity {

    private EditText username;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_main);

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        Button login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts its own task with the text as it reads at that moment.
                new LoginTask(username.getText().toString(), password.getText().toString()).execute();
            }
        });
    }

    /*-------------- AsyncTask --------------*/

    private class LoginTask extends AsyncTask<Void, Void, LoginModel> {
        private final String user;
        private final String pass;
        /**
         * Set only by the catch block in doInBackground and read by onPostExecute to build the
         * toast. It stays null after a successful login.
         */
        private String message;

        public LoginTask(String user, String pass) {
            this.user = user;
            this.pass = pass;
        }

        @Override
        protected LoginModel doInBackground(Void... params) {
            // client_ip stays null if no ClientIPEvent has been posted.
            ClientIPEvent clientIPEvent = EventBus.getDefault().getStickyEvent(ClientIPEvent.class);
            String client_ip = clientIPEvent != null ? clientIPEvent.ip : null;
            try {
                // The credentials are written only after loginWithCredentials returns without
                // throwing, so a failed attempt never stores its pair. An exception from the
                // database write is caught below too and shown as a failed login.
                LoginModel loginModel = new ConnectivityHandler(getApplicationContext(), client_ip).loginWithCredentials(user, pass);

                Database_TV db = new Database_TV(getApplicationContext());
                db.addCredentials(user, pass);
                db.close();
                return loginModel;
            } catch (Exception e) {
                message = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(LoginModel loginModel) {
            super.onPostExecute(loginModel);
            if (loginModel == null) {
                // The toast reads as the login_failed text, a colon and the exception message. An
                // exception without a message makes the text end in "null".
                Toast.makeText(getApplicationContext(), getString(R.string.login_failed) + ": " + message, Toast.LENGTH_LONG).show();
                return;
            }

            // The model is posted before the channel list starts, so it is available to what
            // follows; then this form finishes.
            ReloginService.postLoginEvent(loginModel);

            startActivity(new Intent(getApplicationContext(), ChannelsListTabs.class));
            finish();
        }
    }
}
