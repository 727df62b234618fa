/*
 * Holds one channel's identifiers, stream URIs, int flags and counters, EPG code, logo, genre,
 * country, and the current and next Epg_Model entries, and moves them through an Android Parcel.
 * Int properties are set from text, with each setter parsing through Integer.parseInt, while the
 * full constructor and the Parcel path take ints directly. newInstance builds a copy by feeding
 * every getter into the full constructor. Parcel reading and writing must keep the same field
 * order.
 */
package cz.telnevio.iptv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * Channel Model
 */
public class Channel_Model implements Parcelable {

    private int ch_id;
    private String ch_media_type;
    private String ch_type;
    private String ch_name;
    private String ch_description;
    private String ch_live_uri;
    private String ch_chunked_live_uri;
    private int ch_order;
    private int ch_allowed_live;
    private int ch_allowed_history;
    private int ch_allowed_recording;
    private String ch_epg_code;
    private String ch_logoicon_uri;
    private int ch_recording;
    private int ch_recorded_hours;
    private String ch_genre;
    private String ch_country;
    private int ch_cust_favorite;
    /**
     * Epg_Model references are held as given, and newInstance passes the same objects to a copy
     * rather than new ones.
     */
    private Epg_Model epg_model_now;
    private Epg_Model epg_model_next;
    /**
     * Kept apart from ch_country; setters and constructors set it independently, and nothing here
     * keeps the two in step.
     */
    private String current_country;

    public int getCh_Id() {
        return this.ch_id;
    }

    /**
     * Throws NumberFormatException for null, empty or non-numeric text such as "12a", and the
     * field keeps its old value; the other int setters in this class behave the same way.
     */
    public void setCh_Id(String ch_id) {
        this.ch_id = Integer.parseInt(ch_id);
    }

    public String getCh_Media_Type() {
        return this.ch_media_type;
    }

    public void setCh_Media_Type(String ch_media_type) {
        this.ch_media_type = ch_media_type;
    }

    public String getCh_Type() {
        return this.ch_type;
    }

    public void setCh_Type(String ch_type) {
        this.ch_type = ch_type;
    }

    public String getCh_Name() {
        return this.ch_name;
    }

    public void setCh_Description(String ch_description) {
        this.ch_description = ch_description;
    }

    public String getCh_Description() {
        return this.ch_description;
    }

    public void setCh_Live_Uri(String ch_live_uri) {
        this.ch_live_uri = ch_live_uri;
    }

    public String getCh_Live_Uri() {
        return this.ch_live_uri;
    }

    public void setCh_Chunked_Live_Uri(String ch_chunked_live_uri) {
        this.ch_chunked_live_uri = ch_chunked_live_uri;
    }

    public String getCh_Chunked_Live_Uri() {
        return this.ch_chunked_live_uri;
    }

    public int getCh_Order() {
        return this.ch_order;
    }

    /**
     * Parsed like ch_id; " 5" with a leading space fails because parseInt does not trim.
     */
    public void setCh_Order(String ch_order) {
        this.ch_order = Integer.parseInt(ch_order);
    }

    public int getCh_Allowed_Live() {
        return this.ch_allowed_live;
    }

    public void setCh_Allowed_Live(String ch_allowed_live) {
        this.ch_allowed_live = Integer.parseInt(ch_allowed_live);
    }

    public int getCh_Allowed_History() {
        return this.ch_allowed_history;
    }

    public void setCh_Allowed_History(String ch_allowed_history) {
        this.ch_allowed_history = Integer.parseInt(ch_allowed_history);
    }

    public int getCh_allowed_recording() {
        return this.ch_allowed_recording;
    }

    public void setCh_allowed_recording(String ch_allowed_recording) {
        this.ch_allowed_recording = Integer.parseInt(ch_allowed_recording);
    }

    public String getCh_Epg_Code() {
        return this.ch_epg_code;
    }

    public void setCh_Epg_Code(String ch_epg_code) {
        this.ch_epg_code = ch_epg_code;
    }

    public void setCh_Name(String ch_name) {
        this.ch_name = ch_name;
    }

