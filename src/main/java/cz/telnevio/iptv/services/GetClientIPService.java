/*
 * Each start intent is handled on the IntentService worker thread: the client IP is fetched
 * through HttpClient and posted as a sticky ClientIPEvent, and the service stops itself once its
 * queue is empty.
 */
package cz.telnevio.iptv.services;

import android.app.IntentService;
import android.content.Intent;

import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.events.ClientIPEvent;

import de.greenrobot.event.EventBus;

public class GetClientIPService extends IntentService {
    public GetClientIPService() {
        super("GetClientIPService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        EventBus.getDefault().postSticky(new ClientIPEvent(new HttpClient().getClientIP()));
    }
}
