/*
 * Wraps a Context and keeps a list of ValueResultCallback listeners with no duplicates;
 * notifyListeners hands one value to each listener in the order they were added.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.content.ContextWrapper;

import cn.fenbedex.corelib.core.ValueResultCallback;

import java.util.ArrayList;

public class ListenerHub extends ContextWrapper {
    private ArrayList<ValueResultCallback> mListeners = new ArrayList<>();

    public ListenerHub(Context base) {
        super(base);
    }

    /**
     * Duplicates are found with contains (equals), so a listener equal to one already added is
     * ignored and is notified only once per call.
     */
    public void addListener(ValueResultCallback listener) {
        if (mListeners.contains(listener))
            return;

        mListeners.add(listener);
    }

    public void notifyListeners(Object object) {
        // Iterate over a copy so listeners may modify the list while being notified
        ArrayList<ValueResultCallback> listeners = new ArrayList<>(mListeners);
        if (listeners.isEmpty()) return;
        for (ValueResultCallback listener : listeners) {
            listener.onResult(object);
        }
    }
}
