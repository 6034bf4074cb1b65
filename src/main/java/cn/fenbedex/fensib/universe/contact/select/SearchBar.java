/*
 * Provides the search row of the contact picker: a horizontal list of chosen members, a search
 * icon, a one-line text field and a thin divider. The bar registers with the ContactSelectContext
 * as a member listener, so each add or remove it hears updates the chips and resets the query
 * through clearSearch. Typed text and focus changes go to the SearchBarListener, which
 * setSearchBarInterface must install first, because both callbacks call it without a null check.
 * Delete on an empty query first pins the last chip, then asks the host to remove it.
 */
package cn.fenbedex.fensib.universe.contact.select;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.universe.contact.ContactItem;

import unnamed.SpacingLayout;
import unnamed.UiUtils;

import static unnamed.ViewUtils.alignHorizontally;
import static unnamed.ViewUtils.alignVertically;
import static unnamed.ViewUtils.dpToPx;
import static unnamed.ViewUtils.measureExactly;
import static unnamed.ViewUtils.setSquareSize;

public class SearchBar extends FrameLayout implements MemberChangeListener {

    private ContactSelectContext host;

    private SpacingLayout layoutHelper;

    /**
     * The chip list may take at most the bar width minus this 80dp, leaving room for the text
     * field.
     */
    private int reservedWidth;
    private int barHeight;

    private WaRecycleView<ContactItem> memberList;
    private WaRecycleAdapter adapter;

    private ImageView searchIcon;
    private EditText searchEdit;

    private View dividerLine;

    private SearchBarListener searchListener;

    public SearchBar(@NonNull ContactSelectContext host) {
        super(host);

        this.host = host;
        layoutHelper = new SpacingLayout();
        reservedWidth = dpToPx(80);
        barHeight = dpToPx(56);

        // Chips are WaSelectSearchItem views in a horizontal LinearLayoutManager, so they run left
        // to right and scroll once they hit their width limit.
        memberList = new WaRecycleView<ContactItem>(getContext()) {
            @Override
            protected WaBaseRecycleItem<ContactItem> getItemView(ViewGroup parent, int viewType) {
                return new WaSelectSearchItem(getContext());
            }
        };
        LinearLayoutManager temp = new LinearLayoutManager(host);
        temp.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberList.setLayoutManager(temp);

        adapter = memberList.getAdapter();
        addView(memberList);
        layoutHelper.setLeftMargin(memberList, dpToPx(8));

        searchIcon = new ImageView(host);
        searchIcon.setImageResource(R.drawable.search);
        addView(searchIcon);
        layoutHelper.setLeftMargin(searchIcon, dpToPx(12));
        layoutHelper.setTopMargin(searchIcon, dpToPx(8));

        searchEdit = new EditText(host);
        searchEdit.setHint("搜索");
        searchEdit.setTextSize(17);
        searchEdit.setBackground(null);
        searchEdit.setSingleLine();
        // Focus darkens the divider to the primary text colour and restores the navigation colour
        // on loss; the state is also passed to the listener.
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dividerLine.setBackgroundColor(UiUtils.getPrimaryTextColor());
                } else {
                    dividerLine.setBackgroundColor(UiUtils.getNavigationColor());
                }

