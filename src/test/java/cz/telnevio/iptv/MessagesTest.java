/*
 * Checks how the channel list shows messages from the server. start opens the channel list for one
 * user through ChannelMenuTest.channelList. poll runs the timer task held in its
 * getMessagesService field once through tick, so each test adds a message to the backend and then
 * polls to fetch it. A window message shows a dialog and an inline one a toast.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static cz.telnevio.iptv.ChannelMenuTest.channelList;
import static cz.telnevio.iptv.Steps.field;
import static cz.telnevio.iptv.ChannelMenuTest.press;
import static cz.telnevio.iptv.ChannelMenuTest.shows;
import static cz.telnevio.iptv.ChannelMenuTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: server messages on the channel list. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private Device device;
    private ChannelsListTabs tabs;

    @Before
    public void start() throws Exception {
        device = new Device();
        tabs = channelList(device, "novak");
    }

    @After
    public void stop() {
        device.shutdown();
    }

    private void poll() throws Exception {
        tick(device, field(tabs, "getMessagesService"), "task_messages");
    }

    @Test
    public void windowOpensOffersAndInlineToastStaysAbout20s() throws Exception {
        // The display_offers action gives the dialog a negative button that opens ActivityOffers.
        device.backend.addMessage("novak", "window", "display_offers", "Nová nabídka");
        poll();
        assertTrue(shows(device, "Nová nabídka"));
        press(device, AlertDialog.BUTTON_NEGATIVE);
        device.current(ActivityOffers.class);
        device.back();

        device.backend.addMessage("novak", "inline", "", "Vítejte");
        poll();
        assertEquals("Vítejte", ShadowToast.getTextOfLatestToast());
        // Toast counts are taken around each wait: a new toast appears within the first 10 s, then
        // none between 25 s and 35 s, so the repeats stop in between.
        int shown = ShadowToast.shownToastCount();
        device.advance(Duration.ofSeconds(10));
        assertTrue(ShadowToast.shownToastCount() > shown);
        device.advance(Duration.ofSeconds(15));
        shown = ShadowToast.shownToastCount();
        device.advance(Duration.ofSeconds(10));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void windowWithAnotherActionOnlyCloses() throws Exception {
        // shown also after About was closed with the back key
        ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        device.backend.addMessage("novak", "window", "", "Údržba v noci");
        poll();
        assertTrue(shows(device, "Údržba v noci"));
        // With an empty action the negative button is not shown, so the dialog gives no way to the
        // offers.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }
}
