/*
 * Checks the archive player on a 6 h programme that started 7 h ago: the seek buttons, the DPAD
 * rewind counter, pause by the centre key and closing at the stream's end. start sets the
 * backend's schedule, plays the first programme through the archive menu, keeps the stream address
 * with its offset value cut off, and prepares the media at LENGTH. Each move is read from the
 * offset, in seconds, of the stream the player asks for next.
 */
package cz.telnevio.iptv;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The archive player on ČT1's 6 h night programme, which ended an hour ago. */
@RunWith(RobolectricTestRunner.class)
public class PlayArchiveTest {
    /**
     * Length in ms: 6 × 3600 × 1000 = 21 600 000.
     */
    private static final int LENGTH = 6 * 3600 * 1000;
    private Device device;
    private Play_Channel_From_Archive player;
    private VideoView video;
    private MediaPlayer stream;
    private String uri;

    @Before
    public void start() throws Exception {
        device = new Device();
        // Seconds, as System.currentTimeMillis() / 1000 turns milliseconds into epoch seconds.
        device.backend.setScheduleStart(System.currentTimeMillis() / 1000 - 7 * 3600);
        Steps.menu(device, Steps.page(Steps.archive(device)), 0, "Přehrát");
        player = device.current(Play_Channel_From_Archive.class);
        video = player.findViewById(R.id.videoviewer);
        // uri ends in &offset=, so tests append the expected seconds, as uri + 300 for +5 min from
        // 0.
        uri = Steps.stream(player).replace("&offset=0", "&offset=");
        stream = Steps.prepare(device, player, LENGTH);
        device.advance(Duration.ofSeconds(6)); // the programme's info toast goes
    }

    @After
    public void stop() {
        device.shutdown();
    }

    @Test
    public void plusFiveMinutesAsksForOffset300() {
        assertEquals("Archiv programu ČT1", Steps.text(ShadowToast.getLatestToast().getView(), R.id.channel_name));
        Steps.click(device, player, R.id.plus5min);
        assertEquals(uri + "300", Steps.stream(player));
        assertEquals("Posunuto na 5:00 minut", Steps.toast(R.id.posunuto_na));
    }

    @Test
    public void seeksStopAtTheStartAndTheEnd() {
        // At 4 min, −5 min would reach −60 s, so the offset is held at 0 and the start toast is
        // shown.
        video.seekTo(4 * 60000);
        Steps.click(device, player, R.id.minus5min);
        assertEquals(uri + "0", Steps.stream(player));
        assertEquals("Nelze převinout, dosažen začátek přehrávání", Steps.toast(R.id.posunuto_na));
        device.advance(Duration.ofSeconds(3));

        // The video still reports 4 min, so −1 min gives 240 − 60 = 180 s.
        Steps.click(device, player, R.id.minus1min);
        assertEquals(uri + "180", Steps.stream(player));
        device.advance(Duration.ofSeconds(3));

        // Offset 180 s plus LENGTH − 300 000 ms is 2 min before the end; +5 min would pass the
        // end, so the offset stays at 180.
        video.seekTo(LENGTH - 180000 - 2 * 60000); // 2 min before the end
        Steps.click(device, player, R.id.plus5min);
        assertEquals(uri + "180", Steps.stream(player));
        assertEquals("Nelze převinout, dosažen konec přehrávání", Steps.toast(R.id.posunuto_na));
    }

    @Test
    public void rewindCounterMovesFromThePositionAndStopsAtTheStart() throws Exception {
        video.seekTo(60000);
        Steps.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        Steps.counterEnds(device, player);
        // One left press at 60 s gives 45, a 15 s step.
        assertEquals(uri + "45", Steps.stream(player));

        // The new stream starts at 45 s, so it is prepared as the remaining LENGTH − 45 000 ms;
        // three steps give 30, 15 and 0.
        Steps.prepare(device, player, LENGTH - 45000);
        for (int i = 0; i < 3; i++) {
            Steps.key(player, KeyEvent.KEYCODE_DPAD_LEFT); // the third step reaches the start
        }
        Steps.counterEnds(device, player);
        assertEquals(uri + "0", Steps.stream(player));
    }

    @Test
    public void centreKeyPausesAndResumesAndTheEndClosesThePlayer() {
        Steps.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        Steps.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_info).getVisibility());
        Steps.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // Completion opens ListArchiveTabs and unregisters the player from the default EventBus.
        shadowOf(stream).invokeCompletionListener();
        device.settle();
        device.current(ListArchiveTabs.class);
        assertFalse(EventBus.getDefault().isRegistered(player));
    }
}
