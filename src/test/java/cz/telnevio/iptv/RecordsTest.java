/*
 * Tests ActivityRecords for novak. Setup opens the channel list, sets the screen's static
 * retryCount to 0 by reflection, and picks a programme from the archive that has already ended.
 * The tests book recordings directly through HttpClient and then open Records from the toolbar.
 * They check the quota line, the row menus, playing a recording, and removal. They also check that
 * an empty answer, arriving when the retry count stands at 49, starts ReloginService.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.classes.JsonParser;
import cz.telnevio.iptv.models.Epg_Model;
import cz.telnevio.iptv.models.RecordModel;
import cz.telnevio.iptv.services.ReloginService;

import static cz.telnevio.iptv.ChannelMenuTest.channelList;
import static cz.telnevio.iptv.ChannelMenuTest.choose;
import static cz.telnevio.iptv.ChannelMenuTest.entries;
import static cz.telnevio.iptv.ChannelMenuTest.menu;
import static cz.telnevio.iptv.ChannelMenuTest.press;
import static cz.telnevio.iptv.ChannelMenuTest.shows;
import static cz.telnevio.iptv.ChannelMenuTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: the recordings. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private Device device;
    private ChannelsListTabs tabs;
    /**
     * The programme at index 1 of the archive, which is ordered newest first, so it has ended and
     * can be played.
     */
    private Epg_Model past;

    @Before
    public void start() throws Exception {
        device = new Device();
        tabs = channelList(device, "novak");
        // retryCount is static and outlives each screen and test, so it is zeroed to keep results
        // independent of earlier tests.
        retries(0);
        // newest first: [0] runs now, [1] has ended
        past = new JsonParser().getArchiveAll(tabs.session, 1).get(1);
    }

    @After
    public void stop() {
        device.shutdown();
    }

    /** ActivityRecords' count of empty answers, kept between screens. */
    private static void retries(int n) throws Exception {
        Field f = ActivityRecords.class.getDeclaredField("retryCount");
        f.setAccessible(true);
        // The owner is null because the field is static.
        f.setInt(null, n);
    }

    private ActivityRecords records() {
        ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_records, 0);
        device.settle();
        return device.current(ActivityRecords.class);
    }

    @Test
    public void listPlayAndRemove() throws Exception {
        Epg_Model next = tabs.getChannelsCountriesMap().get("cz").get(0).getEpg_Model_Next();
        new HttpClient().recordsDo(tabs.session, past.getEpg_Id());
        new HttpClient().recordsDo(tabs.session, next.getEpg_Id());
        ActivityRecords screen = records();
        // Quota used is the sum of each recording's end minus start in seconds. For example, 5400
        // s formats as "01 h 30 m" against the 10 h limit.
        long used = device.backend.recordings("novak").stream().mapToLong(r -> r.end() - r.start()).sum();
        assertTrue(shows(device, String.format("%02d h %02d m/10 h 00 m", used / 3600, used / 60 % 60)));
        // The next programme has not started yet, so its recording is listed as scheduled.
        assertTrue(shows(device, next.getProgram_Name() + " (naplánováno)"));
        ListView list = (ListView) screen.findViewById(R.id.records);

        // Row 0 is the recording of the ended programme, and the player receives that recording's
        // model.
        choose(device, menu(device, list, 0), "Přehrát nahrávku");
        RecordModel played = device.current(Play_Record.class).getIntent().getParcelableExtra("recordModel");
        assertEquals(past.getProgram_Name(), played.getRec_program_name());
        device.back();

        AlertDialog scheduled = menu(device, list, 1);
        // A scheduled recording cannot be played yet; its menu offers only removal and back.
        assertEquals("Přehrát nahrávku (nedostupné)|Odstranit nahrávku|Zpět|", entries(scheduled));
        choose(device, scheduled, "Odstranit nahrávku");
        press(device, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(device, "Nahrávka byla odstraněna."));
        // After the list's refresh task runs, only the recording of the ended programme remains,
        // both on screen and on the backend.
        tick(device, screen, "task_records");
        assertEquals(1, list.getCount());
        assertEquals(1, device.backend.recordings("novak").size());
    }

    @Test
    public void emptyListLogsInAgainAndLaterListsStillShow() throws Exception {
        // 49 makes the empty answer from this opening of Records the one that starts
        // ReloginService.
        retries(49);
        int before = device.startedServices.size();
        records();
        // Reading the first service started after the saved count checks that this screen started
        // it.
        assertEquals(ReloginService.class.getName(), device.startedServices.get(before).getComponent().getClassName());
        device.back();

        // the 50th empty answer stops the relogins; a later list still shows, also on a new screen
        new HttpClient().recordsDo(tabs.session, past.getEpg_Id());
        ListView list = (ListView) records().findViewById(R.id.records);
        assertEquals(1, list.getCount());

        // removing the last one empties the list
        choose(device, menu(device, list, 0), "Odstranit nahrávku");
        press(device, AlertDialog.BUTTON_POSITIVE);
        // The count is set back to 49 before the refresh, so the now empty answer is again the
        // 50th.
        retries(49);
        tick(device, device.current(), "task_records");
        assertEquals(0, list.getCount());
    }
}
