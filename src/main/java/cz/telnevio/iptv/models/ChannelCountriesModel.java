/*
 * Holds one country entry (shortcut, name, icon URL and sort key), orders entries by the integer
 * sort key, and writes itself into an Android Parcel so it can pass between components. The sort
 * key arrives as text and is parsed when set.
 */
package cz.telnevio.iptv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 *
 * Channel Countries Model
 */
public class ChannelCountriesModel implements Comparable<Object>, Parcelable {

    private String shortcut;
    private String name;
    private String iconurl;
    private int sort;

    public String getShortcut() {
        return this.shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconURL() {
        return this.iconurl;
    }

    public void setIconURL(String iconurl) {
        this.iconurl = iconurl;
    }

    public int getSort() {
        return this.sort;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, and the
     * previous value stays in place.
     */
    public void setSort(String sort) {
        this.sort = Integer.parseInt(sort);
    }

    @Override
    public int compareTo(@NonNull Object arg0) {

        // Passing anything other than a ChannelCountriesModel throws ClassCastException. Explicit
        // comparisons avoid the overflow that subtracting two large ints could cause. For example,
        // sort 3 against 7 gives -1, and equal sorts give 0.
        ChannelCountriesModel channelCountriesModel = (ChannelCountriesModel) arg0;

        if (this.sort < channelCountriesModel.sort)
            return -1;
        else if (this.sort > channelCountriesModel.sort)
            return 1;

        return 0;
    }

    // Empty constructor
    public ChannelCountriesModel() {
    }

    // Parcelable
    protected ChannelCountriesModel(Parcel in) {
        // Read order must mirror writeToParcel exactly: three strings, then the int.
        shortcut = in.readString();
        name = in.readString();
        iconurl = in.readString();
        sort = in.readInt();
    }

    public static final Creator<ChannelCountriesModel> CREATOR = new Creator<ChannelCountriesModel>() {
        @Override
        public ChannelCountriesModel createFromParcel(Parcel in) {
            return new ChannelCountriesModel(in);
        }

        @Override
        public ChannelCountriesModel[] newArray(int size) {
            return new ChannelCountriesModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortcut);
        dest.writeString(name);
        dest.writeString(iconurl);
        dest.writeInt(sort);
    }
}
