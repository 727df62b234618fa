package cz.telnevio.iptv;

import android.widget.EditText;

import cz.telnevio.iptv.classes.InterfaceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, not a test (the test command does not run it): starts the backend stand-in and
 * the app from its launcher, Update, under Robolectric as the Android host, and prints each screen it
 * reaches until the app waits for the user; on the login form it types the data file's user novak. -Dupdate.version=N sets the version the
 * update server offers; -Ddevice.user=novak registers this box's eth0 MAC on the server for that user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Device device = new Device();
        // Defaults to 1, the version UpdateTest treats as no newer version, so the app goes on to
        // login.
        device.backend.setUpdateVersion(Integer.getInteger("update.version", 1));
        if (System.getProperty("device.user") != null) {
            device.backend.registerDevice(InterfaceUtility.getMACAddress("eth0"), System.getProperty("device.user"));
        }
        // Screens the app reaches are printed as it goes.
        device.log = System.out;
        device.launch(Update.class);
        // The form is filled in only when the app stopped on it; with stored credentials or a
        // registered MAC, it may go past the form.
        if (device.current() instanceof MainActivity) {
            System.out.println("-- typing novak / heslo123 into the login form");
            MainActivity form = (MainActivity) device.current();
            ((EditText) form.findViewById(R.id.username)).setText("novak");
            ((EditText) form.findViewById(R.id.password)).setText("heslo123");
            form.findViewById(R.id.login).performClick();
            device.settle();
        }
        System.out.println("-- the app waits for the user:");
        System.out.print(device.screen());
        device.shutdown();
    }
}
