/*
 * Shows the user's recordings under a used/allocated storage line and lets them play or delete
 * each one through a context menu. A sticky LoginEvent supplies the session and starts a Timer
 * that, every 20 seconds, posts GetRecordStatTask and GetRecordingsTask to the main thread. The
 * recordings result alone decides whether the list is refilled, or cleared and ReloginService
 * started, and it updates a class-wide retry counter. Clicking or long-pressing a row opens the
 * context menu. Play starts Play_Record with the list and position. Remove asks for confirmation
 * and runs RecordsRemoveTask, which reports the outcome in a dialog.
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
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joshdholtz.sentry.Sentry;

import cz.telnevio.iptv.adapters.RecordRowAdapter;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.classes.JsonParser;
import cz.telnevio.iptv.events.LoginEvent;
import cz.telnevio.iptv.models.RecordModel;
import cz.telnevio.iptv.models.RecordStatModel;
import cz.telnevio.iptv.services.ReloginService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityRecords extends Activity {

    private String session = "";
    private Context context = this;

    @BindView(R.id.record_stat) TextView record_stat;
    @BindView(R.id.records) ListView records;

    public ArrayList<RecordModel> recordModels = new ArrayList<>();

    private RecordRowAdapter record_row_adapter;

    private Timer timer_records;
    private TimerTask task_records;
    /**
     * Static, so the count is shared by all ActivityRecords instances and survives recreation; it
     * is separate from the counter of the offers screen.
     */
    private static int retryCount = 0;
    private static final int RETRY_COUNT_MAX = 50;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_records);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String sentry_string = sharedPref.getString(getString(R.string.saved_sentry_string), getString(R.string.default_sentry_string));

        Sentry.init(getApplicationContext(), sentry_string);

        // A sticky LoginEvent is delivered during this call; its first poll runs on the main
        // looper only after onCreate returns, when the views and adapter below are ready.
        EventBus.getDefault().registerSticky(this);
        ButterKnife.bind(this);

        records.requestFocus();

        record_row_adapter = new RecordRowAdapter(records.getContext(), recordModels);
        records.setAdapter(record_row_adapter);
        // Makes a long press on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(records);
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering comes first so it still happens when no login arrived and the null
            // timer makes the following calls throw into the empty catch.
            EventBus.getDefault().unregister(this);
            timer_records.cancel();
            timer_records.purge();
            task_records.cancel();
        } catch (Exception e) {
        }
    }

    public void onEventMainThread(final LoginEvent event) {
        this.session = event.getSession();
        // A new LoginEvent during retries replaces the running timer so only one polling loop
        // exists; on the first login the timer fields may still be null, hence the null check.
        if (timer_records != null) {
            timer_records.cancel();
            timer_records.purge();
            task_records.cancel();
        }
        // Created on the main thread so the Timer thread's posts run on the UI thread, where both
        // AsyncTasks must be started.
        final Handler handler_records = new Handler();
        timer_records = new Timer();
        task_records = new TimerTask() {
            public void run() {
                handler_records.post(new Runnable() {
                    public void run() {
                        // Both tasks start on each tick and finish independently, so the storage
                        // line and the list can update in either order.
                        new GetRecordStatTask().execute();
                        new GetRecordingsTask().execute();
                    }
                });
            }
        };
        // First tick after 1 ms, then about every 20 seconds until cancelled.
        timer_records.schedule(task_records, 1, 20000);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.records) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The row is looked up in the adapter by the position the list reported for the
            // pressed item.
            final RecordModel recordModel = (RecordModel) record_row_adapter.getItem(info.position);
            menu.setHeaderTitle(recordModel.getRec_program_name());
            // Only a state of exactly "recorded" gets the playable entry; any other state gets a
            // placeholder item that onContextItemSelected ignores.
            if (recordModel.getRec_state().equals("recorded")) {
                menu.add(0, R.integer.play_record, 0, R.string.play_record);
            } else {
                menu.add(0, R.integer.play_record_disabled, 0, R.string.play_record_disabled);
            }
            // Order values 0, 10 and 90 keep the play entry first, remove second and close last.
            menu.add(0, R.integer.records_remove, 10, R.string.action_records_remove);
            menu.add(0, R.integer.back, 90, R.string.dialog_close_application_button_cancel);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are resource ids, so the switch matches them against the same R.integer ids
        // used when the menu was built.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemId = item.getItemId();
        final RecordModel recordModel = (RecordModel) records.getItemAtPosition(info.position);
        switch (menuItemId) {
            case R.integer.play_record:
                Intent playRecordIntent = new Intent(this, Play_Record.class);
                playRecordIntent.putExtra("recordModel", recordModel);
                playRecordIntent.putExtra("session", session);
                playRecordIntent.putExtra("recordModels", recordModels);
                playRecordIntent.putExtra("position", info.position);
                // Started for a result with request code 120, passing the whole list and the
                // position along with the chosen recording and the current session.
                startActivityForResult(playRecordIntent, 120);
                break;
            case R.integer.records_remove:
                showRecordsRemoveActionDialog(recordModel);
                break;
            default:
                break;
        }
        // Returns true for every item, marking the selection handled, including close and the
        // disabled placeholder, which fall to default and do nothing.
        return true;
    }

    protected void showRecordsRemoveActionDialog(final RecordModel recordModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.action_records_remove);
        builder.setMessage(getResources().getString(R.string.dialog_records_remove_text_prefix) + " " + recordModel.getRec_program_name() + " " + getResources().getString(R.string.dialog_records_remove_text_suffix));
        builder.setPositiveButton(R.string.dialog_button_records_remove, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                // The session is copied into the task at the moment the user confirms, so a later
                // LoginEvent does not change this request.
                new RecordsRemoveTask(session, recordModel.getRec_id()).execute();
            }
        });
        builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                //Do nothing
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    private class RecordsRemoveTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Shadows the activity's session field and keeps the value given at construction.
         */
        private final String session;
        private final int rec_id;

        RecordsRemoveTask(String session, int rec_id) {
            this.session = session;
            this.rec_id = rec_id;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String data = new HttpClient().recordsRemove(session, rec_id);
            // Any reply other than the two error strings counts as success, e.g. "badcode" gives
            // false and the failure dialog, any other text gives true.
            return !data.equals("badcode") && !data.equals("unknown");
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // Either branch shows a close-only dialog that cannot be cancelled; only the message
            // differs, and the list is refreshed only by the next poll.
            if (result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.action_records_remove);
                builder.setMessage(R.string.dialog_records_remove_start_text);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        //Do nothing
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.action_records_remove);
                builder.setMessage(R.string.dialog_records_remove_start_failed_text);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        //Do nothing
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    private class GetRecordingsTask extends AsyncTask<String, Void, ArrayList<RecordModel>> {

        @Override
        protected ArrayList<RecordModel> doInBackground(String... params) {
            return new JsonParser().getRecordings(session);
        }

        @Override
        protected void onPostExecute(final ArrayList<RecordModel> recordModelsTask) {
            super.onPostExecute(recordModelsTask);
            // Only the recordings result drives relogin and the retry count; a null or empty list
            // is treated as a failed session, and the list shows it empty.
            if (retryCount < RETRY_COUNT_MAX && (recordModelsTask == null || recordModelsTask.size() == 0)) {
                retryCount++;
                recordModels.clear();
                record_row_adapter.notifyDataSetChanged();
                Intent reLoginServiceIntent = new Intent(getApplicationContext(), ReloginService.class);
                startService(reLoginServiceIntent);
            } else if (recordModelsTask.size() > 0) {
                retryCount = 0;
                recordModels.removeAll(recordModels);
                recordModels.addAll(recordModelsTask);
                record_row_adapter.notifyDataSetChanged();
                // Re-set on each successful poll so a plain click opens the same context menu a
                // long press does; any exception from opening it is swallowed.
                records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
                        try {
                            openContextMenu(v);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    private class GetRecordStatTask extends AsyncTask<String, Void, RecordStatModel> {

        @Override
        protected RecordStatModel doInBackground(String... params) {
            // Runs off the main thread with the session current at that moment.
            return new JsonParser().getRecordStat(session);
        }

        @Override
        protected void onPostExecute(final RecordStatModel recordStatModel) {
            // Joins used and allocated space with a slash, e.g. getters returning 12 and 100 show
            // "12/100".
            record_stat.setText(recordStatModel.getSpace_used_String() + "/" + recordStatModel.getSpace_allocated_String());
        }
    }
}
