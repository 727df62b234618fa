/*
 * A mutable data holder with no logic of its own: string and int values grouped by the prefixes
 * ses_, us_ and ta_, plus a boolean login_status. Every field is public and also has a plain
 * getter and setter, so writes through either route reach the same field, and nothing is validated
 * or converted. Unlike the other two model classes alongside it, it is neither Parcelable nor
 * Comparable, so it cannot be put into a Parcel or sorted as shown.
 */
package cz.telnevio.iptv.models;

public class LoginModel {
    /**
     * Stays null until set; no default is supplied.
     */
    public String session;
    /**
     * The int fields default to 0, so an unset id cannot be told apart from a real id of 0.
     */
    public int ses_id;
    public String ses_bandwitchclass;
    public String ses_family;
    public String ses_place;
    public String ses_country;

    public int us_id;
    public int us_partner_id;
    public String us_name;
    public String us_street;
    public String us_streetnum;
    public String us_town;
    public String us_zip;
    /**
     * Defaults to false; its getter uses the get prefix rather than is.
     */
    public boolean us_suggested_upgrade;
    public String us_admin_access;

    public String ta_name;
    public String ta_description;
    /**
     * The rights values are kept as raw strings; any reading of their meaning happens outside this
     * class.
     */
    public String ta_rights_live;
    public String ta_rights_history;
    public String ta_rights_recording;

    /**
     * Starts false, which is also the Java default. Only setLogin_status or a direct write to the
     * public field changes it.
     */
    public boolean login_status = false;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getSes_id() {
        return ses_id;
    }

    public void setSes_id(int ses_id) {
        this.ses_id = ses_id;
    }

    /**
     * The getter and setter follow the field's spelling, so renaming the field means renaming all
     * three together.
     */
    public String getSes_bandwitchclass() {
        return ses_bandwitchclass;
    }

    public void setSes_bandwitchclass(String ses_bandwitchclass) {
        this.ses_bandwitchclass = ses_bandwitchclass;
    }

    public String getSes_family() {
        return ses_family;
    }

    public void setSes_family(String ses_family) {
        this.ses_family = ses_family;
    }

    public String getSes_place() {
        return ses_place;
    }

    public void setSes_place(String ses_place) {
        this.ses_place = ses_place;
    }

    public String getSes_country() {
        return ses_country;
    }

    public void setSes_country(String ses_country) {
        this.ses_country = ses_country;
    }

    public int getUs_id() {
        return us_id;
    }

    public void setUs_id(int us_id) {
        this.us_id = us_id;
    }

    public String getUs_name() {
        return us_name;
    }

    public void setUs_name(String us_name) {
        this.us_name = us_name;
    }

    public boolean getUs_suggested_upgrade() {
        return us_suggested_upgrade;
    }

    public void setUs_suggested_upgrade(boolean us_suggested_upgrade) {
        this.us_suggested_upgrade = us_suggested_upgrade;
    }

    public String getTa_name() {
        return ta_name;
    }

    public void setTa_name(String ta_name) {
        this.ta_name = ta_name;
    }

    public String getTa_description() {
        return ta_description;
    }

    public void setTa_description(String ta_description) {
        this.ta_description = ta_description;
    }

    public String getTa_rights_live() {
        return ta_rights_live;
    }

    public void setTa_rights_live(String ta_rights_live) {
        this.ta_rights_live = ta_rights_live;
    }

    public String getTa_rights_history() {
        return ta_rights_history;
    }

    public void setTa_rights_history(String ta_rights_history) {
        this.ta_rights_history = ta_rights_history;
    }

    public String getTa_rights_recording() {
        return ta_rights_recording;
    }

    public void setTa_rights_recording(String ta_rights_recording) {
        this.ta_rights_recording = ta_rights_recording;
    }

    public String getUs_street() {
        return us_street;
    }

    public void setUs_street(String us_street) {
        this.us_street = us_street;
    }

    public String getUs_streetnum() {
        return us_streetnum;
    }

    public void setUs_streetnum(String us_streetnum) {
        this.us_streetnum = us_streetnum;
    }

    public String getUs_town() {
        return us_town;
    }

    public void setUs_town(String us_town) {
        this.us_town = us_town;
    }

    public String getUs_zip() {
        return us_zip;
    }

    public void setUs_zip(String us_zip) {
        this.us_zip = us_zip;
    }

    public int getUs_partner_id() {
        return us_partner_id;
    }

    public void setUs_partner_id(int us_partner_id) {
        this.us_partner_id = us_partner_id;
    }

    public String getUs_admin_access() {
        return us_admin_access;
    }

    public void setUs_admin_access(String us_admin_access) {
        this.us_admin_access = us_admin_access;
    }

    /**
     * Like the other accessors, this just returns the field; code that writes the public field
     * directly bypasses the setter without any difference in effect.
     */
    public boolean getLogin_status() {
        return login_status;
    }

    public void setLogin_status(boolean login_status) {
        this.login_status = login_status;
    }
}
