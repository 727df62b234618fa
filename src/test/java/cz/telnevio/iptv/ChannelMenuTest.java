package cz.telnevio.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Timer;
import java.util.TimerTask;

import cz.telnevio.iptv.classes.Database_TV;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.classes.InterfaceUtility;
import cz.telnevio.iptv.models.Channel_Model;

import static cz.telnevio.iptv.Steps.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: the channel menu, the toolbar menu and the keys of the channel list. */
@RunWith(RobolectricTestRunner.class)
public class ChannelMenuTest {
    private Device device;
    private ChannelsListTabs tabs;
    private ListView list;

    @Before
    public void start() throws Exception {
        device = new Device();
        tabs = channelList(device, "novak");
        list = (ListView) tabs.findViewById(R.id.channelList);
    }

    @After
    public void stop() {
        device.shutdown();
    }

    /**
     * Logs in by device id as that user and returns the channel list, change log closed; the
     * session's messages are taken and their 40 s timer (real time) stopped: tests poll themselves.
     */
    static ChannelsListTabs channelList(Device device, String login) throws Exception {
        // The MAC must be registered before launch, or the login by device id finds no user.
        device.backend.registerDevice(InterfaceUtility.getMACAddress("eth0"), login);
        device.launch(LoginIDActivity.class);
        // After the first login, the latest dialog is the change log; dismissing it leaves the
        // list on top.
        ShadowDialog.getLatestDialog().dismiss();
        ChannelsListTabs tabs = device.current(ChannelsListTabs.class);
        ((Timer) field(field(tabs, "getMessagesService"), "timer_messages")).cancel();
        // getMessages takes the session's messages; this loops until the server answers an empty
        // list, so no message dialog appears mid-test.
        while (!new HttpClient().getMessages(tabs.session).equals("[]")) {
        }
        return tabs;
    }

