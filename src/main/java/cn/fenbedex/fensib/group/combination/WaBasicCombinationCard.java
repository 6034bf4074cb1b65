/*
 * Abstract base for combination cards: a recycler item bound to a ChatListItem that also holds a
 * ListBridge and a ChatItem passed in through setters, so subclasses can read them while binding.
 * Here onModelChanged only stores the model, and release does nothing.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.group.ListBridge;

import unnamed.ChatItem;

public abstract class WaBasicCombinationCard extends WaBaseRecycleItem<ChatListItem> {

    protected ListBridge mListBridge;
    /**
     * Read back through getRecommendModel; the image card attaches it to the event it posts on
     * click.
     */
    protected ChatItem mRecommendModel;

    public WaBasicCombinationCard(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        this.mModel = model;
    }

    public void setListBridge(ListBridge listBridge) {
        this.mListBridge = listBridge;
    }

    public ChatItem getRecommendModel() {
        return mRecommendModel;
    }

    public void setRecommendModel(ChatItem recommendModel) {
        mRecommendModel = recommendModel;
    }

    @Override
    public void release() {

    }
}
