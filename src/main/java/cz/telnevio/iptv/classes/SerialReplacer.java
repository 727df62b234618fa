/*
 * Stores a single true/false flag in the app's default shared preferences, which setReplaced sets
 * to true and isReplaced reads back, defaulting to false.
 */
package cz.telnevio.iptv.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SerialReplacer {
	 
    private static final String REPLACED_KEY = "PREFS_REPLACED_KEY";
    /**
     * Static, so every instance shares it; each isReplaced call overwrites it with the stored
     * value.
     */
    private static boolean replaced = false;
    private final Context context;
 
    public SerialReplacer(Context context) {
        this.context = context;
    }
 
    public boolean isReplaced() {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        replaced =  app_preferences.getBoolean(REPLACED_KEY, false);
        return replaced;
    }

    /**
     * commit writes synchronously; the shown code has no path that stores false again.
     */
    public void setReplaced() {
    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
 	    SharedPreferences.Editor app_preferences_editor = app_preferences.edit();
 	    app_preferences_editor.putBoolean(REPLACED_KEY, true);
 	    app_preferences_editor.commit();

    }
 
 
}