    public String getCh_Logoicon_Uri() {
        return this.ch_logoicon_uri;
    }

    public void setCh_Logoicon_Uri(String ch_logoicon_uri) {
        this.ch_logoicon_uri = ch_logoicon_uri;
    }

    public int getCh_Recording() {
        return this.ch_recording;
    }

    public void setCh_Recording(String ch_recording) {
        this.ch_recording = Integer.parseInt(ch_recording);
    }

    public int getCh_Recorded_Hours() {
        return this.ch_recorded_hours;
    }

    public void setCh_Recorded_Hours(String ch_recorded_hours) {
        this.ch_recorded_hours = Integer.parseInt(ch_recorded_hours);
    }

    public String getCh_Genre() {
        return this.ch_genre;
    }

    public void setCh_Genre(String ch_genre) {
        this.ch_genre = ch_genre;
    }

    public String getCh_Country() {
        return this.ch_country;
    }

    public void setCh_Country(String ch_country) {
        this.ch_country = ch_country;
    }

    public int getCh_cust_favorite() {
        return this.ch_cust_favorite;
    }

    public void setCh_cust_favorite(String ch_cust_favorite) {
        // Parsed as a number, so "1" stores 1 while "true" throws NumberFormatException.
        this.ch_cust_favorite = Integer.parseInt(ch_cust_favorite);
    }

    public Epg_Model getEpg_Model_Now() {
        return this.epg_model_now;
    }

    public void setEpg_Model_Now(Epg_Model epg_model_now) {
        this.epg_model_now = epg_model_now;
    }

    public Epg_Model getEpg_Model_Next() {
        return this.epg_model_next;
    }

    public void setEpg_Model_Next(Epg_Model epg_model_next) {
        this.epg_model_next = epg_model_next;
    }

    public String getCurrent_country() {
        return this.current_country;
    }

    public void setCurrent_country(String current_country) {
        this.current_country = current_country;
    }

    // Empty constructor
    public Channel_Model(){
    }

