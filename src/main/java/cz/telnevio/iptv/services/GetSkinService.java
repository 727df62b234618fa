/*
 * Fetches the skin settings through JsonParser on the IntentService worker thread and broadcasts
 * them as a sticky SkinEvent. When the parser throws UnableToLoginException, it posts a sticky
 * UnableToLoginEvent carrying the exception message instead.
 */
package cz.telnevio.iptv.services;

import android.app.IntentService;
import android.content.Intent;

import cz.telnevio.iptv.classes.JsonParser;
import cz.telnevio.iptv.events.SkinEvent;
import cz.telnevio.iptv.events.UnableToLoginEvent;
import cz.telnevio.iptv.exceptions.UnableToLoginException;
import cz.telnevio.iptv.models.SkinModel;

import de.greenrobot.event.EventBus;

public class GetSkinService extends IntentService {
    public GetSkinService() {
        super("GetSkinService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            SkinModel skinModel = new JsonParser().getSkin();
            // Sticky posting keeps the latest event, so subscribers that register later still
            // receive it.
            EventBus.getDefault().postSticky(new SkinEvent(skinModel.getSkin(), skinModel.getSkin_url(), skinModel.getGetinternalip_uri(), skinModel.getProductname(), skinModel.getQuote(), skinModel.getPlatform_time(), skinModel.getPlatform_timestamp()));
        }
        catch(UnableToLoginException ex) {
            EventBus.getDefault().postSticky(new UnableToLoginEvent(ex.getMessage()));
        }

    }
}
