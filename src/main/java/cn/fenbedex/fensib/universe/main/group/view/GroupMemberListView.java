/*
 * Shows a full-size white list of RoomMember rows. Each row is a WaGroupMemberItemView built for
 * its view type; tapping one opens a UserProfileView for that row's uid through AppUiManager,
 * unless ClickGuard reports a repeat click or blocks the click for this context. addMembers
 * appends to the adapter.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.RoomMember;
import unnamed.UserProfileView;

import static unnamed.ViewUtils.layoutAt;
import static unnamed.ViewUtils.measureExactly;

public class GroupMemberListView extends FrameLayout {


    private WaRecycleView<RoomMember> memberList;

    public GroupMemberListView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        memberList = new WaRecycleView<RoomMember>(getContext()) {
            @Override
            protected WaBaseRecycleItem<RoomMember> getItemView(ViewGroup parent, final int viewType) {

                // The row switches on this type: 0 gives the host section, 1 the member section
                // header, anything else a plain row.
                final WaGroupMemberItemView item = new WaGroupMemberItemView(getContext(), viewType);

                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The repeat check runs first, so a quick second tap ends here before the
                        // context check.
                        if (ClickGuard.isRepeatClick()) return;

                        if (ClickGuard.shouldBlockClick(getContext())) {
                            return;
                        }

                        UserProfileView userProfileView =
                                new UserProfileView(getContext());
                        userProfileView.setUid(item.getUserId());
                        AppUiManager.getInstance().showView(userProfileView);
                    }
                });

                return item;
            }

            // Passes the incoming type through unchanged so getItemView receives it as-is.
            @Override
            protected int getViewType(int originModelViewType) {
                return originModelViewType;
            }
        };

        addView(memberList);


    }

    public void addMembers(ArrayList<RoomMember> members) {
        memberList.getAdapter().addAll(members);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The list takes exactly the size the parent offers and sits at the top-left corner.
        measureExactly(memberList, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        layoutAt(memberList, 0, 0);
    }
}
