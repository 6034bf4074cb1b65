/*
 * Screen that loads every member of a group through a cursor-based provider, 50 per request, and
 * shows a progress view while pages arrive. Each non-null page is appended to members and
 * immediately triggers the next load, so loading is a chain that ends when the provider delivers a
 * null page. At that point the full list is shown. The search button opens GroupMemberSearchView
 * on the same members list, so a search started mid-load sees a partial list that keeps growing.
 * An "error" report swaps in the retry view, and a retry restarts the chain from an empty list.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.provider.CursorDataProvider;
import cn.fenbedex.fensib.common.provider.CursorFetcher;
import cn.fenbedex.fensib.common.provider.DataProviders;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.IconButton;
import unnamed.NetworkErrorView;
import unnamed.RoomMember;
import unnamed.RoomMemberApi;
import unnamed.TitleBarView;
import unnamed.ViewUtils;

public class GroupMembersView extends FrameLayout {
    private TitleBarView titleBar;
    private IconButton addMemberButton;
    private GroupMemberListView emptyView;
    private LoadingProgressView progressBar;
    private NetworkErrorView errorRetryView;

    private CursorDataProvider<RoomMember> memberDataProvider;
    private ArrayList<RoomMember> members;
    /**
     * Total reported by the server. It stays 0 until the count callback delivers a non-null value.
     */
    private int totalMemberCount;

    public GroupMembersView(@NonNull Context context, final String groupId) {
        super(context);

        setBackgroundColor(0xffffffff);

        members = new ArrayList<>();

        titleBar = new TitleBarView(context);
        titleBar.setTitle("群成员");

        addMemberButton = new IconButton(context);
        addMemberButton.setImageResource(R.drawable.ic_pattern_search);
        addMemberButton.setIconSize(20);

        addMemberButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ClickGuard.shouldBlock(getContext())) {
                    return;
                }
                // Passes the live list rather than a copy, so the search sees pages that finish
                // loading later.
                GroupMemberSearchView memberSearchView = new GroupMemberSearchView(getContext(), members);
                AppUiManager.getInstance().showOverlayView(memberSearchView);
            }
        });

        titleBar.setRightButton(addMemberButton, ViewUtils.dpToPx(48), ViewUtils.dpToPx(48));

        addView(titleBar);

        progressBar = new LoadingProgressView(context);
        progressBar.setVisibility(GONE);
        addView(progressBar);

        errorRetryView = new NetworkErrorView(context);
        errorRetryView.setVisibility(GONE);
        addView(errorRetryView);

        errorRetryView.setOnRetry(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cleared before the provider is reset so that re-fetched pages are
                // not appended after the old ones.
                members.clear();
                memberDataProvider.reset();
                memberDataProvider.load();
            }
        });

        emptyView = new GroupMemberListView(context);
        emptyView.setVisibility(GONE);
        addView(emptyView);


        memberDataProvider = new CursorDataProvider<>();

        memberDataProvider.setFetcher(new CursorFetcher<RoomMember>() {
            @Override
            public void fetch(String cursor, ValueResultCallback<ArrayList<RoomMember>> callback) {
                if (TextUtils.isEmpty(cursor)) {
                    // An empty cursor means the first page and is sent as "0".
                    cursor = "0";
                }

                RoomMemberApi.fetchMembers(groupId, cursor, 50, callback
                        , new ValueResultCallback<Integer>() {
                            @Override
                            public void onResult(Integer data) {
                                if (data != null)
                                    totalMemberCount = data;
                            }
                        }, new ValueResultCallback<String>() {
                            @Override
                            public void onResult(String data) {
                                // Only the exact string "error" switches to the retry view. Any
                                // other value leaves the current views as they are.
                                if ("error".equals(data)) {
                                    progressBar.setVisibility(GONE);

                                    emptyView.setVisibility(GONE);
                                    errorRetryView.setVisibility(VISIBLE);
                                }
                            }
                        });
            }

            @Override
            public String getCursor(RoomMember data) {
                // The provider takes the next cursor from a loaded member's uid, converted to a
                // string.
                return "" + data.uid;
            }
        });

        memberDataProvider.addListener(new DataProviders.DataListener<RoomMember>() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onData(ArrayList<RoomMember> list) {
                // A null page means every member has been loaded
                if (list == null) {
                    // The title shows how many members were loaded, not the server total.
                    titleBar.setTitle("群成员（" + members.size() + "人）");
                    SharedPreferences preferences = getContext().getSharedPreferences("GROUP_NUMBER", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stores one less than the loaded count, so 10 loaded members store 9.
                    // commit() writes synchronously on this thread.
                    editor.putInt("group_number", members.size() - 1);
                    editor.commit();

                    errorRetryView.setVisibility(GONE);
                    progressBar.setVisibility(GONE);

                    emptyView.setVisibility(VISIBLE);
                    emptyView.addMembers(members);
                    return;
                }

                members.addAll(list);
                // Requests the next page straight away. The chain stops only when the provider
                // delivers null.
                memberDataProvider.load();

                emptyView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                // The max is set again on every page because the total can arrive after the first
                // page. With a total of 120, two pages show 100 of 120.
                progressBar.setMax(totalMemberCount);
                // Progress shows the number of members loaded so far against the reported total.
                progressBar.setProgress(members.size());
                progressBar.setCountText(members.size(), totalMemberCount);
            }

            @Override
            public void onResult(boolean isException, boolean isEmpty) {

            }
        });


        // Starts the chain with the first page, using an empty cursor.
        memberDataProvider.load();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, width, ViewUtils.dpToPx(48));

        if (progressBar.getVisibility() == View.VISIBLE)
            ViewUtils.measureExactly(progressBar, width, height - titleBar.getMeasuredHeight());

        if (errorRetryView.getVisibility() == View.VISIBLE)
            ViewUtils.measureExactly(errorRetryView, width, height - titleBar.getMeasuredHeight());

        if (emptyView.getVisibility() == View.VISIBLE)
            ViewUtils.measureExactly(emptyView, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // Body views start directly below the title bar, at the height measured in onMeasure.
        int y = titleBar.getMeasuredHeight();

        if (progressBar.getVisibility() == View.VISIBLE) {
            ViewUtils.layoutAt(progressBar, 0, y);
        }

        if (errorRetryView.getVisibility() == View.VISIBLE) {
            ViewUtils.layoutAt(errorRetryView, 0, y);
        }

        if (emptyView.getVisibility() == View.VISIBLE) {
            ViewUtils.layoutAt(emptyView, 0, y);
        }
    }


}
