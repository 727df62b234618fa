/*
 * Builds a LoginModel from twenty login values by passing each constructor argument to the
 * matching inherited setter. Being a subclass, it can be handed to any code that expects a
 * LoginModel.
 */
package cz.telnevio.iptv.events;

import cz.telnevio.iptv.models.LoginModel;

/**
 * Login Event from server
 */
public class LoginEvent extends LoginModel {

    /**
     * Arguments map one-to-one onto LoginModel setters, in the same order as the calls below; a
     * new property needs both a parameter here and a setter call, or it stays as LoginModel
     * initialises it.
     */
    public LoginEvent(final String session,
                      final int ses_id,
                      final String ses_bandwitchclass,
                      final String ses_family,
                      final String ses_place,
                      final String ses_country,
                      final int us_id,
                      final String us_name,
                      final boolean us_suggested_upgrade,
                      final String ta_name,
                      final String ta_description,
                      final String ta_rights_live,
                      final String ta_rights_history,
                      final String ta_rights_recording,
                      final String us_street,
                      final String us_streetnum,
                      final String us_town,
                      final String us_zip,
                      final int us_partner_id,
                      final String us_admin_access){
        // Setters are used rather than direct field access, so whatever LoginModel's setters do
        // also runs during construction.
        this.setSession(session);
        this.setSes_id(ses_id);
        this.setSes_bandwitchclass(ses_bandwitchclass);
        this.setSes_family(ses_family);
        this.setSes_place(ses_place);
        this.setSes_country(ses_country);
        this.setUs_id(us_id);
        this.setUs_name(us_name);
        this.setUs_suggested_upgrade(us_suggested_upgrade);
        this.setTa_name(ta_name);
        this.setTa_description(ta_description);
        this.setTa_rights_live(ta_rights_live);
        this.setTa_rights_history(ta_rights_history);
        this.setTa_rights_recording(ta_rights_recording);
        this.setUs_street(us_street);
        this.setUs_streetnum(us_streetnum);
        this.setUs_town(us_town);
        this.setUs_zip(us_zip);
        this.setUs_partner_id(us_partner_id);
        this.setUs_admin_access(us_admin_access);
    }
}
