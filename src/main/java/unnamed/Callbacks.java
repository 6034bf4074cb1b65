/*
 * Groups the app's single-method callback interfaces as nested members of one interface, so
 * callers implement names such as Callbacks.TextCallback or Callbacks.UserCallback; EmptyListener
 * declares no method at all.
 */
package unnamed;

import cn.fenbedex.fensib.home.user.GroupMember;

public interface Callbacks {
    interface ErrorCallback {
        void onError(final String message);
    }

    interface MessageCallback {
        void onMessage(String message);
    }

    interface EmptyListener {
    }

    interface TextCallback {
        void onText(final String text);
    }

    interface BooleanCallback {
        void onResult(boolean success);
    }

    interface ValueCallback {
        void onValue(final String value);
    }

    interface UserCallback {
        void onUserLoaded(GroupMember user);
    }

    interface CodeCallback {
        void onCode(final String message);
    }
}
