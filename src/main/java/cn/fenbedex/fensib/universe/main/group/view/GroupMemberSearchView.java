/*
 * Full-screen overlay that filters the caller's member list by name as the user types, under a
 * status-bar strip and a 48dp search bar. The text watcher is the only code that switches the body
 * between a dimmed hint (shown at start and whenever the box is empty), the no-result panel and
 * the result list. onMeasure and onLayout size and place only the children that are visible at
 * that moment, and each body child fills the area below the bar. Tapping the dimmed area or the
 * cancel button detaches the overlay, and tapping a result detaches it and opens that member's
 * profile.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.RoomMember;
import unnamed.UserProfileView;
import unnamed.ViewUtils;

public class GroupMemberSearchView extends FrameLayout {
    private TextView topBarBackground;
    private View searchBoxBackground;
    private ImageView searchIcon;
    private EditText searchInput;
    private TextView cancelButton;
    private View dividerView;
    private TextView emptyHintView;
    private TextView noResultView;
    private WaRecycleView<RoomMember> memberList;
    /**
     * Rebuilt from scratch on every text change and then handed to the list adapter.
     */
    private ArrayList<RoomMember> searchResults = new ArrayList<>();

    public GroupMemberSearchView(@NonNull Context context, final ArrayList<RoomMember> members) {
        super(context);

        // Any tap that reaches the root closes the overlay. The hint view has no click listener,
        // so taps on the dimmed area fall through to this listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiManager.getInstance().detachView(GroupMemberSearchView.this);
            }
        });

        topBarBackground = new TextView(context);
        topBarBackground.setBackgroundColor(0x80000000);

        addView(topBarBackground);

        emptyHintView = new TextView(context);
        emptyHintView.setBackgroundColor(0x80000000);
        addView(emptyHintView);

        noResultView = new TextView(context);
        noResultView.setText("无结果");
        noResultView.setGravity(Gravity.CENTER_HORIZONTAL);
        noResultView.setTextSize(16);
        noResultView.setTextColor(0xffb6b6b6);
        noResultView.setPadding(0, ViewUtils.dpToPx(100), 0, 0);
        noResultView.setVisibility(GONE);
        noResultView.setBackgroundColor(0xffefefef);

        addView(noResultView);

        // Consumes clicks so they do not reach the dismissing root listener
        noResultView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // White 48dp strip at the top of the search bar. onMeasure and onLayout read its height to
        // work out where the body starts.
        dividerView = new View(context);
        dividerView.setBackgroundColor(0xffffffff);
        addView(dividerView);

        searchBoxBackground = new View(context);
        searchBoxBackground.setBackgroundResource(R.drawable.group_assistant_msg_bg);
        addView(searchBoxBackground);

        cancelButton = new TextView(context);
        cancelButton.setText("取消");
        cancelButton.setTextColor(0xff33a6ff);
        cancelButton.setTextSize(15);
        cancelButton.setPadding(ViewUtils.dpToPx(20), 0, ViewUtils.dpToPx(20), 0);


        addView(cancelButton);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickGuard.markClicked(GroupMemberSearchView.this);
                AppUiManager.getInstance().detachView(GroupMemberSearchView.this);
            }
        });

        searchIcon = new ImageView(context);
        searchIcon.setImageResource(R.drawable.ic_pattern_search);

        addView(searchIcon);

        searchInput = new EditText(context);
        searchInput.setBackground(null);
        searchInput.setHint("搜索");
        searchInput.setTextColor(0xff333333);
        searchInput.setHintTextColor(0xff999999);
        searchInput.setTextSize(16);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        addView(searchInput);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The result list and adapter are cleared before the text is inspected, so an
                // empty query leaves no stale rows behind. memberList is only created further down
                // the constructor, but this runs only on later edits, by which time the field is
                // set.
                searchResults.clear();
                memberList.getAdapter().clear();
                String text = editable.toString();
                if (TextUtils.isEmpty(text)) {
                    emptyHintView.setVisibility(VISIBLE);
                    noResultView.setVisibility(GONE);
                    memberList.setVisibility(GONE);
                    return;
                } else {
                    emptyHintView.setVisibility(GONE);
                    // The list is the caller's own reference and is read again on each keystroke,
                    // so members the caller adds later show up in the next search.
                    if (members.size() <= 0) {
                        noResultView.setVisibility(VISIBLE);
                        memberList.setVisibility(GONE);
                    } else {
                        for (int i = 0; i < members.size(); i++) {
                            // Matching is a case-sensitive substring test on the name: "an"
                            // matches "Dan" but not "AN".
                            if (members.get(i).name.contains(text)) {
                                searchResults.add(members.get(i));
                            }
                        }
                        // Adding to the adapter happens before the empty check, so a zero-hit
                        // search passes an empty list and shows the no-result panel.
                        memberList.getAdapter().addAll(searchResults);
                        if (searchResults.size() <= 0) {
                            noResultView.setVisibility(VISIBLE);
                            memberList.setVisibility(GONE);
                        } else {
                            noResultView.setVisibility(GONE);
                            memberList.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        });

        memberList = new WaRecycleView<RoomMember>(getContext()) {
            @Override
            protected WaBaseRecycleItem<RoomMember> getItemView(ViewGroup parent, int viewType) {
                // Each row keeps its own final reference so the click handler can read that row's
                // user id.
                final WaGroupMemberItemView view = new WaGroupMemberItemView(getContext(), 2);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fast repeat taps and any ClickGuard block end here without closing the
                        // overlay.
                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        if (ClickGuard.shouldBlock(getContext())) {
                            return;
                        }
                        // The overlay is detached before the profile is shown, so going back from
                        // the profile does not return to the search.
                        AppUiManager.getInstance().detachView(GroupMemberSearchView.this);
                        UserProfileView userProfileView = new UserProfileView(getContext());
                        userProfileView.setUid(view.getUserId());
                        AppUiManager.getInstance().showView(userProfileView);
                    }
                });
                return view;
            }
        };

        memberList.setVisibility(GONE);
        memberList.setBackgroundColor(0xffefefef);
        addView(memberList);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(topBarBackground, width, ViewUtils.getStatusBarHeight());
        ViewUtils.measureExactly(dividerView, width, ViewUtils.dpToPx(48));

        // A spec of 0 is UNSPECIFIED with size 0, which lets the cancel text take its natural
        // width, 20dp padding on each side included.
        cancelButton.measure(0, 0);

        if (emptyHintView.getVisibility() == View.VISIBLE) {
            // Body height is the full height minus the status bar and the 48dp bar. For example,
            // 2000 − 60 − 144 = 1796 at density 3.
            ViewUtils.measureExactly(emptyHintView, width, height - ViewUtils.getStatusBarHeight() - dividerView.getMeasuredHeight());
        }

        // The box starts 16dp from the left, so subtracting 16dp here makes it end exactly where
        // the cancel button begins. For example, with width 1080, cancel 200 and 16dp = 48, the
        // box is 832 wide and its right edge is at 880 = 1080 − 200.
        int searchBoxWidth = width - cancelButton.getMeasuredWidth() - ViewUtils.dpToPx(16);
        ViewUtils.measureExactly(searchBoxBackground, searchBoxWidth, ViewUtils.dpToPx(40));

        ViewUtils.measureExactly(searchIcon, ViewUtils.dpToPx(16), ViewUtils.dpToPx(16));
        // The icon sits 20dp into the box and the input sits 5dp after the icon, so subtracting
        // those 41dp makes the input end flush with the box's right edge.
        int inputWidth = searchBoxBackground.getMeasuredWidth() - ViewUtils.dpToPx(20) - ViewUtils.dpToPx(5) - searchIcon.getMeasuredWidth();
        ViewUtils.measureExactly(searchInput, inputWidth, ViewUtils.dpToPx(40));

        if (noResultView.getVisibility() == View.VISIBLE) {
            // This is the same explicit EXACTLY measure that measureExactly is used for elsewhere,
            // sized to the area below the bar.
            noResultView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - dividerView.getMeasuredHeight() - ViewUtils.getStatusBarHeight(), MeasureSpec.EXACTLY));
        }

        if (memberList.getVisibility() == View.VISIBLE) {
            ViewUtils.measureExactly(memberList, width, height - dividerView.getMeasuredHeight() - ViewUtils.getStatusBarHeight());

        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(topBarBackground, 0, 0);

        int y = ViewUtils.getStatusBarHeight();
        int h = ViewUtils.dpToPx(48);

        ViewUtils.layoutAt(dividerView, 0, y);

        // The cancel button hugs the right edge. Its horizontal padding gives it the wider tap
        // area.
        int x = 0 + getMeasuredWidth() - cancelButton.getMeasuredWidth();
        y = y + (h - cancelButton.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(cancelButton, x, y);

        x = ViewUtils.dpToPx(16);
        // Each bar child is centred vertically in the 48dp band below the status bar. The 40dp box
        // therefore sits at statusBar + 4dp.
        y = (h - searchBoxBackground.getMeasuredHeight()) / 2 + ViewUtils.getStatusBarHeight();
        ViewUtils.layoutAt(searchBoxBackground, x, y);

        x = x + ViewUtils.dpToPx(20);
        y = (h - searchIcon.getMeasuredHeight()) / 2 + ViewUtils.getStatusBarHeight();
        ViewUtils.layoutAt(searchIcon, x, y);

        // This advances past the 5dp gap and the icon width, matching the width subtracted in
        // onMeasure.
        x = x + ViewUtils.dpToPx(5) + searchIcon.getMeasuredWidth();
        y = (h - searchInput.getMeasuredHeight()) / 2 + ViewUtils.getStatusBarHeight();
        ViewUtils.layoutAt(searchInput, x, y);

        // All three body views share this top. The watcher keeps only one of them visible at a
        // time.
        int paddingTop = dividerView.getMeasuredHeight() + ViewUtils.getStatusBarHeight();
        if (noResultView.getVisibility() == View.VISIBLE) {
            ViewUtils.layoutAt(noResultView, 0, paddingTop);
        }

        if (memberList.getVisibility() == View.VISIBLE)
            ViewUtils.layoutAt(memberList, 0, paddingTop);

        if (emptyHintView.getVisibility() == View.VISIBLE)
            ViewUtils.layoutAt(emptyHintView, 0, paddingTop);
    }
}
