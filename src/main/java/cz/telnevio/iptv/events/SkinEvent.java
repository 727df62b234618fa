/*
 * Extends SkinModel with time_offset, which is the device time shifted into Prague local time,
 * minus platform_timestamp, in seconds. The constructor fills the inherited properties and
 * computes the offset once.
 */
package cz.telnevio.iptv.events;

import cz.telnevio.iptv.models.SkinModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Skin event
 */
public class SkinEvent extends SkinModel {

    public long time_offset;

    public SkinEvent(final String skin,
                     final String skin_url,
                     final String getinternalip_uri,
                     final String productname,
                     final String quote,
                     final String platform_time,
                     final long platform_timestamp) {
        this.setSkin(skin);
        this.setSkin_url(skin_url);
        this.setGetinternalip_uri(getinternalip_uri);
        this.setProductname(productname);
        this.setQuote(quote);
        this.setPlatform_time(platform_time);
        this.setPlatform_timestamp(platform_timestamp);
        // This call runs after setPlatform_timestamp because the offset reads that stored value
        // back through the getter.
        this.setTime_offset(getTime_offset(this.getPlatform_timestamp()));
    }

    public long getTime_offset(){
        return this.time_offset;
    }

    public void setTime_offset(final long time_offset){
        this.time_offset = time_offset;
    }

    private long getTime_offset(final long platform_timestamp){

        long device_timestamp =  this.getTimestamp(System.currentTimeMillis()) / 1000;

        return device_timestamp - platform_timestamp;
    }

    /**
     * Formats the instant in the device's default zone, then parses that text as Prague time,
     * which shifts it by the gap between the zones. Example: a device on UTC at 12:00 with Prague
     * at UTC+1 gives text that parses as 11:00 UTC, so the result is 3600000 ms less. A parse
     * failure returns the input unchanged.
     */
    public long getTimestamp(final long timestamp) {

        long timestampTransform = timestamp;

        SimpleDateFormat sdf_in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date_in = new Date(timestampTransform);
        String inputString = sdf_in.format(date_in);

        SimpleDateFormat sdf_out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf_out.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
        try {
            Date date_out = sdf_out.parse(inputString);
            timestampTransform = date_out.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timestampTransform;
    }
}
