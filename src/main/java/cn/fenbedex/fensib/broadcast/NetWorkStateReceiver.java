package cn.fenbedex.fensib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.fenbedex.fensib.common.room.chat.ChatManager;

import unnamed.EventTracker;

/**
 * Watches connectivity while the main activity is in front. When a network comes back the socket
 * reconnects and the chat rooms fetch what arrived while offline.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private boolean wasConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (connected && !wasConnected) {
            EventTracker.getInstance().reconnect();
            ChatManager.getInstance().persist();
        }
        wasConnected = connected;
    }
}
