package cz.telnevio.iptv.classes;

import java.io.BufferedReader;
import java.io.FileReader;

public class InterfaceUtility {

    /**
     * MAC address of the named interface as "aa:bb:cc:dd:ee:ff", or "" when the interface or its
     * address cannot be read. Read from sysfs, which also lists an interface that is down (a box's
     * wlan0 while it runs on eth0).
     */
    public static String getMACAddress(String interfaceName) {
        // A missing interface makes the open fail, which is caught below.
        try (BufferedReader in = new BufferedReader(new FileReader("/sys/class/net/" + interfaceName + "/address"))) {
            // An empty file gives null, and the resulting exception also yields "".
            return in.readLine().trim();
        } catch (Exception e) {
            return "";
        }
    }
}
