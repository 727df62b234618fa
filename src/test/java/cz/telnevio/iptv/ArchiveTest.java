package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import cz.telnevio.iptv.events.GetArchiveTitlesEvent;
import cz.telnevio.iptv.models.Epg_Model;
import cz.telnevio.iptv.services.GetArchiveService;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    private Device device;
    /**
     * Epoch seconds, fixed once per test, so the schedule and every expected day and time derive
     * from the same instant.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void start() throws Exception {
        device = new Device();
        // ČT1's day began 7 h ago: its 6 h night programme ended an hour ago, the next one runs
        device.backend.setScheduleStart(now - 7 * 3600);
    }

    @After
    public void stop() {
        device.shutdown();
    }

    @Test
    public void archiveShowsTheDaysOfTheWeekAndPlaysAProgramme() throws Exception {
        ListArchiveTabs archive = Steps.archive(device);

        // newest first: from the programme that began 7 h ago back to the one running a week ago
        List<String> days = new ArrayList<>(), titles = new ArrayList<>();
        // Both ends are inclusive, in Prague days. The oldest is the day of the programme running
        // a week ago, so an hour before the week reaches back to it. Titles use the "dd. MM."
        // pattern.
        for (LocalDate d = day(now - 7 * 3600); !d.isBefore(day(now - 7 * 86400 - 3600)); d = d.minusDays(1)) {
            days.add(d.format(DateTimeFormatter.ofPattern("dd. MM.")));
        }
        PagerAdapter tabs = ((ViewPager) archive.findViewById(R.id.viewpager)).getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.add(tabs.getPageTitle(i).toString());
        }
        assertEquals(days, titles);

        ListView rows = Steps.page(archive);
        Epg_Model newest = (Epg_Model) rows.getItemAtPosition(0);
        assertEquals("Noční vysílání", Steps.text(rows.getChildAt(0), R.id.channel_name));
        // The first row's start is the programme that began 7 h ago, shown as HH:mm in Prague
        // time.
        assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(now - 7 * 3600).atZone(ZoneId.of("Europe/Prague"))),
                Steps.text(rows.getChildAt(0), R.id.channel_epg_start));

        assertEquals(List.of("Přehrát", "Nahrát pořad", "Zpět"), Steps.menu(device, rows, 0, "Přehrát"));
        // An archive programme plays from its record URI with offset 0 appended.
        assertEquals(newest.getEpg_Record_Uri() + "&offset=0", Steps.stream(device.current(Play_Channel_From_Archive.class)));
    }

    @Test
    public void menuRecordsAndRemovesTheProgramme() throws Exception {
        ListArchiveTabs archive = Steps.archive(device);
        ListView rows = Steps.page(archive);
        Epg_Model newest = (Epg_Model) rows.getItemAtPosition(0);

        Steps.menu(device, rows, 0, "Nahrát pořad");
        confirm("Nahrávání bylo naplánováno.");
        assertEquals(newest.getEpg_Id(), device.backend.recordings("novak").get(0).epgId());

        // the archive's next refresh shows the recording
        ((TimerTask) Steps.field(Steps.field(archive, "getArchiveService"), "task_archive")).run();
        // Lets the refresh's work finish before the row is read again.
        device.settle();
        assertEquals("Noční vysílání (nahráno)", Steps.text(rows.getChildAt(0), R.id.channel_name));

        Steps.menu(device, rows, 0, "Odstranit nahrávku");
        confirm("Nahrávka byla odstraněna.");
        assertEquals(List.of(), device.backend.recordings("novak"));
    }

    @Test
    public void archiveShowsAfter50EmptyAnswersAndTakesADayAddedLater() throws Exception {
        // retryCount is static. It starts at 50, and once the archive shows it must be back at 0.
        ChannelListTest.field(GetArchiveService.class, "retryCount").set(null, 50);
        ListArchiveTabs archive = Steps.archive(device);
        ViewPager pager = (ViewPager) archive.findViewById(R.id.viewpager);
        int days = pager.getAdapter().getCount();
        assertEquals(0, ChannelListTest.field(GetArchiveService.class, "retryCount").get(null));

        // a later titles event brings a new day's tab, and the user goes to it
        ArrayList<String> titles = new ArrayList<>(archive.archiveTitles);
        titles.add("01. 01.");
        EventBus.getDefault().post(new GetArchiveTitlesEvent(titles));
        // Going to the index that did not exist when the pager was built checks that the new tab's
        // page is reachable.
        pager.setCurrentItem(days);
        device.settle();
        assertEquals(days + 1, pager.getAdapter().getCount());
    }

    private void confirm(String result) {
        // Confirms the latest dialog, then reads the message of the dialog that follows it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals(result, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static LocalDate day(long epochSecond) {
        // The same zone as the expected times, so a day boundary falls where the asserted titles
        // expect it.
        return Instant.ofEpochSecond(epochSecond).atZone(ZoneId.of("Europe/Prague")).toLocalDate();
    }
}
