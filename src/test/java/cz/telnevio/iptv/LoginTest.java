/*
 * Drives the start-up login on a simulated device and checks which user ends up logged in. Each
 * test gets a fresh Device in start, which is shut down in stop. loggedIn takes the session of the
 * sticky LoginEvent on the default EventBus and looks up its user in the backend's session map, so
 * it works only after a login has posted that event. type fills the form of the current
 * MainActivity, clicks login and settles before the caller asserts.
 */
package cz.telnevio.iptv;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cz.telnevio.iptv.classes.Database_TV;
import cz.telnevio.iptv.classes.InterfaceUtility;
import cz.telnevio.iptv.events.LoginEvent;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 2 and 3: automatic login by device id, then stored credentials, else the login form. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Device device;

    @Before
    public void start() throws Exception {
        device = new Device();
    }

    @After
    public void stop() {
        device.shutdown();
    }

    /**
     * getStickyEvent returns null when no LoginEvent was posted, so a test without a login fails
     * here with a NullPointerException.
     */
    private String loggedIn() {
        return device.backend.sessions().get(EventBus.getDefault().getStickyEvent(LoginEvent.class).getSession());
    }

    private MainActivity type(String user, String pass) {
        MainActivity form = device.current(MainActivity.class);
        ((EditText) form.findViewById(R.id.username)).setText(user);
        ((EditText) form.findViewById(R.id.password)).setText(pass);
        form.findViewById(R.id.login).performClick();
        // Settling after the click puts the login answer and any screen change in place before the
        // caller checks them.
        device.settle();
        return form;
    }

    @Test
    public void registeredDeviceLogsInBeforeStoredCredentials() {
        // The device id is the eth0 MAC address, registered to one user while another user's
        // credentials are stored, so the expected user shows which path ran first.
        device.backend.registerDevice(InterfaceUtility.getMACAddress("eth0"), "novak");
        new Database_TV(RuntimeEnvironment.getApplication()).addCredentials("svobodova", "tajne456");
        device.launch(LoginIDActivity.class);
        device.current(ChannelsListTabs.class);
        assertEquals("novak", loggedIn());
    }

    @Test
    public void formLoginIsStoredAndUsedByTheNextStart() {
        device.launch(LoginIDActivity.class);   // unknown device, nothing stored: the form
        type("novak", "heslo123");
        device.current(ChannelsListTabs.class);
        assertEquals("novak", loggedIn());

        device.launch(LoginIDActivity.class);   // the next start logs in with the stored credentials
        device.current(ChannelsListTabs.class);
        // Two sessions: one from the form login and one from the stored credentials used at the
        // second launch.
        assertEquals(2, device.backend.sessions().size());
        // A single MainActivity start, from the first launch, shows that the second launch skipped
        // the form.
        assertEquals(1, device.startedActivities.stream().filter(i -> i.getComponent().getClassName().equals(MainActivity.class.getName())).count());
    }

    @Test
    public void wrongOrEmptyCredentialsShowWhyAndStay() {
        // on a registered box too: empty fields are not a login by the device id
        device.backend.registerDevice(InterfaceUtility.getMACAddress("eth0"), "novak");
        device.launch(MainActivity.class);
        type("novak", "spatne");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Přihlášení se nezdařilo: "));
        ShadowToast.reset();
        type("", "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Přihlášení se nezdařilo: "));
        device.current(MainActivity.class);
        assertNull(new Database_TV(RuntimeEnvironment.getApplication()).getCredentials());
        assertTrue(device.backend.sessions().isEmpty());
    }
}
