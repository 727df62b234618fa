/*
 * Keeps a session alive by calling sessionCheck in a loop on the IntentService worker thread,
 * every 20 minutes normally and every 5 minutes after a "badcode" reply or unparsable JSON. The
 * session to check arrives through sticky LoginEvents, delivered on registration in the
 * constructor and whenever a new one is posted. The loop ends when the reply names a different
 * session or once onDestroy sets the stop flag. Because IntentService handles intents one at a
 * time, further intents wait until it ends.
 */
package cz.telnevio.iptv.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.events.LoginEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PingService extends IntentService {
    public static final String MSG_IN = "session";

    /**
     * Static, so every instance checks the same session; it stays empty until a LoginEvent
     * arrives.
     */
    private static String session = "";
    private boolean STOP_SERVICE = false;
    private int sleep_minutes_actual;
    private static final int SLEEP_MINUTES_EMERGENCY = 5;
    private static final int SLEEP_MINUTES_DEFAULT = 20;

    public PingService() {
        super("PingService");
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        while (!STOP_SERVICE) {
            sleep_minutes_actual = SLEEP_MINUTES_DEFAULT;

            String data = new HttpClient().sessionCheck(session);

            if ( !data.equals("badcode") ) {
                try {
                    JSONObject reply = new JSONObject(data);
                    String rsession = reply.getString("session");
                    if (!rsession.equals(session)) {
                        // The session is not equal. Stop this service
                        break;
                    }

                } catch (JSONException e) {
                    sleep_minutes_actual = SLEEP_MINUTES_EMERGENCY;
                }
            }
            else
            {
                sleep_minutes_actual = SLEEP_MINUTES_EMERGENCY;
            }
            // Example: 1 * 60000 * 20 = 1,200,000 ms. The stop flag is only checked after the
            // sleep returns.
            SystemClock.sleep( 1 * 60000 * sleep_minutes_actual );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        STOP_SERVICE = true;
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LoginEvent event) {
        session = event.getSession();
    }

}
