/*
 * Tests the live player, Play_Channel, under Robolectric. Each test first sets the backend's
 * schedule so that ČT1's night programme began some minutes ago. It then opens the player from
 * novak's channel list through play() and has the device report the stream prepared. After that it
 * presses player buttons or remote keys and checks two things: the URI handed to the video view,
 * and the toasts or dialogs shown. A live stream has a plain URI, while a timeshifted one ends in
 * an offset in seconds, negative meaning behind live. The default time zone is replaced for every
 * test and put back afterwards.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cz.telnevio.iptv.models.Channel_Model;

/** The live player on the channel list's Czech tab: ČT1 (the start channel), then Nova. */
@RunWith(RobolectricTestRunner.class)
public class PlayChannelTest {
    /**
     * Six hours in milliseconds, 21,600,000, which fits in an int; it is the stream length the
     * device reports to the player.
     */
    private static final int LENGTH = 6 * 3600 * 1000;
    /**
     * The JVM's zone is captured before start() replaces it, so stop() can restore it for the
     * tests that run next in the same process.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Device device;
    /**
     * start is the programme's start in epoch seconds, and before and after bracket the menu pick
     * in epoch seconds, so the player's own reading of "now" lies between them.
     */
    private long start, before, after;
    private String live, timeshift;

    @Before
    public void start() throws Exception {
        // a box in Prague: the player's limits reckon with the skin's time offset, which the
        // channel list hands on only when the skin came before the channels
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
        device = new Device();
        live = device.backend.url() + "/stream/live?ch=1";
        // Only the prefix of the timeshift URI; tests append the offset in seconds, e.g. "-300"
        // for five minutes behind live.
        timeshift = device.backend.url() + "/stream/timeshift?ch=1&offset=";
    }

    @After
    public void stop() {
        device.shutdown();
        // Restoring the zone keeps later test classes from running on Prague time.
        TimeZone.setDefault(zone);
    }

    /** Minutes into ČT1's 6 h night programme, novak plays ČT1 from its menu. */
    private Play_Channel play(int minutesIn, String entry) throws Exception {
        // For example, minutesIn 30 puts the programme start 1800 s before now, so it has 5.5 h
        // left of its 6 h.
        start = System.currentTimeMillis() / 1000 - minutesIn * 60;
        device.backend.setScheduleStart(start);
        ListView channels = Steps.page(ChannelMenuTest.channelList(device, "novak"));
        // The clock is read on both sides of the menu step, because the player takes its own time
        // inside it and the "from the beginning" offset is checked against that window.
        before = System.currentTimeMillis() / 1000;
        Steps.menu(device, channels, 0, entry);
        after = System.currentTimeMillis() / 1000;
        Play_Channel player = device.current(Play_Channel.class);
        // Seek buttons act on a prepared stream, so every new stream URI has to be reported
        // prepared again, as later steps in the tests do.
        Steps.prepare(device, player, LENGTH);
        return player;
    }

    @Test
    public void minusFiveMinutesThenPlusFiveBackToLive() throws Exception {
        Play_Channel player = play(30, "Sledovat živě");
        assertEquals(live, Steps.stream(player));
        View info = ShadowToast.getLatestToast().getView();
        assertEquals("ČT1", Steps.text(info, R.id.channel_name));
        assertEquals("Název pořadu: Noční vysílání", Steps.text(info, R.id.program_name));

        Steps.click(device, player, R.id.minus5min);
        // Minus five minutes from live gives an offset of -300 s.
        assertEquals(timeshift + "-300", Steps.stream(player));
        // The timeshift stream is a new URI and must be prepared before the next button acts on
        // it.
        Steps.prepare(device, player, LENGTH);
        Steps.click(device, player, R.id.plus5min);
        assertEquals(live, Steps.stream(player));
        assertEquals("Spouštím živé vysílání", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seeksStopAtTheProgrammeStartAndAtLive() throws Exception {
        // Only 2 minutes into the programme, a 5 minute step back would go before its start, so it
        // is refused and the stream stays live.
        Play_Channel player = play(2, "Sledovat živě");
        Steps.click(device, player, R.id.minus5min);
        assertEquals(live, Steps.stream(player));
        assertEquals("Nelze převinout, dosažen začátek přehrávání", ShadowToast.getTextOfLatestToast());

        // At live there is nothing ahead, so a forward step is refused with a toast.
        Steps.click(device, player, R.id.plus1min);
        assertEquals("Nelze převinout, jste v živém vysílání", ShadowToast.getTextOfLatestToast());

        Steps.click(device, player, R.id.minus1min);
        // One minute back fits within the 2 minutes already played, giving -60.
        assertEquals(timeshift + "-60", Steps.stream(player));
    }

    @Test
    public void fromTheBeginningStartsAtTheProgrammeStart() throws Exception {
        Play_Channel player = play(30, "Sledovat od začátku");
        long offset = Long.parseLong(Steps.stream(player).replace(timeshift, ""));
        // The expected offset is start minus the player's "now", which lies in [before, after], so
        // it falls in [start - after, start - before] with 2 s slack each way. Thirty minutes in,
        // that is about -1800.
        assertTrue(offset + " s", start - after - 2 <= offset && offset <= start - before + 2);
    }

    @Test
    public void upAndNextWrapAroundTheChannelList() throws Exception {
        Play_Channel player = play(30, "Sledovat živě");
        // Up moves to the other channel, Nova on ch=2; the player is read from the device again
        // before its stream is checked.
        Steps.key(player, KeyEvent.KEYCODE_DPAD_UP);
        device.settle();
        player = device.current(Play_Channel.class);
        assertEquals(device.backend.url() + "/stream/live?ch=2", Steps.stream(player));

        Steps.prepare(device, player, LENGTH);
        // Next from Nova wraps back to the first channel, so the stream is ČT1's live URI again.
        Steps.click(device, player, R.id.next);
        assertEquals(live, Steps.stream(device.current(Play_Channel.class)));
    }

    @Test
    public void rewindCounterMovesTheOffsetAndStopsAtLive() throws Exception {
        Play_Channel player = play(30, "Sledovat živě");
        // Each left press adds a 15 s step to the counter, so two presses hand -30 to the player
        // when the counter ends.
        Steps.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        Steps.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        Steps.counterEnds(device, player);
        assertEquals(timeshift + "-30", Steps.stream(player));

        Steps.prepare(device, player, LENGTH);
        Steps.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Steps forward are clamped at live, so the result is the plain live URI and never a
        // positive offset.
        Steps.key(player, KeyEvent.KEYCODE_DPAD_RIGHT); // would pass live
        Steps.counterEnds(device, player);
        assertEquals(live, Steps.stream(player));
    }

    @Test
    public void centreKeyShowsNowAndNextThenPausesAndResumesBehindLive() throws Exception {
        Play_Channel player = play(30, "Sledovat živě");
        // Six seconds let the channel toast expire, so the latest toast after the centre key is
        // the now-and-next one.
        device.advance(Duration.ofSeconds(6)); // the channel toast goes
        Steps.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        device.settle();
        View info = ShadowToast.getLatestToast().getView();
        assertEquals("Noční vysílání", Steps.text(info, R.id.current_program_name));
        assertEquals("Dobré ráno", Steps.text(info, R.id.next_program_name));

        long paused = System.currentTimeMillis();
        // The first centre press showed now-and-next; this second one pauses and shows the pause
        // overlay.
        Steps.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_info).getVisibility());
        // Real time passes here because the resume offset is computed from the wall clock.
        Thread.sleep(2000);
        Steps.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        long offset = Long.parseLong(Steps.stream(player).replace(timeshift, ""));
        // Resuming plays from where the pause began, so the offset is minus the elapsed pause. For
        // example, a 2.3 s pause gives an offset between -3 and -2.
        assertTrue(offset + " s", -(System.currentTimeMillis() - paused) / 1000 - 1 <= offset && offset <= -2);
    }

