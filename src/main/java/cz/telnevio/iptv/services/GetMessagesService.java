/*
 * Polls for a server message every 40 seconds while bound, starting 10 seconds after creation. It
 * uses the session from the last LoginEvent and posts each non-null result as a MessageEvent.
 * There is no retry or relogin: a failed fetch is simply repeated at the next tick.
 */
package cz.telnevio.iptv.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import cz.telnevio.iptv.classes.JsonParser;
import cz.telnevio.iptv.events.LoginEvent;
import cz.telnevio.iptv.events.MessageEvent;
import cz.telnevio.iptv.models.MessageModel;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class GetMessagesService extends Service {
    private static String session = "";
    private static final int SLEEP_SECONDS = 40;

    private Timer timer_messages;
    private TimerTask task_messages;

    private final IBinder getMessagesBinder = new GetMessagesBinder();

    public class GetMessagesBinder extends Binder {
        public GetMessagesService getService() {
            return GetMessagesService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("GetMessagesService bind");
        return getMessagesBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("GetMessagesService create");

        // Sticky registration delivers the last LoginEvent immediately, so session is usually set
        // before the 10-second initial delay ends.
        EventBus.getDefault().registerSticky(this);

        // Get Messages timer
        final Handler handler = new Handler();
        timer_messages = new Timer();

        task_messages = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread cannot start the AsyncTask itself; the Handler created in
                // onCreate runs it on the service's main thread.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            new GetMessagesTask().execute();
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // First fetch after 10,000 ms, then every SLEEP_SECONDS * 1000 = 40,000 ms.
        timer_messages.schedule(task_messages, 10000, SLEEP_SECONDS * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            timer_messages.cancel();
            timer_messages.purge();
            task_messages.cancel();

            EventBus.getDefault().unregister(this);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onEvent(LoginEvent event) {
        // Only stores the session; unlike the archive and channel services, no fetch is triggered
        // here.
        session = event.getSession();
    }

    private class GetMessagesTask extends  AsyncTask <String, Void, MessageModel> {
        @Override
        protected MessageModel doInBackground(String... params) {
            JsonParser jParser = new JsonParser();

            return jParser.getMessages(session);
        }

        @Override
        protected void onPostExecute(MessageModel messageModel) {
            super.onPostExecute(messageModel);

            if (messageModel != null) {
                // A plain post rather than a sticky one, so only subscribers registered at this
                // moment receive the message. A null result is dropped without notice.
                EventBus.getDefault().post(new MessageEvent(messageModel));
            }
        }
    }
}
