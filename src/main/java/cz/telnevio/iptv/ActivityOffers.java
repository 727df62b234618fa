/*
 * Shows a list of offers fetched from the server and lets the user accept one. A sticky LoginEvent
 * supplies the session and starts a Timer that posts GetOffersTask to the main thread every 20
 * seconds. The task fetches offers in the background. A non-empty result refills the list and
 * adapter. An empty or null one starts ReloginService and counts the failure in a class-wide retry
 * counter. Tapping an offer opens a dialog whose accept button runs AcceptOfferTask with that
 * offer's id. onDestroy unregisters from the bus and stops the timer.
 */
package cz.telnevio.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joshdholtz.sentry.Sentry;

import cz.telnevio.iptv.adapters.Offer_Row_Adapter;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.classes.JsonParser;
import cz.telnevio.iptv.events.LoginEvent;
import cz.telnevio.iptv.models.OfferModel;
import cz.telnevio.iptv.services.ReloginService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityOffers extends Activity {

    private String session = "";
    /**
     * Set when the instance is constructed, so the inner tasks and dialog builders can use the
     * activity as their Context.
     */
    private Context context = this;

    @BindView(R.id.offers) ListView offers;

    public ArrayList<OfferModel> offerModels = new ArrayList<>();

    private Offer_Row_Adapter offer_row_adapter;

    private Timer timer_offers;
    private TimerTask task_offers;
    /**
     * Static, so the failure count is shared by every ActivityOffers instance and survives the
     * activity being recreated; only a non-empty offer list resets it.
     */
    private static int retryCount = 0;
    private static final int RETRY_COUNT_MAX = 50;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_offers);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String sentry_string = sharedPref.getString(getString(R.string.saved_sentry_string), getString(R.string.default_sentry_string));

        Sentry.init(getApplicationContext(), sentry_string);

        // A LoginEvent posted sticky before this activity started is delivered during this call
        // and starts polling; the first GetOffersTask still runs only after onCreate returns,
        // because it waits on the main looper, so the views and adapter set up below exist by
        // then.
        EventBus.getDefault().registerSticky(this);
        ButterKnife.bind(this);

        offers.requestFocus();

        offer_row_adapter = new Offer_Row_Adapter(offers.getContext(), offerModels);
        offers.setAdapter(offer_row_adapter);
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering comes first so it still happens when no LoginEvent has arrived, in
            // which case the null timer makes the next call throw into the empty catch.
            EventBus.getDefault().unregister(this);
            timer_offers.cancel();
            timer_offers.purge();
            task_offers.cancel();
        } catch (Exception e) {
        }
    }

    public void onEventMainThread(final LoginEvent event) {
        this.session = event.getSession();
        // A later LoginEvent finds the old timer still running; cancelling it first keeps only one
        // polling timer alive. On the first login of this instance the timer fields are still null.
        if (timer_offers != null) {
            timer_offers.cancel();
            timer_offers.purge();
            task_offers.cancel();
        }
        // Created on the main thread, so work the Timer's background thread posts here runs on the
        // UI thread, where AsyncTask.execute has to be called.
        final Handler handler_offers = new Handler();
        timer_offers = new Timer();
        task_offers = new TimerTask() {
            public void run() {
                handler_offers.post(new Runnable() {
                    public void run() {
                        new GetOffersTask().execute();
                    }
                });
            }
        };
        // First run after 1 ms, then roughly every 20 seconds until cancelled; each tick only
        // posts, so a slow fetch can overlap the next one.
        timer_offers.schedule(task_offers, 1, 20000);
    }

    private class GetOffersTask extends AsyncTask<String, Void, ArrayList<OfferModel>> {

        @Override
        protected ArrayList<OfferModel> doInBackground(String... params) {
            // Runs off the main thread and reads whatever session the latest LoginEvent has set.
            return new JsonParser().getOffers(session);
        }

        @Override
        protected void onPostExecute(final ArrayList<OfferModel> offerModelsTask) {
            super.onPostExecute(offerModelsTask);
            // An empty or null result counts as a failure and asks ReloginService for a new
            // session; after 50 failures in a row an empty result changes nothing and no relogin is
            // requested, while a later non-empty one is shown and resets the count.
            if (retryCount < RETRY_COUNT_MAX && (offerModelsTask == null || offerModelsTask.size() == 0)) {
                retryCount++;
                Intent reLoginServiceIntent = new Intent(getApplicationContext(), ReloginService.class);
                startService(reLoginServiceIntent);
            } else if (offerModelsTask != null && offerModelsTask.size() > 0) {
                retryCount = 0;
                // removeAll of the list itself empties it, so the same list object is refilled in
                // place before the adapter is told to redraw.
                offerModels.removeAll(offerModels);
                offerModels.addAll(offerModelsTask);
                offer_row_adapter.notifyDataSetChanged();
                // A new listener replaces the previous one on each successful poll; it reads the
                // row from the ListView at click time, so it sees the current contents.
                offers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        final OfferModel offerModel = (OfferModel) offers.getItemAtPosition(position);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.dialog_messages);
                        builder.setMessage(offerModel.getOf_data() + "\n\n" + offerModel.getOf_question());
                        builder.setNegativeButton(R.string.dialog_button_reject_offer, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                //Do nothing
                            }
                        });
                        builder.setPositiveButton(R.string.dialog_button_accept_offer, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                new AcceptOfferTask(offerModel.getOf_id()).execute();
                            }
                        });
                        // With cancelling disabled, back or an outside tap does not close the
                        // dialog; the user must pick reject or accept.
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                });
            }
        }
    }

    private class AcceptOfferTask extends AsyncTask<String, Void, String> {
        /**
         * Fixed at construction so the request carries the id of the offer shown in the dialog,
         * even if a later poll refreshes the list meanwhile.
         */
        private final int of_id;

        public AcceptOfferTask(int of_id) {
            this.of_id = of_id;
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses the session current when the background work runs; the offer list itself
            // changes only on the next timer poll.
            return new HttpClient().acceptOffer(session, of_id);
        }

        @Override
        protected void onPostExecute(final String accept_offer) {
            super.onPostExecute(accept_offer);
        }
    }
}
