package cz.telnevio.iptv.classes;

import java.net.NetworkInterface;

public class InterfaceUtility {

    /**
     * MAC address of the named interface as "aa:bb:cc:dd:ee:ff", or "" when the interface or its
     * address cannot be read.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] mac = networkInterface.getHardwareAddress();
            StringBuilder buf = new StringBuilder();
            for (byte b : mac) {
                if (buf.length() > 0)
                    buf.append(':');
                buf.append(String.format("%02x", b));
            }
            return buf.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
