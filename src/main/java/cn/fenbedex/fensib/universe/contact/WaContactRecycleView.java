/*
 * Recycler view of ContactItems in which each item's index field is its view type: 0 for a contact
 * row, 1 for a letter header. When the host context is a ContactSelectContext, it registers with
 * it, so selection changes made elsewhere mark the item and refresh its row. Contact rows report
 * taps back here through onClick. In select mode onClick toggles the item and notifies the host;
 * otherwise it forwards the item to the listener set by setItemClickListener.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.select.WaSelectBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.select.WaSelectRecycleView;
import cn.fenbedex.fensib.universe.contact.select.ContactSelectContext;
import cn.fenbedex.fensib.universe.contact.select.MemberChangeListener;

import java.util.ArrayList;

/**
 * 联系人列表
 */
public class WaContactRecycleView extends WaSelectRecycleView<ContactItem>
        implements OnContactClickListener, MemberChangeListener {

    private boolean mNeedSelect;

    private OnContactClickListener mItemClickListener;

    public WaContactRecycleView(Context context) {
        this(context, false);
    }

    public WaContactRecycleView(Context context, boolean needSelect) {
        super(context);
        mNeedSelect = needSelect;
        if (context instanceof ContactSelectContext) {
            ((ContactSelectContext) context).addMemberListener(this);
        }
    }

    public void initData(ArrayList<ContactItem> array) {
        mAdapter.addAll(array);
    }

    @Override
    protected WaBaseRecycleItem<ContactItem> getItemView(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Rows made here carry this view's select flag and send their taps to this view's
                // onClick.
                WaContactItemView contactItemView = new WaContactItemView(getContext(), mNeedSelect);
                contactItemView.setItemClickListener(this);
                return contactItemView;
            case 1:
                return new WaLetterItemView(getContext());
            default:
                // Any other index produces no view.
                return null;
        }
    }

    @Override
    protected WaSelectBaseRecycleItem<ContactItem> getSelectItemView(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Rows made here use the one-argument constructor, so select mode is off for them.
                return new WaContactItemView(getContext());
            case 1:
                return new WaLetterItemView(getContext());
            default:
                return null;
        }
    }

    @Override
    protected int getViewType(int position) {
        return mAdapter.get(position).index;
    }

    public void scrollToLetter(String letter) {
        // "↑" in the sidebar jumps to the top of the list
        if ("↑".equals(letter)) {
            smoothScrollToPosition(0);
        }
        // Scrolls to the first header whose letter matches, ignoring case. Adding the header size
        // turns a list index into an adapter position, so with one header view the item at index 4
        // is at position 5.
        for (ContactItem contactItem : mAdapter) {
            if (contactItem.index == 1
                    && letter.toUpperCase().equals(contactItem.letter.toUpperCase())) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(
                        mAdapter.indexOf(contactItem) + mAdapter.getHeaderSize(), 0);
                break;
            }
        }
    }

    public void setItemClickListener(OnContactClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(ContactItem contactItem) {
        if (mNeedSelect) {
            boolean select = !contactItem.isSelected();
            contactItem.setSelected(select);
            if (getContext() instanceof ContactSelectContext) {
                if (select) {
                    ((ContactSelectContext) getContext()).notifyMemberAdded(contactItem);
                } else {
                    ((ContactSelectContext) getContext()).notifyMemberRemoved(contactItem);
                }
            }
        } else if (mItemClickListener != null) {
            mItemClickListener.onClick(contactItem);
        }
    }

    @Override
    public void onMemberAdd(ContactItem model) {
        // The flag is set directly before notifyItemChanged, so the row is rebound with the new
        // state, using the same index-to-position offset as scrollToLetter.
        model.selected = true;
        mAdapter.notifyItemChanged(mAdapter.indexOf(model) + mAdapter.getHeaderSize());
    }

    @Override
    public void onMemberRemove(ContactItem model) {
        model.selected = false;
        mAdapter.notifyItemChanged(mAdapter.indexOf(model) + mAdapter.getHeaderSize());
    }
}