    // Full constructor
    public Channel_Model (int ch_id,
                          String ch_media_type,
                          String ch_type,
                          String ch_name,
                          String ch_description,
                          String ch_live_uri,
                          String ch_chunked_live_uri,
                          int ch_order,
                          int ch_allowed_live,
                          int ch_allowed_history,
                          int ch_allowed_recording,
                          String ch_epg_code,
                          String ch_logoicon_uri,
                          int ch_recording,
                          int ch_recorded_hours,
                          String ch_genre,
                          String ch_country,
                          int ch_cust_favorite,
                          Epg_Model epg_model_now,
                          Epg_Model epg_model_next,
                          String current_country) {

        // Assigns every field directly and bypasses the text-parsing setters, so int values arrive
        // already converted. newInstance passes its getter results in this same order of
        // twenty-one parameters, so inserting a parameter means updating both places.
        this.ch_id = ch_id;
        this.ch_media_type = ch_media_type;
        this.ch_type = ch_type;
        this.ch_name = ch_name;
        this.ch_description = ch_description;
        this.ch_live_uri = ch_live_uri;
        this.ch_chunked_live_uri = ch_chunked_live_uri;
        this.ch_order = ch_order;
        this.ch_allowed_live = ch_allowed_live;
        this.ch_allowed_history = ch_allowed_history;
        this.ch_allowed_recording = ch_allowed_recording;
        this.ch_epg_code = ch_epg_code;
        this.ch_logoicon_uri = ch_logoicon_uri;
        this.ch_recording = ch_recording;
        this.ch_recorded_hours = ch_recorded_hours;
        this.ch_genre = ch_genre;
        this.ch_country = ch_country;
        this.ch_cust_favorite = ch_cust_favorite;
        this.epg_model_now = epg_model_now;
        this.epg_model_next = epg_model_next;
        this.current_country = current_country;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A mismatch shifts every
     * following value, so any added field must be written and read at the same position in both
     * methods.
     */
    protected Channel_Model(Parcel in) {
        ch_id = in.readInt();
        ch_media_type = in.readString();
        ch_type = in.readString();
        ch_name = in.readString();
        ch_description = in.readString();
        ch_live_uri = in.readString();
        ch_chunked_live_uri = in.readString();
        ch_order = in.readInt();
        ch_allowed_live = in.readInt();
        ch_allowed_history = in.readInt();
        ch_allowed_recording = in.readInt();
        ch_epg_code = in.readString();
        ch_logoicon_uri = in.readString();
        ch_recording = in.readInt();
        ch_recorded_hours = in.readInt();
        ch_genre = in.readString();
        ch_country = in.readString();
        ch_cust_favorite = in.readInt();
        // readValue returns null when null was written, so a channel without current or next
        // entries survives the round trip; the class loader lets the Parcel resolve the Epg_Model
        // type.
        epg_model_now = (Epg_Model) in.readValue(Epg_Model.class.getClassLoader());
        epg_model_next = (Epg_Model) in.readValue(Epg_Model.class.getClassLoader());
        current_country = in.readString();
    }

    /**
     * The Android framework uses this to rebuild instances and typed arrays from a Parcel;
     * newArray only allocates and leaves every slot null.
     */
    public static final Creator<Channel_Model> CREATOR = new Creator<Channel_Model>() {
        @Override
        public Channel_Model createFromParcel(Parcel in) {
            return new Channel_Model(in);
        }

        @Override
        public Channel_Model[] newArray(int size) {
            return new Channel_Model[size];
        }
    };

    /**
     * Returns 0 because no special objects such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is one int id, six strings, four ints, two strings, two ints, two strings,
        // one int, two values and one string; the Parcel constructor reads in this same sequence.
        dest.writeInt(ch_id);
        dest.writeString(ch_media_type);
        dest.writeString(ch_type);
        dest.writeString(ch_name);
        dest.writeString(ch_description);
        dest.writeString(ch_live_uri);
        dest.writeString(ch_chunked_live_uri);
        dest.writeInt(ch_order);
        dest.writeInt(ch_allowed_live);
        dest.writeInt(ch_allowed_history);
        dest.writeInt(ch_allowed_recording);
        dest.writeString(ch_epg_code);
        dest.writeString(ch_logoicon_uri);
        dest.writeInt(ch_recording);
        dest.writeInt(ch_recorded_hours);
        dest.writeString(ch_genre);
        dest.writeString(ch_country);
        dest.writeInt(ch_cust_favorite);
        // writeValue writes a type tag ahead of the object. Epg_Model must be a type Parcel can
        // marshal, such as Parcelable or Serializable, or this call throws at runtime.
        dest.writeValue(epg_model_now);
        dest.writeValue(epg_model_next);
        dest.writeString(current_country);
    }

    // Newinstance for easy copy
    public static Channel_Model newInstance(final Channel_Model new_Ch){

        // Copies through the getters into the full constructor. Strings and ints carry over
        // unchanged, but the two Epg_Model objects are the same instances as in new_Ch, so
        // changing the source's current entry also changes what the copy returns. A null new_Ch
        // throws NullPointerException.
        return new Channel_Model(
            new_Ch.getCh_Id(),
            new_Ch.getCh_Media_Type(),
            new_Ch.getCh_Type(),
            new_Ch.getCh_Name(),
            new_Ch.getCh_Description(),
            new_Ch.getCh_Live_Uri(),
            new_Ch.getCh_Chunked_Live_Uri(),
            new_Ch.getCh_Order(),
            new_Ch.getCh_Allowed_Live(),
            new_Ch.getCh_Allowed_History(),
            new_Ch.getCh_allowed_recording(),
            new_Ch.getCh_Epg_Code(),
            new_Ch.getCh_Logoicon_Uri(),
            new_Ch.getCh_Recording(),
            new_Ch.getCh_Recorded_Hours(),
            new_Ch.getCh_Genre(),
            new_Ch.getCh_Country(),
            new_Ch.getCh_cust_favorite(),
            new_Ch.getEpg_Model_Now(),
            new_Ch.getEpg_Model_Next(),
            new_Ch.getCurrent_country()
        );
    }
}
