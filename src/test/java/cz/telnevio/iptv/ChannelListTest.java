package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.telnevio.iptv.adapters.Channel_Row_Adapter;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.classes.InterfaceUtility;
import cz.telnevio.iptv.classes.SerialReplacer;
import cz.telnevio.iptv.services.GetChannelsService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 8 and 9: the channel list after login, the unreachable server, the serial replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    private Device device;

    @Before
    public void start() throws Exception {
        device = new Device();
        // retryCount is static and outlives a test within the same JVM, so every test starts it at
        // 0.
        field(GetChannelsService.class, "retryCount").set(null, 0);
        // Ties the eth0 MAC address to the account, so the login by device id finds a user.
        device.backend.registerDevice(InterfaceUtility.getMACAddress("eth0"), "novak");
    }

    @After
    public void stop() {
        device.shutdown();
    }

    /**
     * Reads private and static fields; ArchiveTest uses it too.
     */
    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private ChannelsListTabs open() {
        device.launch(LoginIDActivity.class);
        return device.current(ChannelsListTabs.class);
    }

    /** Runs what the minute timer of the list's GetChannelsService runs. */
    static void refresh(Device device, ChannelsListTabs list) throws Exception {
        // Runs the timer's task on the test thread instead of waiting a minute, then settles.
        Object service = field(ChannelsListTabs.class, "getChannelsService").get(list);
        ((TimerTask) field(GetChannelsService.class, "task_channels").get(service)).run();
        device.settle();
    }

    /** The views of a row of a tab, as the list shows them. */
    static View row(ChannelsListTabs list, int tab, int position) {
        Channel_Row_Adapter adapter = list.channelsListTabsFragment.listChannelsPagerAdapter.channel_Row_Adapters[tab];
        // With no convertView, each call builds a fresh row from the adapter's current data; the
        // FrameLayout only serves as a parent to inflate against.
        return adapter.getView(position, null, new FrameLayout(list));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Prague time, the zone the expected row texts are written in.
     */
    private static String hhmm(long epochSecond) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
        return format.format(new Date(epochSecond * 1000));
    }

    /**
     * Counts every change-log dialog shown since the test began, found by its title.
     */
    private static long changeLogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && "Co je nového".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
    }

    @Test
    public void listShowsCountryTabsRowsAndTheMinuteRefresh() throws Exception {
        // The day starts 10 minutes ago, so its first (6 h) programme is running now.
        long dayStart = System.currentTimeMillis() / 1000 - 600;
        device.backend.setScheduleStart(dayStart);
        ChannelsListTabs list = open();

        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The last progress dialog shown must be closed once the list is open.
        ProgressDialog wait = (ProgressDialog) shown.stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        assertEquals("Načítání programu…", String.valueOf(shadowOf(wait).getMessage()));
        assertFalse(wait.isShowing());

        // Child 0 of the HorizontalScrollView is the tab strip; its children are the tab
        // TextViews.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) list.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("Česko", "Slovensko", "Vše"), titles);
        assertEquals(2, list.channelsListTabsFragment.listChannelsPagerAdapter.channel_Row_Adapters[0].getCount());   // ČT1, Nova: the radio is left out

        View ct1 = row(list, 0, 0);
        assertEquals("ČT1", text(ct1, R.id.channel_name));
        assertEquals(hhmm(dayStart) + " - Noční vysílání", text(ct1, R.id.channel_epg_now));
        // The next programme starts 360 minutes (6 h) after the day start.
        assertEquals(hhmm(dayStart + 360 * 60) + " - Dobré ráno", text(ct1, R.id.channel_epg_next));
        device.advance(Duration.ofSeconds(1));   // Picasso delivers the logo
        assertNotNull(((ImageView) ((ViewGroup) list.findViewById(R.id.viewpager)).findViewById(R.id.channel_picture)).getDrawable());

        // a favourite and a recording made meanwhile show after the minute refresh
        HttpClient http = new HttpClient();
        // Made through a separate client on the same session, so the list learns of it only at its
        // refresh.
        http.channelFavorites(list.session, "1", 1);
        assertEquals("ok", http.recordsDo(list.session, list.getChannelsCountriesMap().get("cz").get(0).getEpg_Model_Now().getEpg_Id()));
        refresh(device, list);
        ct1 = row(list, 0, 0);
        assertEquals("★ ČT1", text(ct1, R.id.channel_name));
        assertEquals(hhmm(dayStart) + " - Noční vysílání (nahrává se)", text(ct1, R.id.channel_epg_now));
    }

    @Test
    public void listComesBackAfterTheProcessDied() {
        // Rebuilt from saved state; the pager adapter must come back with its three country tabs.
        ActivityController<ChannelsListTabs> again = Steps.restore(ChannelsListTabs.class, open());
        ChannelsListTabsFragment restored = (ChannelsListTabsFragment) again.get().getSupportFragmentManager().findFragmentById(R.id.channels_list_tabs_fragment);
        assertEquals(3, restored.listChannelsPagerAdapter.getCount());
        again.pause().stop().destroy();
    }

    @Test
    public void listWithoutCountriesReportsANetworkProblemAndCloses() {
        // With every country gone, the list has nothing to show.
        for (String country : new String[]{"cz", "sk", "vsecicko"}) device.backend.removeCountry(country);
        device.launch(LoginIDActivity.class);
        assertEquals("Problém se sítí, zkuste to prosím později.", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), device.exitStatus);
    }

    @Test
    public void serialAndChangeLogGoOnlyOnce() {
        ChannelsListTabs list = open();
        // The serial is sent as login, wlan0 MAC and eth0 MAC, joined by "|".
        assertEquals(Arrays.asList("novak|" + InterfaceUtility.getMACAddress("wlan0") + "|" + InterfaceUtility.getMACAddress("eth0")), device.backend.serials());
        assertTrue(new SerialReplacer(list).isReplaced());
        assertEquals(1, changeLogs());

        // Opening the list again must send no second serial and show no second change log.
        device.launch(ChannelsListTabs.class);   // the list opened again
        assertEquals(1, device.backend.serials().size());
        assertEquals(1, changeLogs());
    }

    @Test
    public void skinSetsTheTimeOffsetAndAnUnreachableServerClosesTheApp() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Device clock on UTC; the finally block restores the zone so later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            ChannelsListTabs list = open();
            long now = System.currentTimeMillis();
            // For example, with Prague at UTC+2 the expected offset is −7200 s; the 2 s tolerance
            // covers the time between the app's reading and this one.
            long expected = -TimeZone.getTimeZone("Europe/Prague").getOffset(now) / 1000;   // device clock on UTC, read as Prague time
            assertEquals(expected, (long) field(ChannelsListTabs.class, "time_offset").get(list), 2);
        } finally {
            TimeZone.setDefault(zone);
        }

        // With the backend stopped, the next launch cannot connect, and confirming the error must
        // end the app with status 0.
        device.backend.stop();
        device.launch(ChannelsListTabs.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("Nepodařilo se spojit se serverem."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals(Integer.valueOf(0), device.exitStatus);
    }
}
