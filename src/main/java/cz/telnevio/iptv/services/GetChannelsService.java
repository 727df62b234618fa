/*
 * Polls the full channel list once a minute while bound and regroups it by country. A channel's
 * comma-separated country field puts it under each listed country, with current_country set per
 * entry. A second task then fetches country descriptions, sorts them and posts a sticky event
 * holding the country array and the channel map. An empty or null channel list starts
 * ReloginService, and the next LoginEvent refetches while a retry is pending. Session and
 * retryCount are static and shared.
 */
package cz.telnevio.iptv.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.classes.JsonParser;
import cz.telnevio.iptv.events.GetChannelsWithCountriesEvent;
import cz.telnevio.iptv.events.LoginEvent;
import cz.telnevio.iptv.models.ChannelCountriesModel;
import cz.telnevio.iptv.models.Channel_Model;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelsService extends Service {
    private static String session = "";
    private static int retryCount = 0;
    /**
     * Multiplied out in onCreate to a period of 60,000 ms.
     */
    private static final int SLEEP_MINUTES = 1;
    private static final int RETRY_COUNT_MAX = 50;

    private Timer timer_channels;
    private TimerTask task_channels;

    private final IBinder getChannelsBinder = new GetChannelsBinder();

    public class GetChannelsBinder extends Binder {
        public GetChannelsService getService() {
            return GetChannelsService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("GetChannelsService bind");
        return getChannelsBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("GetChannelsService create");

        // Sticky registration hands over the last LoginEvent at once, so the session may already
        // be set when the first fetch runs.
        EventBus.getDefault().registerSticky(this);

        // Get Channels timer
        final Handler handler = new Handler();
        timer_channels = new Timer();

        task_channels = new TimerTask() {
            @Override
            public void run() {
                // Moves the AsyncTask start from the Timer thread to the thread that ran onCreate.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            new GetChannelsTask().execute();
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // First fetch after 1 ms, then every SLEEP_MINUTES * 60 * 1000 = 60,000 ms.
        timer_channels.schedule(task_channels, 1, SLEEP_MINUTES * 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            timer_channels.cancel();
            timer_channels.purge();
            task_channels.cancel();

            EventBus.getDefault().unregister(this);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onEvent(LoginEvent event) {
        session = event.getSession();

        // Refetches only when a failure is pending; otherwise the new session just waits for the
        // next tick.
        if (retryCount > 0) {
            new GetChannelsTask().execute();
        }
    }

    private class GetChannelsTask extends  AsyncTask <String, Void, ArrayList<Channel_Model>> {

        @Override
        protected ArrayList<Channel_Model> doInBackground(String... params) {
            JsonParser jParser = new JsonParser();

            return jParser.getChannelListAll(session);
        }

        @Override
        protected void onPostExecute(ArrayList<Channel_Model> channels) {
            super.onPostExecute(channels);

            if (retryCount < RETRY_COUNT_MAX && (channels == null || channels.size() == 0)) {
                retryCount++;

                // Relogin and then retry
                Intent reLoginServiceIntent = new Intent(getApplicationContext(), ReloginService.class);
                startService(reLoginServiceIntent);
            } else if (retryCount < RETRY_COUNT_MAX) {
                // Reaching this branch means channels is non-null and non-empty, because the first
                // branch takes null or empty lists while under the limit.
                retryCount = 0; // reset retry count

                // Map of channels by country
                HashMap<String, ArrayList<Channel_Model>> channelsCountriesMap = new HashMap<>();

                for (int i = 0; i < channels.size(); i++) {
                    Channel_Model channel = channels.get(i);

                    // Channel can be assigned into more countries
                    String[] separated_channel_countries = channel.getCh_Country().split(",");

                    // Add channel into country specified by parser
                    for (int j = 0; j < separated_channel_countries.length; j++) {
                        // Duplicate channel
                        Channel_Model tmp_channel = Channel_Model.newInstance(channel);

                        // Add dupliacted channel to country slot
                        if (!channelsCountriesMap.containsKey(separated_channel_countries[j])) {
                            channelsCountriesMap.put(separated_channel_countries[j], new ArrayList<Channel_Model>());
                        }

                        tmp_channel.setCurrent_country(separated_channel_countries[j]);
                        channelsCountriesMap.get(separated_channel_countries[j]).add(tmp_channel);
                    }
                }

                // Get channel countries
                new GetChanCountriesTask(channelsCountriesMap).execute();
            }
        }
    }

    private class GetChanCountriesTask extends  AsyncTask <String, Void, ArrayList<ChannelCountriesModel>> {
        /**
         * Built by GetChannelsTask and handed unchanged to the posted event.
         */
        private final HashMap<String, ArrayList<Channel_Model>> channelsCountriesMap;

        GetChanCountriesTask(HashMap<String, ArrayList<Channel_Model>> channelsCountriesMap) {
            this.channelsCountriesMap = channelsCountriesMap;
        }

        @Override
        protected ArrayList<ChannelCountriesModel> doInBackground(String... params) {
            ArrayList<ChannelCountriesModel> channel_countries;

            HttpClient httpClient = new HttpClient();

            String data = httpClient.getChanCountries(session);

            JSONObject jChannelCountries;
            channel_countries = new ArrayList<>();

            // If the whole response is not a JSON object, the list stays empty and an event with
            // an empty country array is still posted. Inside, an entry missing any of the four
            // fields is skipped, and the rest are kept.
            try {
                jChannelCountries = new JSONObject(data);

                Iterator<?> iteratorChannels = jChannelCountries.keys();

                while(iteratorChannels.hasNext()) {
                    String keyChannels = (String) iteratorChannels.next();

                    try {
                        Object valueChannels = jChannelCountries.get(keyChannels);
                        // Each value is reparsed from its string form so every entry can be read
                        // as a JSONObject.
                        JSONObject jChannel = new JSONObject(valueChannels.toString());

                        ChannelCountriesModel channelCountry = new ChannelCountriesModel();

                        channelCountry.setName(jChannel.getString("country_name"));
                        channelCountry.setShortcut(jChannel.getString("country_shortcut"));
                        channelCountry.setIconURL(jChannel.getString("country_iconurl"));
                        channelCountry.setSort(jChannel.getString("country_sort"));

                        channel_countries.add(channelCountry);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // The final order comes from the country sort values, ascending, not from the key
            // order of JSONObject.keys().
            Collections.sort(channel_countries, new ChannelCountriesComparator());

            return channel_countries;
        }

        @Override
        protected void onPostExecute(ArrayList<ChannelCountriesModel> channelCountriesArraylist) {
            super.onPostExecute(channelCountriesArraylist);

            // Convert to array
            ChannelCountriesModel[] channelCountries = new ChannelCountriesModel[channelCountriesArraylist.size()];

            for (int i = 0; i < channelCountriesArraylist.size(); i++) {
                channelCountries[i] = channelCountriesArraylist.get(i);
            }

            // Sticky, so a screen registering later gets the most recent countries and channel
            // map.
            EventBus.getDefault().postSticky(new GetChannelsWithCountriesEvent(channelCountries, channelsCountriesMap));
        }
    }

    public class ChannelCountriesComparator implements Comparator<ChannelCountriesModel> {
        /**
         * Compares the sort values numerically through Integer.compareTo, so countries come out in
         * ascending sort order.
         */
        public int compare(ChannelCountriesModel left, ChannelCountriesModel right) {
            Integer prvni = left.getSort();
            Integer druha = right.getSort();

            return prvni.compareTo(druha);
        }
    }
}
