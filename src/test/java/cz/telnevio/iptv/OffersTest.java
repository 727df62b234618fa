/*
 * Checks the offers screen opened from the channel list's toolbar: the row order, the confirm
 * dialog on a row click, that only the positive button records an acceptance at the backend, and
 * the reset of ActivityOffers' static retryCount. Each test uses a fresh Device that is shut down
 * in stop.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.os.Parcel;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;

import cz.telnevio.iptv.models.OfferModel;

import static cz.telnevio.iptv.ChannelMenuTest.channelList;
import static cz.telnevio.iptv.ChannelMenuTest.press;
import static cz.telnevio.iptv.ChannelMenuTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the offers. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    private Device device;

    @Before
    public void start() throws Exception {
        device = new Device();
    }

    @After
    public void stop() {
        device.shutdown();
    }

    @Test
    public void rejectKeepsAndAcceptReachesTheServer() throws Exception {
        ChannelsListTabs tabs = channelList(device, "svobodova");
        ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_to_offers, 0);
        device.settle();
        ListView offers = (ListView) device.current(ActivityOffers.class).findViewById(R.id.offers);
        // highest order first
        assertEquals("Balíček Základ", ((OfferModel) offers.getItemAtPosition(0)).getOf_name());
        assertTrue(shows(device, "Filmové kanály bez reklam za 99 Kč měsíčně."));

        // Row 1 is the second offer, whose id 2 is what the backend records once it is accepted.
        shadowOf(offers).performItemClick(1);
        assertTrue(shows(device, "Chcete si objednat Filmový balíček?"));
        press(device, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(device.backend.acceptedOffers("svobodova").isEmpty());
        shadowOf(offers).performItemClick(1);
        press(device, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Set.of(2), device.backend.acceptedOffers("svobodova"));

        // the accepted flag survives a parcel, as an intent or a saved state carries the offer
        ChannelMenuTest.tick(device, device.current(), "task_offers");
        Parcel parcel = Parcel.obtain();
        ((OfferModel) offers.getItemAtPosition(1)).writeToParcel(parcel, 0);
        // Rewinding to 0 lets CREATOR read from where writeToParcel began; without it the read
        // would start past the written data.
        parcel.setDataPosition(0);
        assertTrue(OfferModel.CREATOR.createFromParcel(parcel).isOf_accepted());
    }

    @Test
    public void offersShowAfterEarlierEmptyAnswers() throws Exception {
        ChannelsListTabs tabs = channelList(device, "svobodova");
        // retryCount is static, so it is read and written with a null target and keeps its value
        // from one screen to the next.
        Field retries = ChannelListTest.field(ActivityOffers.class, "retryCount");
        // a count left by former screens, and one at the limit of 50 empty answers
        for (int left : new int[] {1, 50}) {
            retries.setInt(null, left);
            ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_to_offers, 0);
            device.settle();
            // With either start value both offers load and the count is back to 0.
            assertEquals(2, ((ListView) device.current(ActivityOffers.class).findViewById(R.id.offers)).getCount());
            assertEquals(0, retries.getInt(null));
            device.back();
        }
    }
}
