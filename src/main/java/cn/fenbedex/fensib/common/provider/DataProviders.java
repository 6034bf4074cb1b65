/*
 * Listener callbacks and a load, listen and reset contract shared by the paging data providers and
 * their consumers.
 */
package cn.fenbedex.fensib.common.provider;

import java.util.ArrayList;

public interface DataProviders {
    interface DataListener<M> {
        void onData(ArrayList<M> data);

        void onResult(boolean empty, boolean err);

        void onLoadStart();
    }

    interface DataSource<M> {
        void load();

        void addListener(DataListener<M> listener);

        void removeListener(DataListener<M> listener);

        void reset();
    }

}
