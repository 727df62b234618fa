/*
 * Maps the hardware to a type label using Build.BRAND or the http.agent system property. The
 * checks run in order, and "other" is the fallback.
 */
package cz.telnevio.iptv.classes;

import android.os.Build;

public class DeviceDriver {

    public String getDeviceType(){
        String deviceType;
        if (Build.BRAND.toLowerCase().contains("telnevio")) {
            deviceType = "amlogic_telnevio";
        } else if (System.getProperty("http.agent", "nic").toLowerCase().contains("4.2.2") && System.getProperty("http.agent", "nic").toLowerCase().contains("softwinerevb")) {

            deviceType = "a20_box";
        } else if (System.getProperty("http.agent", "nic").toLowerCase().contains("4.4.4") && System.getProperty("http.agent", "nic").toLowerCase().contains("rk312x")) {

            deviceType = "rk312x_box";
        } else {

            deviceType = "other";
        }
        return deviceType;
    }



}
