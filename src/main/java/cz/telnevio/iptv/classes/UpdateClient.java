package cz.telnevio.iptv.classes;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the update files from the server named by HttpClient's setting: the version code of
 * the APK as text, and the APK itself into external storage /iptv/.
 */
public class UpdateClient {

    // The remote version code as text, or "badcode" when the request fails.
    public String downloadText(String apkFile) {
        // apkFile goes into the path unencoded. The text is trimmed so a trailing newline does not
        // break a comparison with the version code.
        byte[] body = HttpClient.fetch("/update/" + apkFile + ".version");
        return body == null ? "badcode" : new String(body, StandardCharsets.UTF_8).trim();
    }

    public boolean downloadApk(String apkFile) {
        byte[] body = HttpClient.fetch("/update/" + apkFile);
        if (body == null) {
            return false;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "iptv");
        // If this fails, opening the file below throws and the method returns false.
        dir.mkdirs();
        // An existing file of the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(dir, apkFile))) {
            out.write(body);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
