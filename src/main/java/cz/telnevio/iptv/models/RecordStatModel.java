/*
 * Holds the recording space used and allocated, as counts of seconds parsed from strings, and
 * formats each as hours and minutes the same way RecordModel formats a duration.
 */
package cz.telnevio.iptv.models;

import java.util.concurrent.TimeUnit;

public class RecordStatModel {
    private int space_used;
    private int space_allocated;

    public int getSpace_used() {
        return space_used;
    }

    /**
     * For example, 7200 s gives toHours 2 and 120 - 120 = 0 minutes, so the result is "02 h 00 m";
     * leftover seconds are dropped.
     */
    public String getSpace_used_String() {
        return String.format("%02d h %02d m",
                TimeUnit.SECONDS.toHours(getSpace_used()),
                TimeUnit.SECONDS.toMinutes(getSpace_used()) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(getSpace_used()))
        );
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text, and the previous
     * value then stays in place.
     */
    public void setSpace_used(String space_used) {
        this.space_used = Integer.parseInt(space_used);
    }

    public int getSpace_allocated() {
        return space_allocated;
    }

    public String getSpace_allocated_String() {
        return String.format("%02d h %02d m",
                TimeUnit.SECONDS.toHours(getSpace_allocated()),
                TimeUnit.SECONDS.toMinutes(getSpace_allocated()) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(getSpace_allocated()))
        );
    }

    public void setSpace_allocated(String space_allocated) {
        this.space_allocated = Integer.parseInt(space_allocated);
    }
}