    @Test
    public void channelWithoutHistoryRefusesTimeshift() throws Exception {
        device.backend.setScheduleStart(System.currentTimeMillis() / 1000 - 1800);
        // svobodova's first channel offers no history, so any step back is refused with a dialog.
        Steps.menu(device, Steps.page(ChannelMenuTest.channelList(device, "svobodova")), 0, "Sledovat živě");
        Play_Channel player = device.current(Play_Channel.class);
        Steps.prepare(device, player, LENGTH);
        Steps.click(device, player, R.id.minus5min);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tato akce není pro tento kanál dostupná.", shadowOf(dialog).getMessage().toString());
        assertEquals(live, Steps.stream(player));
    }

    /** A channel the list had no programme for fetches it when it starts. */
    @Test
    public void channelWithoutProgrammeDataFetchesItAtStart() throws Exception {
        device.backend.setScheduleStart(System.currentTimeMillis() / 1000 - 1800);
        ChannelsListTabs list = ChannelMenuTest.channelList(device, "novak");
        ArrayList<Channel_Model> cz = list.getChannelsCountriesMap().get("cz");
        // Toasts are cleared so the check below sees only a toast raised by this launch.
        ShadowToast.reset();
        // as the list starts a channel whose "epg" came empty: no "epgModel"
        device.launch(new Intent(RuntimeEnvironment.getApplication(), Play_Channel.class)
                .putExtra("channelModel", cz.get(0)).putExtra("session", list.session)
                .putParcelableArrayListExtra("channelListFragment", cz));
        // Without an "epgModel" extra the player has to download the programme itself, and a toast
        // is only raised after that download.
        assertNotNull("no EPG download, so no channel toast", ShadowToast.getLatestToast());
        assertEquals("Název pořadu: Noční vysílání", Steps.toast(R.id.program_name));
    }

    /** An arrow after a failed EPG download still steps back. */
    @Test
    public void arrowAfterAFailedEpgDownloadStillRewinds() throws Exception {
        Play_Channel player = play(30, "Sledovat živě");
        device.advance(Duration.ofSeconds(6)); // the channel toast goes
        // With the backend stopped, the EPG request that the INFO key starts fails.
        device.backend.stop();
        Steps.key(player, KeyEvent.KEYCODE_INFO); // the EPG download fails
        device.settle();
        Steps.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        Steps.counterEnds(device, player);
        // A single left press still hands -15 to the player despite the failed download.
        assertEquals(timeshift + "-15", Steps.stream(player));
    }

    /** Minus five minutes after a failed now-and-next download still seeks. */
    @Test
    public void minusFiveAfterAFailedShortInfoStillSeeks() throws Exception {
        Play_Channel player = play(30, "Sledovat živě");
        device.backend.stop();
        // The now-and-next request fails because the backend is stopped.
        Steps.click(device, player, R.id.info_short); // the now-and-next download fails
        Steps.click(device, player, R.id.minus5min);
        assertEquals(timeshift + "-300", Steps.stream(player));
    }
}
