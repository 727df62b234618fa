package cz.telnevio.iptv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, not a test (the test command does not run it): starts the backend stand-in and
 * the app from its launcher, Update, under Robolectric as the Android host, and prints each screen it
 * reaches until the app waits for the user. -Dupdate.version=N sets the version the update server offers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Device device = new Device();
        device.backend.setUpdateVersion(Integer.getInteger("update.version", 1));
        device.log = System.out;
        device.launch(Update.class);
        System.out.println("-- the app waits for the user:");
        System.out.print(device.screen());
        device.shutdown();
    }
}
