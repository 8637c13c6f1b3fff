/*
 * Broadcast receiver that, on each broadcast it gets, stores the context and sets G.on_N, then
 * rebuilds the notification and stream URLs. When the network is available and notifications are
 * enabled, it starts the same notification JsonInsert load that MainActivity.read_notification
 * builds, without checking G.noti_url_available.
 */
package ir.beldatro.mostazafin_tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import downloader.JsonInsert;

import java.net.MalformedURLException;
import java.net.URL;

public class NetworkStateReceiver extends BroadcastReceiver {
    URL notification_url;

    @Override
    public void onReceive(Context context, Intent intent) {

        G.N_context = context;
        G.on_N = true;
        try {
            notification_url = new URL(context.getString(R.string.get_notification));
            // G.Set_notification reloads the streams from here too, where MainActivity may not have run.
            MainActivity.stream_url = new URL(context.getString(R.string.get_key));
        } catch (MalformedURLException e) {
            // On a malformed string, the URL fields not yet assigned keep their previous values.
            e.printStackTrace();
        }
        if (G.isNetworkAvailable() && G.get_notification_state()) {
            new JsonInsert().
                    url(notification_url).
                    counter_key("noti_id").
                    delete_sql("").
                    insert_sql("noti").
                    downlodable(false).
                    notification(true).
                    Insert();
        }
    }
}
