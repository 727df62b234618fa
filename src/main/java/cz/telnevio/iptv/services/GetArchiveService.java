/*
 * Polls the archived programme list of one channel every 50 seconds while bound. A non-empty
 * result is grouped by day, and the day titles and the grouped map are posted as two sticky
 * events. An empty or null result starts ReloginService and bumps the shared retry counter. The
 * LoginEvent that follows supplies a new session and triggers an immediate refetch. The channel id
 * comes from the bind intent, and session, retryCount and ch_id are static, so every instance and
 * task shares them.
 */
package cz.telnevio.iptv.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import cz.telnevio.iptv.R;
import cz.telnevio.iptv.classes.JsonParser;
import cz.telnevio.iptv.events.GetArchiveEvent;
import cz.telnevio.iptv.events.GetArchiveTitlesEvent;
import cz.telnevio.iptv.events.LoginEvent;
import cz.telnevio.iptv.models.Epg_Model;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GetArchiveService extends Service {
    /**
     * Empty until the first LoginEvent arrives; every fetch reads the latest value.
     */
    private static String session = "";
    private static int retryCount = 0;
    private static final int SLEEP_SECONDS = 50;
    private static final int RETRY_COUNT_MAX = 50;
    /**
     * Static and overwritten on each bind, so timer fetches always use the channel of the most
     * recent bind.
     */
    private static int ch_id = 0;

    private Timer timer_archive;
    private TimerTask task_archive;

    private final IBinder getArchiveBinder = new GetArchiveBinder();

    public class GetArchiveBinder extends Binder {
        public GetArchiveService getService() {
            return GetArchiveService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // An intent with no extras makes getExtras() return null and this line throws; extras
        // without "ch_id" give channel 0.
        ch_id = intent.getExtras().getInt("ch_id");

        return getArchiveBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Sticky registration delivers the last posted LoginEvent during this call, so session can
        // be filled before the first timer fetch runs.
        EventBus.getDefault().registerSticky(this);

        // Get Archive timer
        final Handler handler_archive = new Handler();
        timer_archive = new Timer();

        task_archive = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread; posting to a Handler created in
                // onCreate moves the AsyncTask start back onto the service's main thread.
                handler_archive.post(new Runnable() {
                    public void run() {
                        try {
                            new GetArchiveTask().execute();
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // The first fetch fires after 1 ms, then every 50,000 ms.
        timer_archive.schedule(task_archive, 1, SLEEP_SECONDS * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Stopping the timer ends polling; unregistering stops LoginEvent delivery to a
            // destroyed service.
            timer_archive.cancel();
            timer_archive.purge();
            task_archive.cancel();

            EventBus.getDefault().unregister(this);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onEvent(LoginEvent event) {
        session = event.getSession();

        // With no failure pending, a LoginEvent only stores the session, so a relogin started
        // elsewhere does not add an extra fetch.
        if (retryCount > 0) {
            new GetArchiveTask().execute();
        }
    }

    private class GetArchiveTask extends  AsyncTask <String, Void, ArrayList<Epg_Model>> {

        @Override
        protected ArrayList<Epg_Model> doInBackground(String... params) {
            JsonParser jParser = new JsonParser();

            return jParser.getArchiveAll(session, ch_id);
        }

        @Override
        protected void onPostExecute(ArrayList<Epg_Model> epg_models)
        {
            super.onPostExecute(epg_models);

            // A null or empty result counts as a failure until RETRY_COUNT_MAX. Past the limit an
            // empty result posts nothing, and a later non-empty one is posted and resets retryCount.
            if (retryCount < RETRY_COUNT_MAX && (epg_models == null || epg_models.size() == 0)) {
                retryCount++;

                // Relogin and then retry
                Intent reLoginServiceIntent = new Intent(getApplicationContext(), ReloginService.class);
                startService(reLoginServiceIntent);
            } else if (epg_models != null && epg_models.size() > 0) {
                retryCount = 0; // reset retry count

                HashMap<String, ArrayList<Epg_Model>> archiveMap = new HashMap<>();
                ArrayList<String> tempArchiveTitles = new ArrayList<>();

                // Split into groups by days and add title
                String[] days_of_week = getResources().getStringArray(R.array.days_of_week);

                // The title list keeps day keys in first-seen order, while the HashMap has no
                // order. For models on days A, A, B the titles are [A, B] and the map holds A with
                // two entries and B with one.
                for(Epg_Model epg_model : epg_models) {
                    String current_key = epg_model.getStart_Day_Formatted();

                    if (!archiveMap.containsKey(current_key)) {
                        archiveMap.put(current_key, new ArrayList<Epg_Model>());
                        tempArchiveTitles.add(current_key);
                    }

                    archiveMap.get(current_key).add(epg_model);
                }

                // Tell view to update
                EventBus.getDefault().postSticky(new GetArchiveTitlesEvent(tempArchiveTitles));
                EventBus.getDefault().postSticky(new GetArchiveEvent(archiveMap));
            }
        }
    }
}
