/*
 * Base row for the group member list, giving subclasses a shared 16dp mPadding and an empty
 * onModelChanged for rows that show no model data.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.RoomMember;

import static unnamed.ViewUtils.dpToPx;

public class WaBaseGroupMemberItemView extends WaBaseRecycleItem<RoomMember> {

    public int mPadding = dpToPx(16);

    public WaBaseGroupMemberItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onModelChanged(RoomMember model) {

    }
}
