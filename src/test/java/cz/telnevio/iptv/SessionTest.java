package cz.telnevio.iptv;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cz.telnevio.iptv.classes.Database_TV;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.services.GetChannelsService;
import cz.telnevio.iptv.services.ReloginService;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 10 and 19: session upkeep while the channel list is open, logout when it closes. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Boxed Long, so assertEquals compares them with the Longs from SleepingClock.sleeps:
     * 1,200,000 and 300,000 ms.
     */
    private static final Long TWENTY_MINUTES = 20 * 60000L, FIVE_MINUTES = 5 * 60000L;
    private Device device;
    private ChannelsListTabs list;

    @Before
    public void start() throws Exception {
        device = new Device();
        // A static count that outlives tests; reset so each run starts at 0.
        ChannelListTest.field(GetChannelsService.class, "retryCount").set(null, 0);
        // the ping loops of former runs' services end; this run's new service pings again
        SleepingClock.wakeAll();
        // the user logged in on the form before: this box logs in with the stored credentials
        new Database_TV(RuntimeEnvironment.getApplication()).addCredentials("novak", "heslo123");
        device.launch(LoginIDActivity.class);
        list = device.current(ChannelsListTabs.class);
    }

    @After
    public void stop() {
        device.shutdown();
    }

    @Test
    public void expiredSessionIsRenewedByReloginAndUsedByTheLists() throws Exception {
        String first = list.session;
        // The ping service's first sleep; poll waits up to 10 s for its thread to get there.
        assertEquals(TWENTY_MINUTES, SleepingClock.sleeps.poll(10, SECONDS));
        new HttpClient().channelFavorites(first, "2", 1);   // shows only when the lists fetch again
        new HttpClient().Logout(first);   // the server ends the session
        // Wakes the ping, which finds the ended session and then sleeps only 5 minutes.
        SleepingClock.wakeOne();
        assertEquals(FIVE_MINUTES, SleepingClock.sleeps.poll(10, SECONDS));

        ChannelListTest.refresh(device, list);   // the minute refresh gets an empty list
        assertTrue(device.startedServices.stream().anyMatch(i -> i.getComponent().getClassName().equals(ReloginService.class.getName())));
        assertNotEquals(first, list.session);
        assertEquals("novak", device.backend.sessions().get(list.session));
        // The favourite set at the start shows only because the lists fetched again with the new
        // session.
        assertEquals("★ Nova", ChannelListTest.text(ChannelListTest.row(list, 0, 1), R.id.channel_name));

        SleepingClock.wakeOne();
        // After relogin the ping is back to its 20-minute sleep.
        assertEquals(TWENTY_MINUTES, SleepingClock.sleeps.poll(10, SECONDS));
    }

    @Test
    public void pingStopsWhenTheServerNamesAnotherSession() throws Exception {
        assertEquals(TWENTY_MINUTES, SleepingClock.sleeps.poll(10, SECONDS));
        new HttpClient().getLoginData("novak", "heslo123", "", "");   // the user logs in on another box
        SleepingClock.wakeOne();
        // No new sleep within 2 s: the ping loop has ended.
        assertNull(SleepingClock.sleeps.poll(2, SECONDS));
    }

    @Test
    public void closingTheListEndsTheSessionAndExits() {
        String session = list.session;
        device.back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertFalse(device.backend.sessions().containsKey(session));
        assertEquals(Integer.valueOf(0), device.exitStatus);
    }
}
