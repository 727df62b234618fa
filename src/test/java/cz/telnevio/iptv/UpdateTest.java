/*
 * Tests the Update launcher screen against the version the backend offers. Version 1 goes on to
 * the login screen. Version 2 shows a dialog whose positive button downloads the APK to external
 * storage and starts the package installer on it.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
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
    public void noNewerVersionGoesToLogin() {
        device.backend.setUpdateVersion(1);
        device.launch(Update.class);
        // The second started activity is the login screen.
        assertEquals(LoginIDActivity.class.getName(), device.startedActivities.get(1).getComponent().getClassName());
    }

    @Test
    public void newerVersionInstallsTheDownloadedApk() {
        device.backend.setUpdateVersion(2);
        device.launch(Update.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();

        File apk = new File(Environment.getExternalStorageDirectory(), "iptv/MazanaTV.apk");
        // A non-zero length shows that the APK was downloaded to iptv/MazanaTV.apk on external
        // storage.
        assertTrue(apk.length() > 0);
        // The installer intent is the last activity started after the download.
        Intent installer = device.startedActivities.get(device.startedActivities.size() - 1);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
    }
}
