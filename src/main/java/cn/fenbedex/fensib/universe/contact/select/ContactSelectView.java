/*
 * Contact picker page that combines a title bar with a confirm (or delete) button, a search bar, a
 * divider, a search-result overlay and the contact list. All constructors lead to the
 * four-argument one, which creates a ContactSelectContext and gives it to the search bar, result
 * view and list as their Context. Outside delete mode the friend list comes from that context; in
 * delete mode the caller supplies it through setBaseList. Member add and remove events refresh the
 * button's count. Confirming passes the selected contacts that the listener allows and then goes
 * back 200 ms later.
 */
package cn.fenbedex.fensib.universe.contact.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.contact.ContactItem;
import cn.fenbedex.fensib.universe.contact.WaContactListView;
import cn.fenbedex.fensib.universe.contact.WaContactRecycleView;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.TitleBarView;
import unnamed.UiUtils;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class ContactSelectView extends FrameLayout {

    private ContactSelectContext contextWrapper;
    private ContactSelectListener selectListener;

    private TitleBarView titleBar;
    private TextView confirmButton;
    private SearchBar searchBar;
    private View divider;
    private SearchResultView searchResultView;
    private WaContactListView contactView;
    private final WaContactRecycleView contactRecycleView;

    private boolean deleteMode;

    public ContactSelectView(@NonNull Context context, String title) {
        this(context, title, null, false);
    }

    public ContactSelectView(Context context, String title, boolean deleteMode) {
        this(context, title, null, deleteMode);
    }

    public ContactSelectView(@NonNull Context context, String title, ArrayList<Integer> excludedIds) {
        this(context, title, excludedIds, false);
    }

    /**
     * The excluded ids are set before anything requests contacts, so those contacts load selected
     * and locked.
     */
    public ContactSelectView(@NonNull Context context, String title, ArrayList<Integer> excludedIds, boolean deleteMode) {
        super(context);
        setBackgroundColor(UiUtils.getPageBackgroundColor());
        setClipChildren(false);

        this.deleteMode = deleteMode;

        contextWrapper = new ContactSelectContext(context);
        contextWrapper.setExcludedIds(excludedIds);

        titleBar = new TitleBarView(contextWrapper);
        titleBar.setBtnPadding(ViewUtils.dpToPx(16));
        titleBar.setTitle(title);
        addView(titleBar);

        confirmButton = new TextView(context);
        if(deleteMode) {
            confirmButton.setText("删除");
            confirmButton.setBackgroundResource(R.drawable.fb_talk_delete_btn_bg);
        }else {
            confirmButton.setText("确定");
            confirmButton.setBackgroundResource(R.drawable.confirm_group_name_bg);
        }
        confirmButton.setTextSize(14f);
        confirmButton.setTextColor(0xffffffff);
        confirmButton.setPadding(ViewUtils.dpToPx(12), ViewUtils.dpToPx(6), ViewUtils.dpToPx(12), ViewUtils.dpToPx(6));
        confirmButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Rapid repeat taps and blocked actions stop the confirm before the listener is
                // called.
                if(ClickGuard.isFastClick()) {
                    return;
                }
                if(ClickGuard.isActionBlocked(getContext())) {
                    return;
                }
                // With no listener set, confirming does nothing and the page stays open.
                if(selectListener != null) {
                    // Each selected row is checked with canSelect; with the default, only rows
                    // whose selected flag is set are passed.
                    ArrayList<ContactItem> selectedContacts = contactRecycleView.getSelectModels();
                    ArrayList<ContactItem> contacts = new ArrayList<>();
                    for(ContactItem contact : selectedContacts) {
                        if(selectListener.canSelect(contact)) {
                            contacts.add(contact);
                        }
                    }
                    selectListener.onContactsSelected(contacts);
                    // The page closes 200 ms after the listener is called, through the UI
                    // manager's back handling.
                    AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                        @Override
                        public void execute() {
                            AppUiManager.getInstance().handleBack();
                        }
                    }, 200L);
                }
            }
        });
        titleBar.addRightView(confirmButton, 0, 0);

        searchBar = new SearchBar(contextWrapper);
        searchBar.setBackgroundColor(0xf2ffffff);
        // While searching, the divider is hidden and the result overlay is shown. Ending the
        // search restores the divider from the scroll position.
        searchBar.setSearchBarInterface(new SearchBarListener() {
            @Override
            public void onSearchActiveChanged(boolean active) {
                if(active) {
                    divider.setVisibility(GONE);
                    searchResultView.setVisibility(VISIBLE);
                }else {
                    updateDividerVisibility();
                    searchResultView.setVisibility(GONE);
                }
            }

            @Override
            public void onSearchTextChanged(String search) {
                searchResultView.search(search);
            }
        });
        addView(searchBar);

        divider = new View(context);
        divider.setBackgroundResource(R.drawable.common_list_divider_bg);
        addView(divider);

        searchResultView = new SearchResultView(contextWrapper);
        searchResultView.setVisibility(GONE);
        // Tapping the empty-result area ends the search focus and hides the keyboard.
        searchResultView.getEmptyView().setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                searchBar.setFocusState(false);
                AppUiManager.getInstance().hideKeyboard();
            }
        });
        addView(searchResultView);

        contactView = new WaContactListView(contextWrapper, true);
        // The sidebar padding and the 56 dp header below match the search bar height. The list is
        // laid out at the same top as the search bar, so this space keeps the first row clear of
        // the bar.
        contactView.setSidebarPadding(ViewUtils.dpToPx(56));
        contactRecycleView = contactView.getContactRecycleView();
        contactRecycleView.setHeaderView(new FixedHeightView(getContext(), ViewUtils.dpToPx(56)));
        // Any scroll or scroll-state change re-checks whether the divider should show.
        contactRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateDividerVisibility();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateDividerVisibility();
            }
        });
        // Index 0 puts the list beneath the search bar, divider and result overlay, which are
        // drawn over it.
        addView(contactView, 0);

        // In delete mode no friend list is fetched; setBaseList provides the rows.
        if(!deleteMode) {
            contextWrapper.requestContacts(new ValueResultCallback<ArrayList<ContactItem>>() {
                @Override
                public void onResult(ArrayList<ContactItem> contacts) {
                    contactView.addContacts(contacts);
                }
            });
        }

        // Sets the button's initial dimmed, disabled state before any selection exists.
        updateConfirmButton();

        contextWrapper.addMemberListener(new MemberChangeListener() {
            @Override
            public void onMemberAdd(ContactItem member) {
                ContactSelectView.this.updateConfirmButton();
            }

            @Override
            public void onMemberRemove(ContactItem member) {
                ContactSelectView.this.updateConfirmButton();
            }
        });
    }

    /**
     * The list is also stored in the context, so searches run over this same list.
     */
    public void setBaseList(ArrayList<ContactItem> list) {
        contextWrapper.setContacts(list);
        contactView.addContacts(list);
    }

    public void setOnContactSelectListener(ContactSelectListener listener) {
        selectListener = listener;
    }

    private void updateDividerVisibility() {
        // The divider shows only when the list can scroll up, meaning rows have moved beneath the
        // search bar.
        if(contactRecycleView.canScrollVertically(-1)) {
            divider.setVisibility(VISIBLE);
        }else {
            divider.setVisibility(GONE);
        }
    }

    private void updateConfirmButton() {
        // The selection is read 100 ms later, so it reflects changes made after the member
        // callback returns. For example, three selected contacts give the label with "(3)"
        // appended, full opacity and an enabled button.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContactItem> contacts = contactRecycleView.getSelectModels();
                String buttonText = deleteMode ? "删除" : "确定";
                if(contacts == null || contacts.isEmpty()) {
                    confirmButton.setAlpha(0.4f);
                    confirmButton.setText(buttonText);
                    confirmButton.setEnabled(false);
                }else {
                    confirmButton.setAlpha(1f);
                    confirmButton.setText(buttonText + "(" + contacts.size() + ")");
                    confirmButton.setEnabled(true);
                }
                confirmButton.requestLayout();
            }
        }, 100L);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Passing 0 as the height spec measures these bars unconstrained, at their own height.
        titleBar.measure(widthMeasureSpec, 0);
        searchBar.measure(widthMeasureSpec, 0);

        // The list fills everything below the title bar, and the results fill what remains below
        // the search bar too.
        ViewUtils.measureExactly(contactView, width, height - titleBar.getMeasuredHeight());
        ViewUtils.measureExactly(searchResultView, width, height - titleBar.getMeasuredHeight() - searchBar.getMeasuredHeight());
        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPx(2));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int contentTop = 0;
        ViewUtils.layoutAt(titleBar, 0, contentTop);
        contentTop += titleBar.getMeasuredHeight();

        ViewUtils.layoutAt(searchBar, 0, contentTop);
        // The divider and the results both start at the search bar's bottom edge.
        ViewUtils.layoutAt(divider, 0, searchBar.getBottom());
        ViewUtils.layoutAt(searchResultView, 0, searchBar.getBottom());
        ViewUtils.layoutAt(contactView, 0, contentTop);
    }
}
