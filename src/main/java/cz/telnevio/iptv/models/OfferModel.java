/*
 * A mutable bean for one offer record: ids, several text fields, an order number and an accepted
 * flag. Offers sort ascending by of_order through compareTo. They pass between Android components
 * as a Parcel written by writeToParcel and rebuilt by the protected constructor through CREATOR,
 * which reads in the same field order.
 */
package cz.telnevio.iptv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class OfferModel implements Comparable<Object>, Parcelable {
    /**
     * The int setters take ints directly, with no string parsing, so they cannot throw. Unset
     * values read as 0.
     */
    private int of_id;
    private String of_partner;
    private int of_tarif;
    private String of_user;
    private String of_handler;
    private String of_name;
    private String of_format;
    private String of_data;
    private String of_question;
    private String of_comment;
    /**
     * The only sort key; offers with equal of_order compare as 0.
     */
    private int    of_order;

    /**
     * Defaults to false. This field is set through setOf_accepted, or read back from a parcel.
     */
    private boolean of_accepted;

    /**
     * Leaves every string null, every int 0 and of_accepted false.
     */
    public OfferModel() {
    }

    public int getOf_id() {
        return of_id;
    }

    public void setOf_id(int of_id) {
        this.of_id = of_id;
    }

    public String getOf_partner() {
        return of_partner;
    }

    public void setOf_partner(String of_partner) {
        this.of_partner = of_partner;
    }

    public int getOf_tarif() {
        return of_tarif;
    }

    public void setOf_tarif(int of_tarif) {
        this.of_tarif = of_tarif;
    }

    public String getOf_user() {
        return of_user;
    }

    public void setOf_user(String of_user) {
        this.of_user = of_user;
    }

    public String getOf_handler() {
        return of_handler;
    }

    public void setOf_handler(String of_handler) {
        this.of_handler = of_handler;
    }

    public String getOf_name() {
        return of_name;
    }

    public void setOf_name(String of_name) {
        this.of_name = of_name;
    }

    public String getOf_format() {
        return of_format;
    }

    public void setOf_format(String of_format) {
        this.of_format = of_format;
    }

    public String getOf_data() {
        return of_data;
    }

    public void setOf_data(String of_data) {
        this.of_data = of_data;
    }

    public String getOf_question() {
        return of_question;
    }

    public void setOf_question(String of_question) {
        this.of_question = of_question;
    }

    public String getOf_comment() {
        return of_comment;
    }

    public void setOf_comment(String of_comment) {
        this.of_comment = of_comment;
    }

    public int getOf_order() { return of_order; }

    public void setOf_order(int of_order) { this.of_order = of_order; }

    public boolean isOf_accepted() {
        return of_accepted;
    }

    public void setOf_accepted(boolean of_accepted) {
        this.of_accepted = of_accepted;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Casts its argument, so comparing against anything other than an OfferModel throws
        // ClassCastException.
        OfferModel offerModel = (OfferModel) another;
        // Three-way comparison without subtraction, so extreme values cannot overflow. For
        // example, order 2 against 5 gives -1, 5 against 2 gives 1, and 4 against 4 gives 0.
        return getOf_order() < offerModel.getOf_order() ? -1 : (getOf_order() == offerModel.getOf_order() ? 0 : 1);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel holds no field names, so this sequence must match the Parcel constructor
        // exactly; a field added to only one side misaligns every later value.
        dest.writeInt(this.of_id);
        dest.writeString(this.of_partner);
        dest.writeInt(this.of_tarif);
        dest.writeString(this.of_user);
        dest.writeString(this.of_handler);
        dest.writeString(this.of_name);
        dest.writeString(this.of_format);
        dest.writeString(this.of_data);
        dest.writeString(this.of_question);
        dest.writeString(this.of_comment);
        dest.writeInt(this.of_order);
        // The flag is written as the byte 1 or 0; on reading, any nonzero byte becomes true.
        dest.writeByte(this.of_accepted ? (byte) 1 : (byte) 0);
    }

    /**
     * Reached through CREATOR; each read mirrors the matching write.
     */
    protected OfferModel(Parcel in) {
        this.of_id = in.readInt();
        this.of_partner = in.readString();
        this.of_tarif = in.readInt();
        this.of_user = in.readString();
        this.of_handler = in.readString();
        this.of_name = in.readString();
        this.of_format = in.readString();
        this.of_data = in.readString();
        this.of_question = in.readString();
        this.of_comment = in.readString();
        this.of_order = in.readInt();
        this.of_accepted = in.readByte() != 0;
    }

    /**
     * Android finds this public static CREATOR by name to rebuild offers; newArray returns an
     * array of nulls.
     */
    public static final Creator<OfferModel> CREATOR = new Creator<OfferModel>() {
        @Override
        public OfferModel createFromParcel(Parcel source) {
            return new OfferModel(source);
        }

        @Override
        public OfferModel[] newArray(int size) {
            return new OfferModel[size];
        }
    };
}
