/*
 * Callback contract for one chat model being added or removed, or a batch of models loaded.
 */
package cn.fenbedex.fensib.common.room.chat;

import java.util.ArrayList;

public interface ChatModelListener {
    void onModelAdded(WaTalkModel model);

    void onModelRemoved(WaTalkModel bean);

    void onModelsLoaded(ArrayList<WaTalkModel> model);
}
