/*
 * Tests Play_Record on a recording of ČT1's night programme. Setup books the recording from the
 * archive's menu, goes back to the channel list, and opens Records from its toolbar. It then plays
 * the first recording and reports its stream prepared with a 6 h length. The tests check the
 * offset in seconds carried by the record URI, the toasts shown when a seek is refused, and the
 * return to Records when the stream completes.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The record player on novak's recording of ČT1's 6 h night programme, which ended an hour ago. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordTest {
    private static final int LENGTH = 6 * 3600 * 1000;
    private Device device;
    private Play_Record player;
    private MediaPlayer stream;
    private String uri;

    /** novak records the programme from the archive's menu, then plays it from Records. */
    @Before
    public void start() throws Exception {
        device = new Device();
        // The programme started 7 h ago and lasts 6 h, so it ended an hour ago and is in the
        // archive.
        device.backend.setScheduleStart(System.currentTimeMillis() / 1000 - 7 * 3600);
        Steps.menu(device, Steps.page(Steps.archive(device)), 0, "Nahrát pořad");
        // Confirms the record dialog that the "Nahrát pořad" entry raised.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        // Goes back from the archive to the channel list, whose toolbar opens Records.
        device.back();
        ((Toolbar) device.current(ChannelsListTabs.class).findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_records, 0);
        device.settle();
        Steps.menu(device, device.current(ActivityRecords.class).findViewById(R.id.records), 0, "Přehrát nahrávku");
        player = device.current(Play_Record.class);
        // The offset is appended in seconds after the recording's id from the backend.
        uri = device.backend.url() + "/stream/record?rec=" + device.backend.recordings("novak").get(0).id() + "&offset=";
        stream = Steps.prepare(device, player, LENGTH);
        device.advance(Duration.ofSeconds(6)); // the recording's info toast goes
    }

    @After
    public void stop() {
        device.shutdown();
    }

    @Test
    public void recordPlaysAndPlusFiveMinutesAsksForOffset300() {
        assertEquals(uri + "0", Steps.stream(player));
        Steps.click(device, player, R.id.plus5min);
        assertEquals(uri + "300", Steps.stream(player));
        assertEquals("Posunuto na 5:00 minut", Steps.toast(R.id.posunuto_na));
    }

    @Test
    public void seeksStopAtTheEndAndTheEndOfTheRecordingClosesThePlayer() {
        ((VideoView) player.findViewById(R.id.videoviewer)).seekTo(LENGTH - 2 * 60000);
        Steps.click(device, player, R.id.plus5min);
        assertEquals("Nelze převinout, dosažen konec přehrávání", Steps.toast(R.id.posunuto_na));
        Steps.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        Steps.counterEnds(device, player);
        // One left press steps back 15 s from 21,600 - 120 = 21,480, giving offset 21,465.
        assertEquals(uri + (LENGTH / 1000 - 120 - 15), Steps.stream(player));

        // Reporting the stream complete closes the player; the test ends by looking up
        // ActivityRecords as the current screen.
        shadowOf(stream).invokeCompletionListener();
        device.settle();
        device.current(ActivityRecords.class);
    }
}