                searchListener.onSearchActiveChanged(hasFocus);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Any edit cancels a pending delete: the pinned chip is unpinned and redrawn, so
                // the next delete press pins again instead of removing.
                if (selectedMember != null) {
                    selectedMember.pinned = false;
                    adapter.notifyItemChanged(adapter.indexOf(selectedMember));
                }
                selectedMember = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchListener.onSearchTextChanged(editable.toString());
            }
        });
        addView(searchEdit);
        layoutHelper.setRightMargin(searchEdit, dpToPx(16));

        dividerLine = new View(host);
        dividerLine.setBackgroundColor(UiUtils.getNavigationColor());
        addView(dividerLine);
        layoutHelper.setLeftMargin(dividerLine, dpToPx(12));
        layoutHelper.setRightMargin(dividerLine, dpToPx(12));

        this.host.addMemberListener(this);
    }

    /**
     * chipMode is true while at least one chip exists and decides whether the field follows the
     * chips or the icon; selectedMember is the chip pinned by a first delete press, or null.
     */
    private boolean chipMode = false;
    private ContactItem selectedMember;

    /**
     * With chips present the icon is hidden and the field gets an 8dp left margin after the list;
     * otherwise the icon shows and the field starts 4dp after it. requestLayout is needed because
     * onMeasure and onLayout read chipMode and these margins.
     */
    public void clearSearch() {
        searchEdit.setText("");
        if (selectedMember != null) {
            selectedMember.pinned = false;
            adapter.notifyItemChanged(adapter.indexOf(selectedMember));
        }
        selectedMember = null;

        chipMode = !adapter.isEmpty();
        if (chipMode) {
            searchIcon.setVisibility(GONE);
            layoutHelper.setLeftMargin(searchEdit, dpToPx(8));
        } else {
            searchIcon.setVisibility(VISIBLE);
            layoutHelper.setLeftMargin(searchEdit, dpToPx(4));
        }
        requestLayout();
    }

    public void setSearchBarInterface(SearchBarListener listener) {
        this.searchListener = listener;
    }

    public void setFocusState(boolean state) {
        if (state) {
            searchEdit.requestFocus();
        } else {
            searchEdit.clearFocus();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With an empty query, the first delete press marks the last member, the next one removes it
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            // Acts only on key-down with an empty query and at least one chip; the event still
            // goes to super, so the field handles the key as usual.
            if (searchEdit.getText().length() == 0 && !adapter.isEmpty()) {
                ContactItem last = (ContactItem) adapter.get(adapter.size() - 1);
                if (last == selectedMember) {
                    // The second press on the same chip reports removal to the host; the adapter
                    // itself changes in onMemberRemove.
                    host.notifyMemberRemoved(last);
                } else {
                    selectedMember = last;
                    selectedMember.pinned = true;
                    adapter.notifyItemChanged(adapter.indexOf(selectedMember));
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        setSquareSize(searchIcon, dpToPx(32));

        // The list gets an upper bound and an unspecified height, so it wraps its chips; at 3
        // pixels per dp on a 1080px bar the bound is 1080 − 240 = 840px.
        memberList.measure(MeasureSpec.makeMeasureSpec(width - reservedWidth, MeasureSpec.AT_MOST), 0);
        if (chipMode) {
            // In chip mode the field gets exactly what is left after the list's outer width and
            // its own margins: a 500px list with 24px + 48px margins leaves 508px.
            searchEdit.measure(MeasureSpec.makeMeasureSpec(width - layoutHelper.getOuterWidth(memberList) - layoutHelper.getHorizontalMargin(searchEdit), MeasureSpec.EXACTLY), 0);
        } else {
            searchEdit.measure(MeasureSpec.makeMeasureSpec(width - layoutHelper.getOuterWidth(searchIcon) - layoutHelper.getHorizontalMargin(searchEdit), MeasureSpec.EXACTLY), 0);
        }

        measureExactly(dividerLine, width - layoutHelper.getHorizontalMargin(dividerLine), dpToPx(0.5f));

        setMeasuredDimension(width, barHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutHelper.layoutChild(searchIcon);
        layoutHelper.layoutChild(memberList);

        int measured;
        // The field's x is its left margin plus the outer width of the view before it, and it is
        // aligned vertically against that view.
        measured = layoutHelper.getLeftMargin(searchEdit);
        if (chipMode) {
            measured += layoutHelper.getOuterWidth(memberList);
            alignVertically(searchEdit, memberList, measured);
        } else {
            measured += layoutHelper.getOuterWidth(searchIcon);
            alignVertically(searchEdit, searchIcon, measured);
        }

        alignHorizontally(dividerLine, this, getMeasuredHeight() - dividerLine.getMeasuredHeight() - dpToPx(8));
    }

    @Override
    public void onMemberAdd(ContactItem member) {
        if (adapter.contains(member)) {
            return;
        }

        adapter.add(member);
        // clearSearch runs after the add so chipMode sees the non-empty adapter; the list then
        // scrolls to the new last chip.
        clearSearch();
        memberList.smoothScrollToPosition(adapter.size() - 1);
    }

    @Override
    public void onMemberRemove(ContactItem member) {
        adapter.remove(member);
        // Removing the last chip lets clearSearch switch back to the icon layout.
        clearSearch();
    }
}
