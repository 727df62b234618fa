/*
 * Exercises the older channel list ListChannelsTabbed and its archive list ListArchive on a
 * simulated device. start logs the user in once through HttpClient and keeps the session string,
 * which openChannels passes as the session extra. Helpers read the ActionBar tab titles, render
 * each adapter row to collect its names, find the ViewPager page on screen and fire a channel's
 * context menu entry. The tests then cover country tabs, playing, the archive order, refreshes by
 * the screens' timer tasks, a stopped backend, and the About and clear-credentials options.
 */
package cz.telnevio.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import cz.telnevio.iptv.classes.Database_TV;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.models.Channel_Model;
import cz.telnevio.iptv.models.Epg_Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 and 18: the older channel list (ListChannelsTabbed) and its archive list (ListArchive). */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private Device device;
    private String session;

    @Before
    public void start() throws Exception {
        device = new Device();
        // Logging in once through HttpClient, with empty third and fourth arguments, yields the
        // session that openChannels passes as an extra, bypassing the login screens.
        session = new JSONObject(new HttpClient().getLoginData("novak", "heslo123", "", "")).getString("session");
    }

    @After
    public void stop() {
        device.shutdown();
    }

    private ListChannelsTabbed openChannels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListChannelsTabbed.class);
        intent.putExtra("session", session);
        device.launch(intent);
        return device.current(ListChannelsTabbed.class);
    }

    private static List<String> tabs(ListChannelsTabbed screen) {
        List<String> names = new ArrayList<>();
        ActionBar bar = screen.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            names.add(bar.getTabAt(i).getText().toString());
        }
        return names;
    }

    private static List<String> rows(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds every row, so rows beyond the visible ones are
            // read too.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    // the page of the tab on screen
    private static ListChannelsTabbed.PlaceholderFragment page(ListChannelsTabbed screen) {
        // Pages are found by the tag android:switcher:<pager id>:<position>, with the pager's
        // current item as the position, which gives the page on screen.
        return (ListChannelsTabbed.PlaceholderFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + screen.mViewPager.getCurrentItem());
    }

    private static ListView channelRows(ListChannelsTabbed screen) {
        return (ListView) page(screen).getView().findViewById(R.id.channelList);
    }

    // an entry of a channel's menu (0 play, 1 archive)
    private void chooseEntry(ListChannelsTabbed screen, int row, int entry) {
        ListView list = channelRows(screen);
        // The item's id is the entry and its menu info carries the row as a long press would; the
        // page's onContextItemSelected must report the item as handled.
        RoboMenuItem item = new RoboMenuItem(entry) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                // AdapterContextMenuInfo takes the row view, its position and its id; the row
                // index stands for both.
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(row), row, row);
            }
        };
        assertTrue(page(screen).onContextItemSelected(item));
        device.settle();
    }

    @Test
    public void channelListShowsCountryTabsAndPlaysAChannel() {
        ListChannelsTabbed screen = openChannels();
        // In the default order the Czech tab comes first and is selected.
        assertEquals(List.of("Česko", "Slovensko", "Vše"), tabs(screen));
        assertEquals(0, screen.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(List.of("ČT1", "Nova"), rows(channelRows(screen), R.id.channel_name));

        // Row 1, entry 0 plays the second channel; the intent carries its model and the session.
        chooseEntry(screen, 1, 0);
        Intent play = device.startedActivities.get(device.startedActivities.size() - 1);
        assertEquals(Play_Channel.class.getName(), play.getComponent().getClassName());
        assertEquals("Nova", ((Channel_Model) play.getParcelableExtra("channelModel")).getCh_Name());
        assertEquals(session, play.getStringExtra("session"));

        device.current(Play_Channel.class);
        device.back();
        device.current(ListChannelsTabbed.class);
        // Back on the list asks whether to quit: the negative button keeps the list, and the
        // positive one ends the app with status 0 and removes its session at the backend.
        device.back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.settle();
        device.current(ListChannelsTabbed.class);
        device.back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals(Integer.valueOf(0), device.exitStatus);
        assertFalse(device.backend.sessions().containsKey(session));
    }

    @Test
    public void archiveEntryListsRecordedProgrammesNewestFirstAndPlaysOne() {
        ListChannelsTabbed screen = openChannels();
        chooseEntry(screen, 0, 1);
        ListArchive archive = device.current(ListArchive.class);
        assertFalse(archive.findViewById(R.id.loading).isShown());
        ListView list = (ListView) archive.findViewById(R.id.channelListArchive);
        List<Epg_Model> shown = archive.epg_models;
        // More than 20 programmes, each strictly older than the one before and all of channel 1,
        // the row chosen.
        assertTrue(shown.size() > 20);
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.get(i - 1).getTimeTimestamp_Start() > shown.get(i).getTimeTimestamp_Start());
            assertEquals(1, shown.get(i).getCh_Id());
        }
        // The first rendered row names the newest programme, so the list and the model agree.
        assertEquals(rows(list, R.id.channel_name).get(0), shown.get(0).getProgram_Name());

        // Clicking row 0 opens the archive player with that programme's model.
        shadowOf(list).performItemClick(0);
        device.settle();
        Intent play = device.startedActivities.get(device.startedActivities.size() - 1);
        assertEquals(Play_Channel_From_Archive.class.getName(), play.getComponent().getClassName());
        assertEquals(shown.get(0).getEpg_Id(), ((Epg_Model) play.getParcelableExtra("epg_model")).getEpg_Id());
    }

    @Test
    public void tabsFollowNumericCountrySortAndTheCzTabIsShownFirst() {
        // Sort value 11 for cz puts Česko last; the Czech tab is still the one selected, now at
        // index 2, and the pager shows that page.
        device.backend.setCountrySort("cz", 11);
        ListChannelsTabbed screen = openChannels();
        assertEquals(List.of("Slovensko", "Vše", "Česko"), tabs(screen));
        assertEquals(2, screen.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(2, screen.mViewPager.getCurrentItem());
        assertEquals(List.of("ČT1", "Nova"), rows(channelRows(screen), R.id.channel_name));
    }

    @Test
    public void listsRefreshWhileOpenAndAfterReopening() throws Exception {
        ListChannelsTabbed screen = openChannels();
        chooseEntry(screen, 0, 1);
        ListArchive archive = device.current(ListArchive.class);
        int programmes = archive.epg_models.size();
        // The models are emptied and the private refresh task is run by hand; after settle both
        // the list and its adapter hold the first count again.
        archive.epg_models.clear();
        Field task = ListArchive.class.getDeclaredField("task");
        task.setAccessible(true);
        ((TimerTask) task.get(archive)).run();
        device.settle();
        assertEquals(programmes, archive.epg_models.size());
        assertEquals(programmes, ((ListView) archive.findViewById(R.id.channelListArchive)).getAdapter().getCount());

        // back on the channel list, reopened: its channels are loaded again
        ListChannelsTabbed.channelList.clear();
        device.back();
        // Going back refills the static list with its 3 channels, so the return reloads them.
        assertEquals(3, ListChannelsTabbed.channelList.size());
    }

    @Test
    public void archiveRefreshesAgainAfterThePlayerAndListsKeepTheirRowsWhenARefreshFails() throws Exception {
        ListChannelsTabbed screen = openChannels();
        chooseEntry(screen, 0, 1);
        ListArchive archive = device.current(ListArchive.class);
        // The refresh task is kept so that the return from the player can be shown to replace it
        // with a new one.
        Object refresh = Steps.field(archive, "task");
        shadowOf((ListView) archive.findViewById(R.id.channelListArchive)).performItemClick(0);
        device.settle();
        device.back();   // the player closes: the archive's refresh runs again
        assertNotSame(refresh, Steps.field(archive, "task"));

        int programmes = archive.epg_models.size();
        // With the backend stopped, a tick of each screen's task must leave the archive rows and
        // the 3 channels as they were.
        device.backend.stop();   // from now on the refreshes fail
        ChannelMenuTest.tick(device, archive, "task");
        assertEquals(programmes, ((ListView) archive.findViewById(R.id.channelListArchive)).getAdapter().getCount());
        device.back();
        ChannelMenuTest.tick(device, screen, "task");
        assertEquals(3, ListChannelsTabbed.channelList.size());
    }

    @Test
    public void archiveLeftBeforeItsFirstLoadStartsNoRefresh() throws Exception {
        openChannels();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListArchive.class);
        intent.putExtra("session", session);
        intent.putExtra("channelModel", ListChannelsTabbed.channelList.get(0));
        ActivityController<ListArchive> archive;
        // Create and finish both happen before settle lets the load be answered, so the finished
        // archive must not start its timer.
        synchronized (device.backend) {   // the server answers after the user has left
            archive = Robolectric.buildActivity(ListArchive.class, intent).create();
            archive.get().finish();
        }
        device.settle();
        assertNull(Steps.field(archive.get(), "timer"));
        // Destroying through the controller ends the activity that was built outside the device.
        archive.destroy();
    }

    // About shows the app version; Clear credentials, confirmed, empties the stored ones and opens the login form
    private void aboutAndClearCredentials(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        assertTrue(device.screen().contains("Verze aplikace: 1.0"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Database_TV db = new Database_TV(screen);
        // Credentials are stored first so that clearing has something to remove.
        db.addCredentials("novak", "heslo123");
        shadowOf(screen).clickMenuItem(R.id.action_clear_credentials);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        // Confirming empties the store, finishes the screen and records a MainActivity start.
        assertNull(db.getCredentials());
        assertTrue(screen.isFinishing());
        assertTrue(device.startedActivities.stream().anyMatch(a -> a.getComponent().getClassName().equals(MainActivity.class.getName())));
    }

    @Test
    public void channelListOptions() {
        aboutAndClearCredentials(openChannels());
    }

    @Test
    public void archiveListOptions() {
        chooseEntry(openChannels(), 0, 1);
        aboutAndClearCredentials(device.current(ListArchive.class));
        // After clearing from the archive, the login form is on top.
        device.current(MainActivity.class);
    }
}
