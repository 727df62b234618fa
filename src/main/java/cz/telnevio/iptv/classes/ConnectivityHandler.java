/*
 * Wraps the device's network check and three ways of logging in to the server. The constructor
 * records the client IP, stores the Context in a static field shared by every instance, and reads
 * the device id from the eth0 interface. Each login first calls checkConnected. It then fills
 * username and password from the argument, from the stored credentials row, or from whatever the
 * fields already hold. It passes these with the device id and IP to JsonParser.login and throws an
 * Exception unless the returned LoginModel reports success.
 */
package cz.telnevio.iptv.classes;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cz.telnevio.iptv.models.LoginModel;

public class ConnectivityHandler {
    private String client_ip;
    private boolean isConnected = false;
    private String mac = "";
    private String username = null;
    private String password = null;
    /**
     * Static, so creating any new instance replaces the Context used by all existing ones,
     * including in checkConnected and loginWithCredentials.
     */
    private static Context context;

    public ConnectivityHandler(Context context, String client_ip) {
        this.setClient_ip(client_ip);
        this.setContext(context);
        // The id is read once here; call setDeviceId again to reread it from eth0.
        this.setDeviceId();
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getDeviceId() {
        return mac;
    }

    public void setDeviceId() {
        this.mac = InterfaceUtility.getMACAddress("eth0");
    }

    public String getClient_ip() {
        return client_ip;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ConnectivityHandler.context = context;
    }

    /**
     * Asks ConnectivityManager for the active network. A null network (nothing active), or one
     * that is neither connected nor connecting, gives false. The result is also cached in
     * isConnected.
     */
    public boolean checkConnected(){
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        setConnected(activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        return isConnected();
    }


    public LoginModel loginWithDeviceId() throws Exception {
        LoginModel loginModel;


        if (! checkConnected()) {
            System.out.println("MazanaTV - nejsme pripojeni, nema cenu login pres ID");
            throw new Exception("MazanaTV - nejsme pripojeni, nema cenu login pres ID");
        }


        // Any id shorter than 17 characters, for instance an empty one, stops the login before the
        // server is contacted.
        if(this.getDeviceId().length() < 17) {
            System.out.println("MazanaTV - ID zarizeni nezjisteno");
            throw new Exception("MazanaTV - ID zarizeni nezjisteno");
        }

        JsonParser jsonParser = new JsonParser();
        // Username and password are whatever the fields currently hold. They are null unless a
        // setter or an earlier credentials login filled them.
        loginModel = jsonParser.login(this.getUsername(), this.getPassword(), this.getDeviceId(), this.getClient_ip());


            if (!loginModel.getLogin_status()) {
                System.out.println("MazanaTV - nepodarilo se prihlasit prostrednictvim ID zarizeni");
                throw new Exception("MazanaTV - nepodarilo se prihlasit prostrednictvim ID zarizeni");
            }

        return loginModel;
    }




    public LoginModel loginWithCredentials() throws Exception{

        LoginModel loginModel;

        if (! checkConnected()) {
            System.out.println("MazanaTV - nejsme pripojeni, nema cenu login pres credentials");
            throw new Exception("MazanaTV - nejsme pripojeni, nema cenu login pres credentials");
        }


        // Reads the row saved by Database_TV.addCredentials, where column 1 is username and column
        // 2 is password, following the select order in getCredentials.
        Database_TV credentialsDatabase = new Database_TV(getContext());

        Cursor cursor = credentialsDatabase.getCredentials();

        credentialsDatabase.close();
        try {
            // Both values must be at least two characters long. If no row exists, getCredentials
            // returns null and this call throws. In either case the exception is printed and
            // rethrown to the caller.
            if (cursor.getString(1).length() < 2  || cursor.getString(2).length() < 2){
                System.out.println("MazanaTV - credentials jsou prazdne");
                throw new Exception("MazanaTV - credentials jsou prazdne");
            }

            this.setUsername(cursor.getString(1));
            this.setPassword(cursor.getString(2));

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on both success and failure, so a non-null cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }


        JsonParser jsonParser = new JsonParser();
        loginModel = jsonParser.login(this.getUsername(), this.getPassword(), this.getDeviceId(), this.getClient_ip());


        if (!loginModel.getLogin_status()) {
            System.out.println("MazanaTV - nepodarilo se prihlasit prostrednictvim uzivatele / hesla");
            throw new Exception("MazanaTV - nepodarilo se prihlasit prostrednictvim uzivatele / hesla");
        }
        return loginModel;
    }

    public LoginModel loginWithCredentials (String username, String password) throws Exception{

        LoginModel loginModel;

        if (! checkConnected()) {
            System.out.println("MazanaTV - nejsme pripojeni, nema cenu login pres credentials");
            throw new Exception("MazanaTV - nejsme pripojeni, nema cenu login pres credentials");
        }

        try {
            // Same two-character minimum as the stored-credentials path. A null argument throws
            // here, and that exception is printed and rethrown.
            if (username.length() < 2 || password.length() < 2) {
                System.out.println("MazanaTV - credentials jsou prazdne");
                throw new Exception("MazanaTV - credentials jsou prazdne");
            }

            // These fields stay on the instance, so a later loginWithDeviceId sends the same pair.
            this.setUsername(username);
            this.setPassword(password);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }


        JsonParser jsonParser = new JsonParser();
        loginModel = jsonParser.login(this.getUsername(), this.getPassword(), this.getDeviceId(), this.getClient_ip());


        if (!loginModel.getLogin_status()) {
            System.out.println("MazanaTV - nepodarilo se prihlasit prostrednictvim uzivatele / hesla");
            throw new Exception("MazanaTV - nepodarilo se prihlasit prostrednictvim uzivatele / hesla");
        }
        return loginModel;
    }
}
