/*
 * Shows the archive of one channel, passed in the launching intent, in landscape with the
 * channel's name and logo above a tabbed fragment. While resumed it binds GetArchiveService with
 * the channel id, and results come back as sticky EventBus events handled on the main thread. A
 * titles event fills archiveTitles and an archive event fills archiveListMap. The first archive
 * event creates ListArchiveTabsFragment from the titles held at that moment, and later events
 * update that fragment instead. Session and time offset events are kept in fields the fragment
 * reads, and the toolbar menu opens about, credential clearing, offers and records.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joshdholtz.sentry.Sentry;
import com.squareup.picasso.Picasso;

import cz.telnevio.iptv.classes.Database_TV;
import cz.telnevio.iptv.events.GetArchiveEvent;
import cz.telnevio.iptv.events.GetArchiveTitlesEvent;
import cz.telnevio.iptv.events.LoginEvent;
import cz.telnevio.iptv.events.SkinEvent;
import cz.telnevio.iptv.models.Channel_Model;
import cz.telnevio.iptv.models.Epg_Model;
import cz.telnevio.iptv.services.GetArchiveService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ListArchiveTabs extends FragmentActivity {


    // deklarace layout elementů
    @BindView(R.id.channel_name) TextView channelName;
    @BindView(R.id.channel_picture) ImageView channelPicture;

    // vnitřní proměnné
    public Channel_Model channel;
    /**
     * Empty until a LoginEvent arrives; the fragment reads this field when a context menu item is
     * chosen, so it gets the latest session at that moment.
     */
    public String session = "";
    /**
     * Null until the first GetArchiveEvent creates it; both event handlers only touch it once
     * isStartFragment has turned false.
     */
    public ListArchiveTabsFragment listArchiveTabsFragment;
    /**
     * Taken from SkinEvent and handed to the fragment only when the fragment is created; a later
     * SkinEvent does not reach an existing fragment.
     */
    private long time_offset = 0;

    // Proměnné aplikace
    private GetArchiveService getArchiveService;
    /**
     * Set from bindService's return value in onResume and by the connection callbacks; onPause
     * uses it to decide whether to unbind.
     */
    private boolean isBound = false;
    /**
     * True until the first GetArchiveEvent builds the fragment; it chooses between creating the
     * fragment and updating it.
     */
    private boolean isStartFragment = true;
    /**
     * Set when either dialog is shown and cleared by that dialog's buttons.
     */
    private boolean messageDialogShown = false;

    /**
     * Starts empty and is replaced, not merged, by each GetArchiveTitlesEvent.
     */
    public ArrayList<String> archiveTitles = new ArrayList<String>();
    /**
     * Replaced whole by each GetArchiveEvent and handed out through getArchiveListMap.
     */
    public HashMap<String,ArrayList<Epg_Model>> archiveListMap = new HashMap<String,ArrayList<Epg_Model>>();


    /**
     * Stores the service taken from its binder and tracks whether the binding is live.
     */
    private ServiceConnection getArchiveConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            GetArchiveService.GetArchiveBinder binder = (GetArchiveService.GetArchiveBinder) service;
            getArchiveService = binder.getService();
            isBound = true;
        }
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nastavení LANDSCAPE orientace
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // uložení výchozího layoutu
        setContentView(R.layout.activity_list_archive_tabs);

        // Sentry Crash report
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sentry_string = sharedPref.getString(getString(R.string.saved_sentry_string), getString(R.string.default_sentry_string));
        Sentry.init(getApplicationContext(), sentry_string);

        // Zapni sledování eventů event busem
        EventBus.getDefault().registerSticky(this);


        // Získání Channel modelu z intentu
        channel = getIntent().getExtras().getParcelable("channelModel");

        isStartFragment = true;

        // ButterKnife binding
        ButterKnife.bind(this);

        // Příslušné údaje do layoutu
        channelName.setText(channel.getCh_Name());
        channelPicture.setAlpha(0.6f);
        // A width of 0 lets Picasso keep the logo's proportions while scaling it to 32 pixels
        // high.
        Picasso.with(getApplicationContext()).load(channel.getCh_Logoicon_Uri()).resize(0,32).into(channelPicture);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Returns true for every item, unknown ids included, so each click is reported as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.action_settings) {
                    showAbout();
                } else if (id == R.id.action_clear_credentials) {
                    showClearCredentialsDialog();
                } else if (id == R.id.action_to_offers) {
                    Intent ActivityOffers = new Intent(getApplicationContext(), ActivityOffers.class);
                    startActivity(ActivityOffers);
                } else if (id == R.id.action_records) {
                    Intent ActivityRecords = new Intent(getApplicationContext(), ActivityRecords.class);
                    startActivity(ActivityRecords);
                }

                return true;
            }
        });
        toolbar.inflateMenu(R.menu.list_archive);


    }


    @Override
    protected void onPause(){
        super.onPause();

        // Only unbinds when onResume's bind went through; unbinding a connection that was never
        // bound throws.
        if(isBound){
            unbindService(getArchiveConnection);
        }

    }

    @Override
    protected void onResume(){
        super.onResume();

        Intent getArchiveServiceIntent = new Intent(this, GetArchiveService.class);
        getArchiveServiceIntent.putExtra("ch_id",channel.getCh_Id());
        // Binds again on every resume; BIND_AUTO_CREATE creates the service if needed, and the
        // channel id travels as the "ch_id" extra.
        isBound = bindService(getArchiveServiceIntent, getArchiveConnection, BIND_AUTO_CREATE);

    }


    @Override
    protected void onRestart(){
        super.onRestart();


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Zastavení sledování eventů event busem
        EventBus.getDefault().unregister(this);
        // Sticky events outlive this activity, so they are removed here; otherwise the next
        // opening of this screen would receive the previous channel's titles and archive as soon
        // as it registers.
        EventBus.getDefault().removeStickyEvent(GetArchiveTitlesEvent.class);
        EventBus.getDefault().removeStickyEvent(GetArchiveEvent.class);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){

        // Only the menu key is consumed here; any other key returns whatever the superclass
        // reports.
        boolean result = true;

        // Zachycení stisku tlačítka
        switch(keyCode){
            case KeyEvent.KEYCODE_MENU:

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                if(toolbar.isOverflowMenuShowing()) {
                    toolbar.dismissPopupMenus();
                } else {
                    toolbar.showOverflowMenu();
                }
                break;

            default:
                result = super.onKeyUp(keyCode, event);
        }

        return result;

    }



    public void onEventMainThread(SkinEvent event) {

        // Zpracování eventu s časovým posunem
        time_offset = event.getTime_offset();

    }


    public void onEventMainThread(LoginEvent event) {

        // Zpracování eventu se session
        session = event.getSession();

    }



    /**
     * Replaces archiveTitles; an empty list shows a network-problem toast and finishes the
     * activity. Before the fragment exists the titles are only stored for its creation; afterwards
     * they go to update_tabs, which resizes the tabs.
     */
    public void onEventMainThread(GetArchiveTitlesEvent event){

        // Zachycení výsledku získání tabů
        archiveTitles = event.getArchiveTitles();

        if(archiveTitles.size() == 0){
            Toast.makeText(getApplicationContext(), R.string.message_network_problem, Toast.LENGTH_LONG).show();
            finish();
        }

        // Updatování dle zpráv
        if(!isStartFragment){
            listArchiveTabsFragment.update_tabs(archiveTitles);
        }

    }



    /**
     * Replaces archiveListMap; an empty map shows the network-problem toast and finishes. The
     * first call creates the fragment from the titles received so far, for example three titles
     * give three tabs. If no titles event has arrived yet, the list is the empty initial one and
     * the pager has no pages until update_tabs. Later calls only refresh the row adapters of pages
     * already built.
     */
    public void onEventMainThread(GetArchiveEvent event){

        // Zachycení výsledku získání kompletního archivu
        archiveListMap = event.archiveListMap;

        if(archiveListMap.size() == 0){
            Toast.makeText(getApplicationContext(), R.string.message_network_problem, Toast.LENGTH_LONG).show();
            finish();
        }


        // 1. Spuštění uživatelského rozhraní
        // 2. Updatování rozhraní dle zpráv


        // 1. Spuštění
        if(isStartFragment){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            listArchiveTabsFragment = ListArchiveTabsFragment.newInstance(archiveTitles, time_offset, channel);
            transaction.replace(R.id.list_archive_tabs_fragment, listArchiveTabsFragment);
            transaction.commit();
            isStartFragment = false;
        }

        // 2. Updatování dle zpráv
        else {
            listArchiveTabsFragment.listArchivePagerAdapter.updateList();
        }

    }


    /**
     * Returns the live map held by this activity; the row adapters receive this activity in their
     * constructor.
     */
    public HashMap<String,ArrayList<Epg_Model>> getArchiveListMap(){
        return archiveListMap;
    }




    /**
     * Informační dialog o aplikaci
     */
    protected void showAbout() {

        // Inflate the about message contents
        String app_version = null;
        // If the package lookup throws, app_version stays null and the label shows "null" after
        // the prefix.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            app_version = info.versionName;
        }
        catch (Exception e) {}
        View messageView = getLayoutInflater().inflate(R.layout.about, null, false);



        // Force the default text color.
        TextView textView = (TextView) messageView.findViewById(R.id.about_credits);
        TextView app_version_text = (TextView) messageView.findViewById(R.id.app_version);
        // The credits text's default colour is applied to both text views so the version label
        // matches it.
        int defaultColor = textView.getTextColors().getDefaultColor();
        textView.setTextColor(defaultColor);
        app_version_text.setTextColor(defaultColor);
        app_version_text.setText("Verze aplikace: " + app_version);


        // Vytvoření a zobrazení dialogu
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setView(messageView);
        builder.setNeutralButton(R.string.button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                messageDialogShown = false;
            }
        });
        builder.create();
        builder.show();
        // Set after the dialog is shown; the close button clears it again.
        messageDialogShown = true;
    }


    /**
     * Dialog vymazání credentials
     */
    protected void showClearCredentialsDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_clear_credenitals);
        builder.setMessage(R.string.dialog_clear_credentials_message);

        builder.setPositiveButton(R.string.dialog_clear_credentials_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {

                try {
                    messageDialogShown = false;


                    // Credentials are cleared before MainActivity starts and this activity
                    // finishes; if anything here throws, the stack trace is printed and the user
                    // stays on this screen.
                    Database_TV db = new Database_TV(getApplicationContext());
                    db.clearCredentials();
                    db.close();

                    // Start MainActivity
                    Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(mainActivityIntent);
                    finish();

                }

                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        builder.setNegativeButton(R.string.dialog_close_application_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                messageDialogShown = false;
            }
        });


        // Not cancelable, so only the two buttons close the dialog and each of them resets
        // messageDialogShown.
        builder.setCancelable(false);
        builder.create().show();
        messageDialogShown = true;

    }




}
