/*
 * Alphabetical contact list with a letter sidebar on its right edge. setModels wraps each user in
 * a ContactItem, clears the adapter and calls addContacts. addContacts sorts by pinyin and inserts
 * a letter header item (index 1) before each run of contacts that share a first letter. Touching a
 * letter in the sidebar scrolls the recycler view to the matching header. The recycler fills the
 * whole view, and the 20dp sidebar is drawn over its right edge, moved down by the optional
 * sidebar padding.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.LetterIndexView;
import unnamed.ViewUtils;

/**
 * 联系人列表
 */
public class WaContactListView extends FrameLayout {

    private WaContactRecycleView mContactRecycleView;

    private LetterIndexView mSidebar;

    private int mSidebarWidth;

    private int mSidebarPadding;

    public WaContactListView(@NonNull Context context) {
        this(context,false);
    }

    public WaContactListView(@NonNull Context context, boolean needSelect) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setClipChildren(false);
        mSidebarWidth = ViewUtils.dpToPx(20);
        mContactRecycleView = new WaContactRecycleView(context, needSelect);
        addView(mContactRecycleView);

        mSidebar = new LetterIndexView(context);
        mSidebar.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                mContactRecycleView.scrollToLetter(s);
            }
        });
        addView(mSidebar);
    }

    public void setModels(ArrayList<WaUserInfoModel> users) {
        // A null or empty list returns before the clear, so whatever is already shown stays.
        if (users == null || users.isEmpty())
            return;
        ArrayList<ContactItem> contacts = new ArrayList<>();
        for (WaUserInfoModel user : users) {
            contacts.add(new ContactItem(user));
        }
        // Only setModels clears; addContacts appends to whatever the adapter already holds.
        mContactRecycleView.getAdapter().clear();
        addContacts(contacts);
    }

    public void addContacts(ArrayList<ContactItem> models) {
        // "@" entries sort first, "#" entries last, the rest alphabetically
        Collections.sort(models, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareContacts((ContactItem) o1, (ContactItem) o2);
            }

            public int compareContacts(ContactItem contact1, ContactItem contact2) {
                // Equal pinyin returns 0 before the special cases are checked. Otherwise "@" vs
                // "b" gives -1, "#" vs "b" gives 1, and "b" vs "A" compares "B" with "A".
                if (contact1.pinyin.equals(contact2.pinyin))
                    return 0;
                else if (contact1.pinyin.equals("@") || contact2.pinyin.equals("#"))
                    return -1;
                else if (contact1.pinyin.equals("#") || contact2.pinyin.equals("@"))
                    return 1;
                else
                    return contact1.pinyin.toUpperCase().compareTo(contact2.pinyin.toUpperCase());
            }
        });
        // The empty start value makes the first contact open a header. For example, sorted pinyins
        // "an", "Bo", "bu" become A, an, B, Bo, bu.
        String lastLetter = "";
        ArrayList<ContactItem> newModels = new ArrayList<>();
        for (ContactItem contactItem : models) {

            // Case is folded, so "bo" and "Bu" share one header. Pinyin must have at least one
            // character, or substring throws.
            String curLetter = contactItem.pinyin.substring(0, 1).toUpperCase();
            if (!lastLetter.equals(curLetter)) {
                ContactItem letterContact = new ContactItem(null);
                letterContact.index = 1;
                letterContact.letter = curLetter;
                newModels.add(letterContact);
                lastLetter = curLetter;
            }
            newModels.add(contactItem);
        }
        mContactRecycleView.getAdapter().addAll(newModels);
    }

    public void setHeaderView(View headerView) {
        mContactRecycleView.setHeaderView(headerView);
    }

    public void setFooterView(View footerView) {
        mContactRecycleView.setFooterView(footerView);
    }

    public WaContactRecycleView getContactRecycleView() {
        return mContactRecycleView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(mContactRecycleView, width, height);
        // mSidebarPadding is 0 until setSidebarPadding is called. It shortens the sidebar and
        // moves its top down by the same amount, so its bottom stays at the view's bottom.
        ViewUtils.measureExactly(mSidebar, mSidebarWidth ,height - mSidebarPadding);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mContactRecycleView, 0, 0);
        ViewUtils.layoutAt(mSidebar, getMeasuredWidth() - mSidebar.getMeasuredWidth(), mSidebarPadding);
    }

    public void setSidebarPadding(int sidebarPadding) {
        mSidebarPadding = sidebarPadding;
    }
}
