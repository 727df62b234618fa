/*
 * Logs in again on each non-null intent, first by device id and, if that throws, with credentials,
 * both through a ConnectivityHandler built with the client IP. The IP comes from a sticky
 * ClientIPEvent, which registerSticky in the constructor delivers straight away if one has been
 * posted, so it is set before the first intent is handled; otherwise it stays null. A successful
 * login is broadcast through postLoginEvent. If both attempts fail, only messages are printed.
 */
package cz.telnevio.iptv.services;

import android.app.IntentService;
import android.content.Intent;

import cz.telnevio.iptv.classes.ConnectivityHandler;
import cz.telnevio.iptv.events.ClientIPEvent;
import cz.telnevio.iptv.events.LoginEvent;
import cz.telnevio.iptv.models.LoginModel;

import de.greenrobot.event.EventBus;

public class ReloginService extends IntentService {

    private String client_ip;

    public ReloginService() {
        super("ReloginService");
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null ) {
            ConnectivityHandler connectivityHandler = new ConnectivityHandler(this.getApplicationContext(), client_ip);
            try {
                LoginModel loginModel = connectivityHandler.loginWithDeviceId();

                postLoginEvent(loginModel);
            }
            catch (Exception e) {
                System.out.println(e.getMessage());

                // Any exception from the device-id login, not only a rejected login, leads to this
                // fallback.
                try {
                    LoginModel loginModel = connectivityHandler.loginWithCredentials();

                    postLoginEvent(loginModel);

                } catch (Exception e1) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops ClientIPEvent delivery to a destroyed service instance.
        EventBus.getDefault().unregister(this);
    }

    /** Posts the sticky LoginEvent of a successful login, which the lists and services take the session from. */
    public static void postLoginEvent(LoginModel loginModel) {
        // postSticky replaces any earlier sticky LoginEvent, so PingService and later subscribers
        // pick up the new session.
        EventBus.getDefault().postSticky(new LoginEvent(loginModel.getSession(),
                loginModel.getSes_id(),
                loginModel.getSes_bandwitchclass(),
                loginModel.getSes_family(),
                loginModel.getSes_place(),
                loginModel.getSes_country(),

                loginModel.getUs_id(),
                loginModel.getUs_name(),
                loginModel.getUs_suggested_upgrade(),
                loginModel.getTa_name(),
                loginModel.getTa_description(),
                loginModel.getTa_rights_live(),
                loginModel.getTa_rights_history(),
                loginModel.getTa_rights_recording(),
                loginModel.getUs_street(),
                loginModel.getUs_streetnum(),
                loginModel.getUs_town(),
                loginModel.getUs_zip(),
                loginModel.getUs_partner_id(),
                loginModel.getUs_admin_access()));
    }

    public void onEvent(ClientIPEvent event) {
        client_ip = event.ip;
        System.out.println("MazanaTV - ReLogin - IP klienta " + client_ip);
    }
}