    /** Taps a row: its context menu. */
    static AlertDialog menu(Device device, ListView list, int row) {
        // The tap only posts work; settle lets the context menu open before it is read.
        shadowOf(list).performItemClick(row);
        device.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String entries(AlertDialog menu) {
        StringBuilder b = new StringBuilder();
        // Every entry is followed by "|", so the expected strings end with one too.
        for (int i = 0; i < menu.getListView().getCount(); i++) b.append(menu.getListView().getItemAtPosition(i)).append('|');
        return b.toString();
    }

    static void choose(Device device, AlertDialog menu, String entry) {
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(entry)) {
                shadowOf(items).performItemClick(i);
                device.settle();
                return;
            }
        }
        // Fails with the entries found, to show what the menu held instead.
        throw new AssertionError(entry + " not in " + entries(menu));
    }

    static void press(Device device, int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        device.settle();
    }

    /** What the timer of that object does at its next period. */
    static void tick(Device device, Object o, String task) throws Exception {
        ((TimerTask) field(o, task)).run();
        device.settle();
    }

    static boolean shows(Device device, String text) {
        return device.screen().contains(text);
    }

    @Test
    public void recordingAskedForJustBeforeTheListClosesIsMadeWithoutADialog() throws Exception {
        choose(device, menu(device, list, 0), "Nahrát následující pořad");
        synchronized (device.backend) {   // the server answers after the list has gone away
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            tabs.getSupportFragmentManager().beginTransaction().remove(tabs.channelsListTabsFragment).commitNow();
        }
        device.settle();
        assertEquals(1, device.backend.recordings("novak").size());
        assertFalse(shows(device, "Nahrávání bylo naplánováno."));
    }

    @Test
    public void favouriteAndRecordingShowAfterRefresh() throws Exception {
        choose(device, menu(device, list, 0), "Přidat do oblíbených");
        assertTrue(shows(device, "Kanál byl přidán do oblíbených."));
        press(device, AlertDialog.BUTTON_POSITIVE);
        choose(device, menu(device, list, 0), "Nahrát následující pořad");
        press(device, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(device, "Nahrávání bylo naplánováno."));
        press(device, AlertDialog.BUTTON_POSITIVE);

        // The star and the "(naplánováno)" label show only after the channel refresh.
        tick(device, field(tabs, "getChannelsService"), "task_channels");
        Channel_Model ct1 = tabs.getChannelsCountriesMap().get("cz").get(0);
        assertTrue(shows(device, "★ ČT1"));
        assertTrue(shows(device, ct1.getEpg_Model_Next().getProgram_Name() + " (naplánováno)"));

        choose(device, menu(device, list, 0), "Odebrat z oblíbených");
        assertTrue(shows(device, "Kanál byl odebrán z oblíbených."));
        press(device, AlertDialog.BUTTON_POSITIVE);
        choose(device, menu(device, list, 0), "Odstranit nahrávku následujícího pořadu");
        press(device, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(device, "Nahrávka byla odstraněna."));
        assertTrue(device.backend.favourites("novak").isEmpty());
        assertTrue(device.backend.recordings("novak").isEmpty());
    }

    @Test
    public void entriesFollowChannelFlagsAndDisabledOnesExplain() throws Exception {
        // Nova: no recording on the channel
        AlertDialog nova = menu(device, list, 1);
        assertEquals("Sledovat živě|Sledovat od začátku|Archiv|Přidat do oblíbených|Nahrát aktuální pořad (nedostupné)|"
                + "Nahrát následující pořad (nedostupné)|Zpět|", entries(nova));
        choose(device, nova, "Nahrát následující pořad (nedostupné)");
        assertTrue(shows(device, "Tato akce není pro tento kanál dostupná."));
        press(device, AlertDialog.BUTTON_POSITIVE);

        // Changes only the model in memory; the menu built next must offer the set-top-box-only
        // entry.
        tabs.getChannelsCountriesMap().get("cz").get(1).setCh_Allowed_Live("0");
        choose(device, menu(device, list, 1), "Přehrát (pouze set-top box)");
        assertTrue(shows(device, "Tento kanál lze sledovat pouze na set-top boxu."));
        press(device, AlertDialog.BUTTON_POSITIVE);

        // Markíza on the second tab: no archive
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(1);
        device.settle();
        // listViewFragment holds one ListView per tab; index 1 is the second tab.
        ListView sk = ((ListView[]) field(tabs.channelsListTabsFragment, "listViewFragment"))[1];
        AlertDialog markiza = menu(device, sk, 0);
        assertEquals("Sledovat živě|Sledovat od začátku (nedostupné)|Archiv (nedostupné)|Přidat do oblíbených|Nahrát aktuální pořad|"
                + "Nahrát následující pořad|Zpět|", entries(markiza));
        choose(device, markiza, "Archiv (nedostupné)");
        assertTrue(shows(device, "Tato akce není pro tento kanál dostupná."));
    }

    @Test
    public void refusedActionShowsFailureDialog() throws Exception {
        // each action twice before the list refreshes: the server refuses the second ("unknown")
        for (int i = 0; i < 2; i++) {
            choose(device, menu(device, list, 0), "Nahrát následující pořad");
            press(device, AlertDialog.BUTTON_POSITIVE);
        }
        assertTrue(shows(device, "Nahrávání se nepodařilo naplánovat."));
        tick(device, field(tabs, "getChannelsService"), "task_channels");
        for (int i = 0; i < 2; i++) {
            choose(device, menu(device, list, 0), "Odstranit nahrávku následujícího pořadu");
            press(device, AlertDialog.BUTTON_POSITIVE);
        }
        assertTrue(shows(device, "Nahrávku se nepodařilo odstranit."));
    }

    @Test
    public void playEntriesOpenThePlayerAndTheArchive() {
        choose(device, menu(device, list, 0), "Sledovat živě");
        // The last started intent. The extra's default is true, so a missing extra fails the
        // assertion.
        Intent live = device.startedActivities.get(device.startedActivities.size() - 1);
        assertEquals(Play_Channel.class.getName(), live.getComponent().getClassName());
        assertFalse(live.getBooleanExtra("from_beginning", true));
        device.back();
        choose(device, menu(device, list, 0), "Sledovat od začátku");
        // Default false here, so a missing extra fails too.
        assertTrue(device.current(Play_Channel.class).getIntent().getBooleanExtra("from_beginning", false));
        device.back();
        choose(device, menu(device, list, 1), "Archiv");
        Channel_Model channel = device.current(ListArchiveTabs.class).getIntent().getParcelableExtra("channelModel");
        assertEquals("Nova", channel.getCh_Name());
    }

    private void menuKeyToggles(Activity screen) {
        // The first menu key press must open the overflow menu and the second must close it.
        for (boolean showing : new boolean[] {true, false}) {
            screen.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            device.settle();
            assertEquals(showing, ((Toolbar) screen.findViewById(R.id.toolbar)).isOverflowMenuShowing());
        }
    }

    private void toolbar(Activity screen, int entry) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(entry, 0);
        device.settle();
    }

    @Test
    public void toolbarMenuAndMenuKey() throws Exception {
        menuKeyToggles(tabs);
        toolbar(tabs, R.id.action_settings);
        assertTrue(shows(device, "Verze aplikace: 1.0"));
        press(device, AlertDialog.BUTTON_NEUTRAL);
        toolbar(tabs, R.id.action_to_offers);
        // current(Class) throws when another screen is on top, so this line is the assertion.
        device.current(ActivityOffers.class);
        device.back();
        // with a recording, so that Records does not find an empty list
        new HttpClient().recordsDo(tabs.session, tabs.getChannelsCountriesMap().get("cz").get(0).getEpg_Model_Next().getEpg_Id());
        toolbar(tabs, R.id.action_records);
        device.current(ActivityRecords.class);
        device.back();

        // the archive has the same toolbar
        choose(device, menu(device, list, 0), "Archiv");
        ListArchiveTabs archive = device.current(ListArchiveTabs.class);
        menuKeyToggles(archive);
        toolbar(archive, R.id.action_settings);
        assertTrue(shows(device, "Verze aplikace: 1.0"));
        press(device, AlertDialog.BUTTON_NEUTRAL);
        toolbar(archive, R.id.action_records);
        device.current(ActivityRecords.class);
    }

    @Test
    public void backAsksThenLogsOutAndExits() {
        device.back();
        assertTrue(shows(device, "Opravdu chcete aplikaci ukončit?"));
        press(device, AlertDialog.BUTTON_NEGATIVE);
        // Cancelling leaves the list on top and the app running.
        assertEquals(tabs, device.current());
        device.back();
        press(device, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(0), device.exitStatus);
        // Exiting must also end the session on the server.
        assertTrue(device.backend.sessions().isEmpty());
    }

    @Test
    public void clearCredentialsOpensTheLoginForm() {
        // Credentials are stored first so that their removal can be seen.
        Database_TV db = new Database_TV(RuntimeEnvironment.getApplication());
        db.addCredentials("novak", "heslo123");
        toolbar(tabs, R.id.action_clear_credentials);
        press(device, AlertDialog.BUTTON_POSITIVE);
        assertNull(db.getCredentials());
        assertEquals(MainActivity.class.getName(), device.startedActivities.get(device.startedActivities.size() - 1).getComponent().getClassName());
    }
}
