/*
 * Holds one programme-guide entry: channel and entry ids, text and link strings, four times
 * (programme start and end, recording start and end), and archive state. Each time setter stores
 * the raw string and also parses it with the pattern yyyy-MM-dd HH:mm:ss into epoch milliseconds.
 * Every formatted getter renders from those milliseconds, not from the string, so a setter must
 * run before its formatted getter means anything. Entries sort by channel id alone. The object is
 * passed between Android components as a Parcel whose write order and read order must match field
 * for field.
 */
package cz.telnevio.iptv.models;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cz.telnevio.iptv.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Epg_Model implements Comparable<Object>, Parcelable {
    /**
     * The numeric ids are ints but their setters take strings and use Integer.parseInt, so a
     * non-numeric or null string throws NumberFormatException and leaves the field as it was.
     */
    private int ch_id;
    private int epg_id;
    private String program_name;
    private String program_info;
    private String program_html_uri;
    private String tags;
    /**
     * Each time is kept twice, as the raw string and as parsed milliseconds. Only the setter keeps
     * the two in step; the Parcel constructor restores both exactly as they were written.
     */
    private String time_start;
    private long time_start_timestamp;
    /**
     * Set from its own string, not derived from time_start_timestamp, so nothing here keeps it
     * consistent with the start time.
     */
    private int epg_start_dayofweek;
    private String time_end;
    private long time_end_timestamp;
    private String epg_recording_start;
    private long epg_recording_start_timestamp;
    private String epg_recording_end;
    private long epg_recording_end_timestamp;
    private String epg_recording_state;
    private String epg_record_uri;
    private String epg_persarchive_state;
    private int epg_persarchive_id;
    private String epg_persarchive_uri;
    private String epg_icon_uri;

    public int    getCh_Id()        { return ch_id; }
    public void   setCh_Id(String ch_id) { this.ch_id = Integer.parseInt(ch_id); }
    public int    getEpg_Id()        { return epg_id; }
    public void   setEpg_Id(String epg_id) { this.epg_id = Integer.parseInt(epg_id); }
    public String getProgram_Name()  { return program_name; }
    public void   setProgram_Name(String program_name)  { this.program_name = program_name; }
    public String getProgram_Info()  { return program_info; }
    public void   setProgram_Info(String program_info)  { this.program_info = program_info; }
    public String getProgram_Html_Uri()  { return program_html_uri; }
    public void   setProgram_Html_Uri(String program_html_uri)  { this.program_html_uri = program_html_uri; }
    public String getTags()          { return tags; }
    public void   setTags(String tags)          { this.tags = tags; }
    public String getTime_Start()    { return time_start; }
    /**
     * Returns 0 until setTime_Start has parsed a value, and keeps the last good value if a later
     * parse fails.
     */
    public long getTimeTimestamp_Start()    { return time_start_timestamp; }
    public String getTimeFormatted_Start() {
        // A new SimpleDateFormat is built on each call, using the device's default locale and time
        // zone. SimpleDateFormat is not thread-safe, and a per-call instance is never shared
        // between threads.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time_start_timestamp));
    }
    /**
     * With with_day true the result adds day, month and four-digit year before the time; with
     * false it matches the no-argument overload.
     */
    public String getTimeFormatted_Start(boolean with_day) {
        String dateString;
        if (with_day) {
            SimpleDateFormat format = new SimpleDateFormat("dd. MM. yyyy HH:mm");
            dateString = format.format(new Date(time_start_timestamp));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            dateString = format.format(new Date(time_start_timestamp));
        }
        return dateString;
    }
    public String getTimeFormatted_End() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time_end_timestamp));
    }
    public String getTimeFormatted_End(boolean with_day) {
        String dateString;
        if (with_day) {
            SimpleDateFormat format = new SimpleDateFormat("dd. MM. yyyy HH:mm");
            dateString = format.format(new Date(time_end_timestamp));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            dateString = format.format(new Date(time_end_timestamp));
        }
        return dateString;
    }
    /**
     * Gives only day and month of the start, with no year and no time.
     */
    public String getStart_Day_Formatted() {
        SimpleDateFormat format = new SimpleDateFormat("dd. MM.");
        return format.format(new Date(time_start_timestamp));
    }
    /**
     * Parsing uses the device's default time zone, so the same string yields different
     * milliseconds on devices set to different zones. On ParseException the trace is printed, the
     * raw string is still stored, and the timestamp keeps its previous value (0 on a fresh
     * object).
     */
    public void   setTime_Start(String time_start) {
        this.time_start = time_start;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(time_start);
            this.time_start_timestamp = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public String getTime_End()      { return time_end; }
    public long getTimeTimestamp_End()    { return time_end_timestamp; }
    /**
     * Works the same way as setTime_Start. Nothing checks that the end falls after the start.
     */
    public void   setTime_End(String time_end) {
        this.time_end = time_end;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(time_end);
            this.time_end_timestamp = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public String getEpg_Recording_Start() { return epg_recording_start; }
    /**
     * Same parse-and-store pattern as the programme times, feeding epg_recording_start_timestamp.
     */
    public void   setEpg_Recording_Start(String epg_recording_start) {
        this.epg_recording_start = epg_recording_start;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(epg_recording_start);
            this.epg_recording_start_timestamp = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public long getEpg_recording_start_timestamp()    { return epg_recording_start_timestamp; }
    public String getEpg_Recording_End() { return epg_recording_end; }
    public void   setEpg_Recording_End(String epg_recording_end) {
        this.epg_recording_end = epg_recording_end;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(epg_recording_end);
            this.epg_recording_end_timestamp = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public long getEpg_recording_end_timestamp()    { return epg_recording_end_timestamp; }

    /**
     * Mirrors the programme-time getters but reads the recording timestamps. Those stay 0 when no
     * recording time has been set, so the result is then the epoch rendered in the device zone.
     */
    public String getEpg_recording_start_Formatted() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(epg_recording_start_timestamp));
    }
    public String getEpg_recording_start_Formatted(boolean with_day) {
        String dateString;
        if (with_day) {
            SimpleDateFormat format = new SimpleDateFormat("dd. MM. yyyy HH:mm");
            dateString = format.format(new Date(epg_recording_start_timestamp));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            dateString = format.format(new Date(epg_recording_start_timestamp));
        }
        return dateString;
    }
    public String getEpg_recording_end_Formatted() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(epg_recording_end_timestamp));
    }
    public String getEpg_recording_end_Formatted(boolean with_day) {
        String dateString;
        if (with_day) {
            SimpleDateFormat format = new SimpleDateFormat("dd. MM. yyyy HH:mm");
            dateString = format.format(new Date(epg_recording_end_timestamp));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            dateString = format.format(new Date(epg_recording_end_timestamp));
        }
        return dateString;
    }
    public String getEpg_Recording_State() { return epg_recording_state; }
    public void   setEpg_Recording_State(String epg_recording_state) { this.epg_recording_state = epg_recording_state; }
    public String getEpg_Record_Uri() { return epg_record_uri; }
    public void   setEpg_Record_Uri(String epg_record_uri) { this.epg_record_uri = epg_record_uri; }

    public int getEpg_start_dayofweek() { return epg_start_dayofweek; }
    public void   setEpg_start_dayofweek(String epg_start_dayofweek) { this.epg_start_dayofweek = Integer.parseInt(epg_start_dayofweek); }

    public String getEpg_persarchive_state() { return epg_persarchive_state; }
    /**
     * Maps the six known state strings to localized labels and returns an empty string for any
     * other value. A null state throws NullPointerException, because a Java switch on a null
     * String does.
     */
    public String getEpg_persarchive_state_Text(Resources resources) {
        String state = "";
        switch (this.getEpg_persarchive_state()) {
            case "scheduling":
                state = resources.getString(R.string.record_state_scheduling);
                break;
            case "scheduled":
                state = resources.getString(R.string.record_state_scheduled);
                break;
            case "recording":
                state = resources.getString(R.string.record_state_recording);
                break;
            case "recorded":
                state = resources.getString(R.string.record_state_recorded);
                break;
            case "error":
                state = resources.getString(R.string.record_state_error);
                break;
            case "deleted":
                state = resources.getString(R.string.record_state_deleted);
                break;
        }
        return state;
    }
    public void   setEpg_persarchive_state(String epg_persarchive_state) { this.epg_persarchive_state = epg_persarchive_state; }
    public int    getEpg_persarchive_id()    { return epg_persarchive_id; }
    /**
     * Any other non-numeric text, and a null reference, still throws NumberFormatException from
     * Integer.parseInt.
     */
    public void   setEpg_persarchive_id(String epg_persarchive_id) {
        // A textual "null" means no archive id
        this.epg_persarchive_id = Integer.parseInt("null".equals(epg_persarchive_id) ? "0" : epg_persarchive_id);
    }
    public String getEpg_persarchive_uri() { return epg_persarchive_uri; }
    public void   setEpg_persarchive_uri(String epg_persarchive_uri) { this.epg_persarchive_uri = epg_persarchive_uri; }
    public String getEpg_icon_uri() { return epg_icon_uri; }
    public void   setEpg_icon_uri(String epg_icon_uri) { this.epg_icon_uri = epg_icon_uri; }

    @Override
    public int compareTo(@NonNull Object arg0) {
        Epg_Model e = (Epg_Model)arg0;
        // Orders by ch_id only, so two entries on the same channel compare as 0 whatever their
        // times. For example, ch_id 3 against 7 gives -1 and 7 against 3 gives 1. The three-way
        // test cannot overflow the way a subtraction could.
        return this.ch_id < e.ch_id ? -1 : (this.ch_id == e.ch_id ? 0 : 1);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel carries no field tags, so this order must match the Parcel constructor exactly;
        // adding or moving a field in only one of them shifts every later read. Null strings
        // survive, because writeString and readString round-trip null.
        dest.writeInt(this.ch_id);
        dest.writeInt(this.epg_id);
        dest.writeString(this.program_name);
        dest.writeString(this.program_info);
        dest.writeString(this.program_html_uri);
        dest.writeString(this.tags);
        dest.writeString(this.time_start);
        dest.writeLong(this.time_start_timestamp);
        dest.writeInt(this.epg_start_dayofweek);
        dest.writeString(this.time_end);
        dest.writeLong(this.time_end_timestamp);
        dest.writeString(this.epg_recording_start);
        dest.writeLong(this.epg_recording_start_timestamp);
        dest.writeString(this.epg_recording_end);
        dest.writeLong(this.epg_recording_end_timestamp);
        dest.writeString(this.epg_recording_state);
        dest.writeString(this.epg_record_uri);
        dest.writeString(this.epg_persarchive_state);
        dest.writeInt(this.epg_persarchive_id);
        dest.writeString(this.epg_persarchive_uri);
        dest.writeString(this.epg_icon_uri);
    }

    /**
     * Leaves ints and longs at 0 and strings null; callers fill it through the setters.
     */
    public Epg_Model() {

    }

    /**
     * Reached through CREATOR; reads in the same sequence writeToParcel writes.
     */
    protected Epg_Model(Parcel in) {
        this.ch_id = in.readInt();
        this.epg_id = in.readInt();
        this.program_name = in.readString();
        this.program_info = in.readString();
        this.program_html_uri = in.readString();
        this.tags = in.readString();
        this.time_start = in.readString();
        this.time_start_timestamp = in.readLong();
        this.epg_start_dayofweek = in.readInt();
        this.time_end = in.readString();
        this.time_end_timestamp = in.readLong();
        this.epg_recording_start = in.readString();
        this.epg_recording_start_timestamp = in.readLong();
        this.epg_recording_end = in.readString();
        this.epg_recording_end_timestamp = in.readLong();
        this.epg_recording_state = in.readString();
        this.epg_record_uri = in.readString();
        this.epg_persarchive_state = in.readString();
        this.epg_persarchive_id = in.readInt();
        this.epg_persarchive_uri = in.readString();
        this.epg_icon_uri = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances. newArray returns an array
     * filled with nulls.
     */
    public static final Creator<Epg_Model> CREATOR = new Creator<Epg_Model>() {
        @Override
        public Epg_Model createFromParcel(Parcel source) {
            return new Epg_Model(source);
        }

        @Override
        public Epg_Model[] newArray(int size) {
            return new Epg_Model[size];
        }
    };
}
