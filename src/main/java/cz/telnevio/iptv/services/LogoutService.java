/*
 * Sends a logout request for the session passed in the intent and prints whether the reply was
 * something other than "badcode". It then clears every sticky event and ends the whole process
 * with System.exit.
 */
package cz.telnevio.iptv.services;

import android.app.IntentService;
import android.content.Intent;

import cz.telnevio.iptv.classes.HttpClient;

import de.greenrobot.event.EventBus;

public class LogoutService extends IntentService {
    public static final String MSG_IN = null;
    public LogoutService() {
        super("LogoutService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String session = intent.getStringExtra(MSG_IN);
        if (!new HttpClient().Logout(session).equals("badcode")) {
            System.out.println("Odhlaseno");
        }
        else {
            System.out.println("Nepovedlo se odhlasit");
        }

        EventBus.getDefault().removeAllStickyEvents();
        System.gc();
        System.exit(0);

    }
}
