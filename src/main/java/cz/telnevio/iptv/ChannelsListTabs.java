/*
 * Runs the landscape channel-list screen of an IPTV client. It shows a spinner, subscribes to the
 * event bus, and places the tab fragment once a channels-with-countries event arrives. Background
 * services follow the lifecycle: ping runs from creation to destruction, the skin service is
 * started and the channel and message services are bound on each resume and unbound on pause, and
 * logout is requested with the current session on destroy. Event handlers fill shared state
 * (session, time offset, channel map) that later steps read. The messageDialogShown flag is shared
 * by the dialogs so that server "window" messages do not open while another of them is marked
 * open.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import cz.telnevio.iptv.classes.Database_TV;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.classes.InterfaceUtility;
import cz.telnevio.iptv.classes.SerialReplacer;
import cz.telnevio.iptv.events.GetChannelsWithCountriesEvent;
import cz.telnevio.iptv.events.LoginEvent;
import cz.telnevio.iptv.events.MessageEvent;
import cz.telnevio.iptv.events.SkinEvent;
import cz.telnevio.iptv.events.UnableToLoginEvent;
import cz.telnevio.iptv.models.ChannelCountriesModel;
import cz.telnevio.iptv.models.Channel_Model;
import cz.telnevio.iptv.models.MessageModel;
import cz.telnevio.iptv.services.GetChannelsService;
import cz.telnevio.iptv.services.GetMessagesService;
import cz.telnevio.iptv.services.GetSkinService;
import cz.telnevio.iptv.services.LogoutService;
import cz.telnevio.iptv.services.PingService;
import cz.telnevio.iptv.view.ChangeLog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class ChannelsListTabs extends FragmentActivity {

    /**
     * Session token; empty until a LoginEvent arrives, then sent with the serial replacement
     * request and to LogoutService on destroy.
     */
    public String session = "";
    /**
     * Offset from the latest SkinEvent; it is copied into the fragment only when the fragment is
     * first created, so later SkinEvents do not reach an existing fragment.
     */
    private long time_offset = 0;

    private ProgressDialog ringProgressDialog;
    /**
     * Set from bindService's return value in onResume and again by the connections; onPause reads
     * them to decide what to unbind.
     */
    private boolean isBound = false;
    private boolean isBoundMessages = false;
    /**
     * True while a dialog opened here is marked showing; set after show and cleared by its buttons
     * (or by cancel in the about dialog). Window messages are dropped while it is true.
     */
    private boolean messageDialogShown = false;

    /**
     * Replaced wholesale by each GetChannelsWithCountriesEvent, and becomes null if the event
     * carries null.
     */
    public HashMap<String, ArrayList<Channel_Model>> channelsCountriesMap = new HashMap<>();
    public ChannelCountriesModel[] channelCountries;
    private GetChannelsService getChannelsService;
    private GetMessagesService getMessagesService;

    /**
     * Null until the first non-empty channel list arrives; once set, later channel events update
     * the list instead of creating a new fragment.
     */
    public ChannelsListTabsFragment channelsListTabsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_channels_list_tabs);


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String sentry_string = sharedPref.getString(getString(R.string.saved_sentry_string),
                getString(R.string.default_sentry_string));
        Sentry.init(getApplicationContext(), sentry_string);


        ringProgressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
        ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable lets the user dismiss the spinner with back; otherwise it stays until the
        // channel list arrives.
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.setTitle(R.string.dialog_please_wait);
        ringProgressDialog.setMessage(getString(R.string.loading_nacitani_programu));
        ringProgressDialog.show();

        // Sticky registration also delivers sticky events already posted, so a login or skin event
        // sent before this activity existed can still fill session and time_offset before the
        // serial task below starts.
        EventBus.getDefault().registerSticky(this);

        // Each creation starts with no dialog marked open, so the first window message can be
        // shown.
        messageDialogShown = false;

        // start PingService
        Intent pingServiceIntent = new Intent(this, PingService.class);
        startService(pingServiceIntent);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();

                        if (id == R.id.action_settings) {
                            showAbout();
                        } else if (id == R.id.action_clear_credentials) {
                            showClearCredentialsDialog();
                        } else if (id == R.id.action_to_offers) {
                            startActivity(new Intent(getApplicationContext(), ActivityOffers.class));
                        } else if (id == R.id.action_records) {
                            startActivity(new Intent(getApplicationContext(), ActivityRecords.class));
                        }

                        // Returning true marks every item as handled, including ids not matched
                        // above.
                        return true;
                    }
                });

        toolbar.inflateMenu(R.menu.list_channels_tabbet);

        /* report the device MAC addresses once to replace the serial */
        SerialReplacer sr = new SerialReplacer(this);
        // SerialReplacer remembers an accepted replacement, so later launches skip the task; until
        // then it runs on every creation.
        if (!sr.isReplaced())
            new ReplaceSerialTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onPause app");

        // unbind getChannelsService
        if (isBound) {
            // Only connections that bindService reported as bound are unbound, because unbinding a
            // connection that was never bound throws IllegalArgumentException.
            unbindService(getChannelsConnection);
        }

        if (isBoundMessages) {
            unbindService(getMessagesConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume app");

        // GetSkinService
        Intent startServiceIntent = new Intent(this, GetSkinService.class);
        // Started again on every resume, so skin and time offset are refreshed whenever the screen
        // returns to the front.
        startService(startServiceIntent);

        // GetChannelsService
        Intent getChannelsServiceIntent = new Intent(this, GetChannelsService.class);
        // BIND_AUTO_CREATE creates the service if needed; true here means the bind was accepted,
        // before onServiceConnected has run.
        isBound = bindService(getChannelsServiceIntent, getChannelsConnection, Context.BIND_AUTO_CREATE);

        // GetMessagesService
        Intent getMessagesServiceIntent = new Intent(this, GetMessagesService.class);
        isBoundMessages = bindService(getMessagesServiceIntent, getMessagesConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // start LogoutService
        Intent logoutServiceIntent = new Intent(this, LogoutService.class);
        logoutServiceIntent.putExtra(LogoutService.MSG_IN, session);
        startService(logoutServiceIntent);

        // stop PingService
        Intent pingServiceIntent = new Intent(this, PingService.class);
        stopService(pingServiceIntent);

        // unregister EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens a confirmation, and only that dialog's OK button
        // finishes the activity.
        showCloseApplicationDialog();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the toolbar overflow menu, closing it when open and
        // opening it otherwise, and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar.isOverflowMenuShowing())
                toolbar.dismissPopupMenus();
            else toolbar.showOverflowMenu();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private ServiceConnection getChannelsConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // cast the IBinder and get the GetChannelsService instance
            GetChannelsService.GetChannelsBinder binder = (GetChannelsService.GetChannelsBinder) service;
            getChannelsService = binder.getService();
            isBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the service connection is lost, not on unbindService,
            // so the flag is cleared here for that case.
            isBound = false;
        }
    };

    private ServiceConnection getMessagesConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // cast the IBinder and get the GetMessagesService instance
            GetMessagesService.GetMessagesBinder binder_messages = (GetMessagesService.GetMessagesBinder) service;
            getMessagesService = binder_messages.getService();
            isBoundMessages = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            isBoundMessages = false;
        }
    };

    @SuppressWarnings("unused")
    public void onEventMainThread(SkinEvent event) {
        time_offset = event.getTime_offset();
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(LoginEvent event) {
        session = event.getSession();
    }

    /**
     * Per EventBus naming, this handler runs on whichever thread posted the event, unlike the
     * MainThread handlers.
     */
    @SuppressWarnings("unused")
    public void onEvent(GetChannelsWithCountriesEvent event) {
        channelsCountriesMap = event.getChannelsCountriesMap();
        channelCountries = event.getChannelCountries();

        // Any missing or empty part counts as a network failure: a long toast is shown and the
        // activity closes.
        if (channelCountries == null || channelCountries.length == 0 || channelsCountriesMap == null || channelsCountriesMap.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.message_network_problem, Toast.LENGTH_LONG).show();
            finish();
        } else
            // show program list fragment
            if (channelsListTabsFragment == null) {
                // Built once, from the countries array and the offset known at this moment;
                // replace puts it into the container whatever was there before.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                channelsListTabsFragment = ChannelsListTabsFragment.newInstance(channelCountries, time_offset);
                transaction.replace(R.id.channels_list_tabs_fragment, channelsListTabsFragment);
                transaction.commit();

                // dismiss loading dialog
                try {
                    // Exceptions from dismissing the spinner are ignored so the change log step
                    // still runs.
                    ringProgressDialog.dismiss();
                } catch (Exception e) {
                }

                // changeLog show
                ChangeLog cl = new ChangeLog(this);
                // The change log can appear only with the first channel list, never on later
                // updates, and only when firstRun reports true.
                if (cl.firstRun())
                    cl.getLogDialog().show();
            } else {
                // Later events refresh the existing pager adapter in place; the new
                // channelCountries array is not handed to the fragment here.
                channelsListTabsFragment.listChannelsPagerAdapter.updateList();
            }
    }

    @SuppressWarnings("unused")
    public void onEvent(MessageEvent event) {
        // Exceptions below, including a null type or action in a string switch, are swallowed, so
        // a malformed message shows nothing.
        MessageModel messageModel = event.getMessageModel();
        try {
            switch (messageModel.getMsg_type()) {

                case "inline":      //toast inline
                    final Toast toast = Toast.makeText(getBaseContext(), messageModel.getMsg_body(), Toast.LENGTH_SHORT);
                    toast.show();
                    // Calls show about once a second for 19 s, roughly 19 ticks plus onFinish, to
                    // keep a short toast on screen far longer than LENGTH_SHORT.
                    CountDownTimer toastCountDown = new CountDownTimer(19000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            toast.show();
                        }

                        public void onFinish() {
                            toast.show();
                        }
                    };
                    toastCountDown.start();
                    break;

                case "window":      //show messages as dialog
                    // One window message dialog at a time; a message that arrives while any dialog
                    // here is marked open is dropped, not queued.
                    if (!messageDialogShown) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.dialog_messages);
                        builder.setMessage(messageModel.getMsg_body());

                        // Only display_offers adds a second button; any other action leaves just
                        // the close button.
                        switch (messageModel.getMsg_action()) {
                            case "display_offers":
                                builder.setNegativeButton(R.string.dialog_button_show_offers, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        messageDialogShown = false;
                                        startActivity(new Intent(getApplicationContext(), ActivityOffers.class));
                                    }
                                });
                                break;

                            default:
                                break;
                        }

                        builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                messageDialogShown = false;
                            }
                        });
                        // Not cancelable, so the flag is cleared only through a button and back
                        // cannot leave it stuck true.
                        builder.setCancelable(false);

                        AlertDialog alert = builder.create();
                        alert.show();

                        messageDialogShown = true;
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
        }

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UnableToLoginEvent event) {
        showUnableToConnectDialog(event.getMessage());
    }


    public HashMap<String, ArrayList<Channel_Model>> getChannelsCountriesMap() {
        return channelsCountriesMap;
    }

    /**
     * Returns the instant at which a Prague clock shows the wall-clock time the device's default
     * zone shows for timestamp. Example: device zone UTC, timestamp 12:00:00.000 UTC in winter; it
     * formats as 12:00:00.000, which is parsed as Prague (UTC+1) 12:00, a value 3,600,000 ms
     * smaller. With the device already on Prague time the value is unchanged.
     */
    public long getTimestamp(long timestamp) {
        // reinterpret the local wall-clock time as Europe/Prague time
        SimpleDateFormat sdf_in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date_in = new Date(timestamp);
        String inputString = sdf_in.format(date_in);

        SimpleDateFormat sdf_out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf_out.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));

        try {
            Date date_out = sdf_out.parse(inputString);
            timestamp = date_out.getTime();
        } catch (Exception e) {
            // On a parse failure the input timestamp is returned unchanged.
            e.printStackTrace();
        }

        return timestamp;
    }

    // -----------------------------
    // alerts & dialogs
    // -----------------------------

    protected void showAbout() {
        // If the package lookup throws, this stays null and the label shows the text null.
        String app_version = null;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            app_version = info.versionName;
        } catch (Exception e) {
        }


        // Inflate the about message contents
        View messageView = getLayoutInflater().inflate(R.layout.about, null, false);
        TextView textView = (TextView) messageView.findViewById(R.id.about_credits);
        TextView app_version_text = (TextView) messageView.findViewById(R.id.app_version);
        // Both text views take the credits view's default color so they match each other.
        int defaultColor = textView.getTextColors().getDefaultColor();
        textView.setTextColor(defaultColor);
        app_version_text.setTextColor(defaultColor);
        app_version_text.setText("Verze aplikace: " + app_version);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.app_name);

        builder.setView(messageView);
        builder.setNeutralButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // This dialog can be cancelled, so the flag is cleared both here and in the cancel
                // listener.
                messageDialogShown = false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                messageDialogShown = false;
            }
        });


        builder.create();
        builder.show();

        messageDialogShown = true;
    }

    protected void showCloseApplicationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_close_application_title);
        builder.setMessage(R.string.dialog_close_application_message);

        builder.setPositiveButton(R.string.dialog_close_application_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                try {
                    messageDialogShown = false;
                    // finish leads to onDestroy, which requests logout and stops the ping service.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_close_application_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                messageDialogShown = false;
            }
        });
        builder.setCancelable(false);


        AlertDialog alert = builder.create();
        alert.show();

        messageDialogShown = true;
    }

    protected void showClearCredentialsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_clear_credenitals);
        builder.setMessage(R.string.dialog_clear_credentials_message);

        builder.setPositiveButton(R.string.dialog_clear_credentials_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                try {
                    messageDialogShown = false;

                    // clear stored credentials
                    Database_TV db = new Database_TV(getApplicationContext());
                    // Credentials are cleared before MainActivity starts, so it opens without
                    // stored credentials; finishing this activity then logs the session out in
                    // onDestroy.
                    db.clearCredentials();
                    db.close();

                    // start MainActivity
                    Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(mainActivityIntent);

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_close_application_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                messageDialogShown = false;
            }
        });
        builder.setCancelable(false);


        AlertDialog alert = builder.create();
        alert.show();

        messageDialogShown = true;
    }

    /**
     * Shown for UnableToLoginEvent; the dialog cannot be cancelled and its only button closes the
     * activity.
     */
    protected void showUnableToConnectDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_close_application_title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.dialog_close_application_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                try {
                    messageDialogShown = false;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setCancelable(false);


        AlertDialog alert = builder.create();
        alert.show();

        messageDialogShown = true;
    }

    /*-------------- AsyncTask --------------*/

    private class ReplaceSerialTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Both addresses are read off the main thread; each must be non-null and 17 characters
            // long, the length of six colon-separated hex pairs, or nothing is sent.
            String mac_wifi = InterfaceUtility.getMACAddress("wlan0");
            String mac_ethernet = InterfaceUtility.getMACAddress("eth0");

            if (mac_wifi != null && mac_wifi.length() == 17 && mac_ethernet != null && mac_ethernet.length() == 17) {
                HttpClient httpClient = new HttpClient();
                // session is read when the task runs, from the background thread.
                String result = httpClient.replaceSerial(session, mac_wifi, mac_ethernet);
                // Any reply other than these two strings counts as accepted and is remembered, so
                // the request is not repeated on later launches.
                if (!result.equals("badcode") && !result.equals("unknown")) {
                    // remember that the serial has been replaced
                    SerialReplacer sr = new SerialReplacer(getApplicationContext());
                    sr.setReplaced();
                }
            }

            return null;
        }
    }
}
