/*
 * Renders a vertical stack of card views, one per chat list item, choosing the card class from
 * each item's type string. renderCards releases and discards the previous cards before building
 * new ones. It wires each new card to the stored recommend model, click listener and ListBridge,
 * and keeps the cards in items alongside the child views. stopMedia and playMedia walk the child
 * views to control the playable cards. The setters only store values, so they must be called
 * before renderCards for the cards it builds to see them.
 */
package cn.fenbedex.fensib.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.framework.media.MediaCallback;
import cn.fenbedex.fensib.framework.media.MediaControl;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.group.combination.WaBasicCombinationCard;
import cn.fenbedex.fensib.group.combination.WaGroupSteamCombinationFileCard;
import cn.fenbedex.fensib.group.combination.WaGroupSteamCombinationImageCard;
import cn.fenbedex.fensib.group.combination.WaGroupStreamCombinationAudioCard;
import cn.fenbedex.fensib.group.combination.WaGroupStreamCombinationMultiImageCard;
import cn.fenbedex.fensib.group.combination.WaGroupStreamCombinationNewsCard;
import cn.fenbedex.fensib.group.combination.WaGroupStreamCombinationTextBoardCard;
import cn.fenbedex.fensib.group.combination.WaGroupStreamCombinationTextCard;
import cn.fenbedex.fensib.group.combination.WaGroupStreamCombinationTodoCard;
import cn.fenbedex.fensib.group.combination.WaGroupStreamCombinationVideoCard;
import cn.fenbedex.fensib.group.combination.WaGroupStreamNotificationCard;
import cn.fenbedex.fensib.group.combination.activity.WaGroupStreamCombinationActivityCard;
import cn.fenbedex.fensib.group.combination.activity.WaGroupStreamCombinationActivityEditCard;
import cn.fenbedex.fensib.group.combination.activity.WaGroupStreamCombinationVoteCard;
import cn.fenbedex.fensib.group.combination.activity.WaGroupStreamCombinationVoteEditCard;

import java.util.ArrayList;

import unnamed.ChatItem;

public class GroupStreamView<M> extends LinearLayout {
    /**
     * Cards created by the last renderCards call, in display order; they match the child views so
     * clearItems can release each one.
     */
    private ArrayList<WaBaseRecycleItem> items = new ArrayList<>();
    private WaRecycleView.OnItemClickListener itemClickListener;
    /**
     * Used when renderCards receives a null bridge, and set on every card after its model is
     * bound.
     */
    private ListBridge listBridge;
    private ChatItem recommendModel;

    public GroupStreamView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Clearing runs first, so a null or empty list leaves the view empty instead of showing stale
     * cards.
     */
    public void renderCards(ArrayList<ChatListItem> models, ListBridge listBridge) {
        clearItems();

        if (models == null || models.isEmpty()) return;

        // The chosen bridge's useCompactImage flag picks the compact or full form of image and
        // multi-image cards.
        if (listBridge == null) listBridge = this.listBridge;

        for (ChatListItem model : models) {
            WaBasicCombinationCard item = null;

            // Types not listed here leave item null and are skipped, so unknown entries add no
            // view and no gap; for example ["text", "poll", "file"] gives two cards.
            switch (model.getType()) {
                case "news":
                    item = new WaGroupStreamCombinationNewsCard(getContext());
                    break;
                case "image":
                    if (!listBridge.useCompactImage) {
                        item = new WaGroupSteamCombinationImageCard(getContext(), false);
                    } else {
                        item = new WaGroupSteamCombinationImageCard(getContext(), true);
                    }
                    break;
                case "text":
                    item = new WaGroupStreamCombinationTextCard(getContext());
                    break;
                case "text_board":
                    item = new WaGroupStreamCombinationTextBoardCard(getContext());
                    break;
                case "video":
                    item = new WaGroupStreamCombinationVideoCard(getContext());
                    break;
                case "audio":
                    item = new WaGroupStreamCombinationAudioCard(getContext());
                    break;
                case "multi_image":
                    if (!listBridge.useCompactImage) {
                        item = new WaGroupStreamCombinationMultiImageCard(getContext(), false);
                    } else {
                        item = new WaGroupStreamCombinationMultiImageCard(getContext(), true);
                    }
                    break;
                case "group_notification":
                    item = new WaGroupStreamNotificationCard(getContext());
                    break;
                case "activity_edit":
                    item = new WaGroupStreamCombinationActivityEditCard(getContext());
                    break;
                case "activity":
                    item = new WaGroupStreamCombinationActivityCard(getContext());
                    break;
                case "vote_edit":
                    item = new WaGroupStreamCombinationVoteEditCard(getContext());
                    break;
                case "vote":
                    item = new WaGroupStreamCombinationVoteCard(getContext());
                    break;
                case "todo":
                    item = new WaGroupStreamCombinationTodoCard(getContext());
                    break;
                case "file":
                    item = new WaGroupSteamCombinationFileCard(getContext());
                    break;
            }
            if (item == null) {
                continue;
            }
            // The recommend model and bridge are set before setModel, so they are already in place
            // when the model is bound.
            item.setRecommendModel(recommendModel);
            item.setListBridge(listBridge);
            item.setModel(model);

            item.setOnItemClickListener(itemClickListener);
            // Click and long click are switched off both at the recycle-item level and at the
            // plain View level, while the listener is still attached.
            item.setItemClickable(false);
            item.setItemLongClickable(false);

            item.setClickable(false);
            item.setLongClickable(false);
            // After setModel the card's bridge is set again, this time to the field stored by
            // setListBridge rather than to the argument.
            item.setListBridge(this.listBridge);

            items.add(item);

            // Each card fills the width and takes its own height.
            addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public ArrayList<WaBaseRecycleItem> getItems() {
        return items;
    }

    /**
     * release() runs on every tracked card before the list and the child views are emptied.
     */
    public void clearItems() {
        for (WaBaseRecycleItem item : items) {
            item.release();
        }

        items.clear();
        removeAllViews();
    }

    public void setOnItemClickListener(WaRecycleView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Stops every child that implements MediaControl; children that are not media cards are
     * ignored.
     */
    public void stopMedia() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            if (v instanceof MediaControl) {
                ((MediaControl) v).stop();
            }
        }
    }

    /**
     * Only the first child implementing MediaCallback is played, because the break leaves later
     * ones idle; with media cards at positions 1 and 3, only position 1 plays.
     */
    public void playMedia() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            if (v instanceof MediaCallback) {
                ((MediaCallback) v).play();
                break;
            }
        }
    }

    public void setListBridge(ListBridge listBridge) {
        this.listBridge = listBridge;
    }

    /**
     * Only cards built by later renderCards calls pick up this value; cards that already exist
     * keep the one they were given.
     */
    public void setRecommendModel(ChatItem recommendModel) {
        this.recommendModel = recommendModel;
    }

    public ChatItem getRecommendModel() {
        return recommendModel;
    }
}
