/*
 * Holds one recording entry as delivered by the server and turns its raw values into display text.
 * Start and end times are kept as "yyyy-MM-dd HH:mm:ss" strings and reformatted on demand. The
 * duration is kept in seconds and shown as hours and minutes. The state code is mapped to a
 * localized label through the caller's Resources. Records sort by rec_order, and they travel
 * between Android components as a Parcel whose write and read sequences must stay identical.
 */
package cz.telnevio.iptv.models;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cz.telnevio.iptv.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class RecordModel implements Comparable<Object>, Parcelable {

    private int rec_id;
    private int rec_order;
    private String rec_type;
    private int rec_user_id;
    private int rec_channel_id;
    private int rec_epg_id;
    /**
     * Expected in "yyyy-MM-dd HH:mm:ss" form; getRec_time_start_Formatted parses it with that
     * pattern and returns the raw string when parsing fails.
     */
    private String rec_time_start;
    private String rec_time_end;
    /**
     * Whole seconds; getRec_seconds_Formatted drops any remainder below one minute.
     */
    private int rec_seconds;
    /**
     * One of the lowercase codes matched in getRec_state_Text; any other non-null value yields an
     * empty label.
     */
    private String rec_state;
    private String rec_program_name;
    private String rec_program_info;
    private String rec_channel_name;
    private String rec_uri;
    private String rec_channel_logoicon;


    public RecordModel() {
    }

    public int getRec_id() {
        return rec_id;
    }

    public void setRec_id(int rec_id) {
        this.rec_id = rec_id;
    }

    public int getRec_order() {
        return rec_order;
    }

    public void setRec_order(int rec_order) {
        this.rec_order = rec_order;
    }

    public String getRec_type() {
        return rec_type;
    }

    public void setRec_type(String rec_type) {
        this.rec_type = rec_type;
    }

    public int getRec_user_id() {
        return rec_user_id;
    }

    public void setRec_user_id(int rec_user_id) {
        this.rec_user_id = rec_user_id;
    }

    public int getRec_channel_id() {
        return rec_channel_id;
    }

    public void setRec_channel_id(int rec_channel_id) {
        this.rec_channel_id = rec_channel_id;
    }

    public int getRec_epg_id() {
        return rec_epg_id;
    }

    public void setRec_epg_id(int rec_epg_id) {
        this.rec_epg_id = rec_epg_id;
    }

    public String getRec_time_start() {
        return rec_time_start;
    }

    /**
     * Parses the stored start with the server pattern and re-renders it as "dd.MM.yyyy HH:mm",
     * dropping the seconds. On a ParseException the stack trace is printed and the unformatted
     * string is returned, so the caller always gets text rather than an exception for malformed
     * input.
     */
    public String getRec_time_start_Formatted() {
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        String s;

        try {
            s = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(sdf.parse(getRec_time_start()));
        } catch (ParseException e) {
            e.printStackTrace();
            s = getRec_time_start();
        }

        return s;
    }

    public void setRec_time_start(String rec_time_start) {
        this.rec_time_start = rec_time_start;
    }

    public String getRec_time_end() {
        return rec_time_end;
    }

    /**
     * Same conversion and the same ParseException fallback as getRec_time_start_Formatted, applied
     * to the end time; a change of format must be made in both methods.
     */
    public String getRec_time_end_Formatted() {
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        String s;

        try {
            s = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(sdf.parse(getRec_time_end()));
        } catch (ParseException e) {
            e.printStackTrace();
            s = getRec_time_end();
        }

        return s;
    }

    public void setRec_time_end(String rec_time_end) {
        this.rec_time_end = rec_time_end;
    }

    public int getRec_seconds() {
        return rec_seconds;
    }

    /**
     * Hours come from whole seconds; minutes are the total minutes minus the hours already
     * counted. For 5430 s: toHours gives 1, toMinutes gives 90, and 90 - 60 = 30, so the result is
     * "01 h 30 m". %02d only pads, so 100 hours or more print in full.
     */
    public String getRec_seconds_Formatted() {
        return String.format("%02d h %02d m",
                TimeUnit.SECONDS.toHours(getRec_seconds()),
                TimeUnit.SECONDS.toMinutes(getRec_seconds()) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(getRec_seconds()))
        );
    }

    public void setRec_seconds(int rec_seconds) {
        this.rec_seconds = rec_seconds;
    }

    public String getRec_state() {
        return rec_state;
    }

    /**
     * Maps the state code to a localized string resource and returns "" for unknown codes. A null
     * rec_state makes the String switch throw NullPointerException, so the state must be set
     * before this is called.
     */
    public String getRec_state_Text(Resources resources) {
        String state;

        switch (getRec_state()) {
            case "error":     state = resources.getString(R.string.record_state_error); break;
            case "scheduled": state = resources.getString(R.string.record_state_scheduled); break;
            case "scheduling":state = resources.getString(R.string.record_state_scheduling); break;
            case "recording": state = resources.getString(R.string.record_state_recording); break;
            case "recorded":  state = resources.getString(R.string.record_state_recorded); break;
            case "deleted":   state = resources.getString(R.string.record_state_deleted); break;
            default: state = "";
        }

        return state;
    }

    public void setRec_state(String rec_state) {
        this.rec_state = rec_state;
    }

    public String getRec_program_name() {
        return rec_program_name;
    }

    public void setRec_program_name(String rec_program_name) {
        this.rec_program_name = rec_program_name;
    }

    public String getRec_program_info() {
        return rec_program_info;
    }

    public void setRec_program_info(String rec_program_info) {
        this.rec_program_info = rec_program_info;
    }

    public String getRec_channel_name() {
        return rec_channel_name;
    }

    public void setRec_channel_name(String rec_channel_name) {
        this.rec_channel_name = rec_channel_name;
    }

    public String getRec_uri() {
        return rec_uri;
    }

    public void setRec_uri(String rec_uri) {
        this.rec_uri = rec_uri;
    }

    public String getRec_channel_logoicon() {
        return rec_channel_logoicon;
    }

    public void setRec_channel_logoicon(String rec_channel_logoicon) {
        this.rec_channel_logoicon = rec_channel_logoicon;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        RecordModel recordModel = (RecordModel)another;

        return  getRec_order() < recordModel.getRec_order() ? -1 :
                getRec_order() > recordModel.getRec_order() ?  1 :
                        0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rec_id);
        dest.writeInt(this.rec_order);
        dest.writeString(this.rec_type);
        dest.writeInt(this.rec_user_id);
        dest.writeInt(this.rec_channel_id);
        dest.writeInt(this.rec_epg_id);
        dest.writeString(this.rec_time_start);
        dest.writeString(this.rec_time_end);
        dest.writeInt(this.rec_seconds);
        dest.writeString(this.rec_state);
        dest.writeString(this.rec_program_name);
        dest.writeString(this.rec_program_info);
        dest.writeString(this.rec_channel_name);
        dest.writeString(this.rec_uri);
        dest.writeString(this.rec_channel_logoicon);
    }

    /**
     * Reads back in the order writeToParcel wrote; a mismatch would shift every later field.
     */
    protected RecordModel(Parcel in) {
        this.rec_id = in.readInt();
        this.rec_order = in.readInt();
        this.rec_type = in.readString();
        this.rec_user_id = in.readInt();
        this.rec_channel_id = in.readInt();
        this.rec_epg_id = in.readInt();
        this.rec_time_start = in.readString();
        this.rec_time_end = in.readString();
        this.rec_seconds = in.readInt();
        this.rec_state = in.readString();
        this.rec_program_name = in.readString();
        this.rec_program_info = in.readString();
        this.rec_channel_name = in.readString();
        this.rec_uri = in.readString();
        this.rec_channel_logoicon = in.readString();
    }

    /**
     * Android uses this to rebuild RecordModel objects and arrays when they are unparcelled.
     */
    public static final Parcelable.Creator<RecordModel> CREATOR = new Parcelable.Creator<RecordModel>() {
        @Override
        public RecordModel createFromParcel(Parcel source) {
            return new RecordModel(source);
        }

        @Override
        public RecordModel[] newArray(int size) {
            return new RecordModel[size];
        }
    };

}
