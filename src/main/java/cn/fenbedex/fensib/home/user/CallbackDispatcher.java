/*
 * Forwards topic load results and errors to a wrapped TopicLoadCallback by posting each one as a
 * task through AppUiManager.postTask, so the delegate is invoked from inside that task rather than
 * from onLoaded or onError itself.
 */
package cn.fenbedex.fensib.home.user;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import unnamed.ChatItem;

public class CallbackDispatcher implements TopicRepository.TopicLoadCallback {

    private TopicRepository.TopicLoadCallback delegate;

    public CallbackDispatcher(TopicRepository.TopicLoadCallback callback) {
        delegate = callback;
    }

    @Override
    public void onLoaded(final ArrayList<ChatItem> items, final long cursor) {
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void execute() {
                // Checked when the posted task runs; a null delegate given to the constructor
                // makes both results and errors get dropped silently.
                if (delegate == null) return;
                delegate.onLoaded(items, cursor);
            }
        });

    }

    @Override
    public void onError(final String text) {
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void execute() {
                if (delegate == null) return;
                delegate.onError(text);
            }
        });
    }
}
