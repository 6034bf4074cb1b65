/*
 * Overlay that lists contacts matching the search text, using the shared ContactSelectContext
 * cache. It stacks a result list and an empty-result view at full size and shows only one of them
 * for each query.
 */
package cn.fenbedex.fensib.universe.contact.select;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.universe.contact.ContactItem;
import cn.fenbedex.fensib.universe.contact.WaContactItemView;
import cn.fenbedex.fensib.universe.contact.WaContactRecycleView;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.ViewUtils;

public class SearchResultView extends FrameLayout {

    private WaContactRecycleView contactRecycleView;
    private ContactSelectContext context;
    private EmptySearchView emptyView;

    public SearchResultView(@NonNull ContactSelectContext context) {
        super(context);

        this.context = context;
        contactRecycleView = new WaContactRecycleView(context, true);
        contactRecycleView.setBackgroundColor(0xffffffff);
        addView(contactRecycleView);

        emptyView = new EmptySearchView(context);
        emptyView.setBackgroundColor(0xf2ffffff);
        addView(emptyView);

        // Starts with an empty query, so the empty view is shown blank and the list is hidden.
        search("");
    }

    public EmptySearchView getEmptyView() {
        return emptyView;
    }

    public void search(String search) {
        // Rows that are on screen get a blank model before the adapter is cleared.
        for(int i = 0; i < contactRecycleView.getChildCount(); i++) {
            View child = contactRecycleView.getChildAt(i);
            if(child instanceof WaContactItemView) {
                ((WaContactItemView) child).setModel(new ContactItem(new WaUserInfoModel()));
            }
        }
        contactRecycleView.getAdapter().clear();
        // An empty query shows the empty view with no text, and filterContacts is not called.
        if(ClickGuard.isEmpty(search)) {
            emptyView.setSearchWord(search);
            emptyView.setVisibility(VISIBLE);
            contactRecycleView.setVisibility(GONE);
            return;
        }
        // The list is never null here because the empty query returned above; if contacts are not
        // loaded yet, it is empty and the empty view shows.
        ArrayList<ContactItem> searchContent = context.filterContacts(search);
        if(searchContent.isEmpty()) {
            emptyView.setVisibility(VISIBLE);
            contactRecycleView.setVisibility(GONE);
            emptyView.setSearchWord(search);
        }else {
            emptyView.setVisibility(GONE);
            contactRecycleView.getAdapter().addAll(searchContent);
            contactRecycleView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Both children take the full size; visibility decides which one shows.
        ViewUtils.measureExactly(emptyView, width, height);
        ViewUtils.measureExactly(contactRecycleView, width, height);

        setMeasuredDimension(width, height);
    }
}
