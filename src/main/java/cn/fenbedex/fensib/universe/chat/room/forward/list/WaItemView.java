/*
 * Renders one row of a forward-target list: a 40dp avatar group, a single-line name, a hairline
 * divider and a checkbox shown only while the hosting ForwardView is in multi-select mode.
 * onModelChanged fills the views from a WaTalkModel and sets the checkbox visibility, which
 * onMeasure and onLayout then read to decide whether room is kept for it on the right. The
 * avatar's spacing is held in mPaddingRecord, whose totals give the row height and the x where the
 * name and divider start.
 */
package cn.fenbedex.fensib.universe.chat.room.forward.list;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.universe.chat.room.forward.ForwardView;
import cn.fenbedex.fensib.universe.contact.select.VisibilityListener;
import cn.fenbedex.fensib.universe.contact.select.SelectCheckView;
import cn.fenbedex.fensib.widget.AvatarGroupView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ChannelUtils;
import unnamed.SpacingLayout;
import unnamed.ViewUtils;
import unnamed.UiUtils;

public class WaItemView extends WaBaseRecycleItem<WaTalkModel>{

    /**
     * Host screen; its multiSelect flag is read again on every bind.
     */
    private ForwardView mActivity;
    private AvatarGroupView mAvatar;
    private TextView mNameView;
    private View mLineView;

    private int mAvatarSize;
    private int mPaddingX;
    private int mPaddingY;

    public SelectCheckView mSelectStateView;

    /**
     * Margins around the avatar; getTotalWidth(mAvatar) is used as the x at which the name and
     * divider begin.
     */
    private SpacingLayout mPaddingRecord;

    public WaItemView(@NonNull Context context, ForwardView activity) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mActivity = activity;
        mAvatarSize = ViewUtils.dpToPx(40);

        mPaddingX = ViewUtils.dpToPx(16);
        mPaddingY = ViewUtils.dpToPx(8);


        mAvatar = new AvatarGroupView(context,mAvatarSize);
        addView(mAvatar);

        mNameView = new TextView(context);
        mNameView.setTextSize(17);
        mNameView.setTextColor(0xff333333);
        mNameView.setSingleLine();
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mNameView);

        mLineView = new View(context);
        mLineView.setBackgroundColor(UiUtils.getNavigationColor());
        addView(mLineView);
        // 16dp on both sides and 8dp above and below the avatar, so the row height and the name's
        // left edge both follow from these four margins.
        mPaddingRecord = new SpacingLayout();
        mPaddingRecord.setLeftMargin(mAvatar, mPaddingX);
        mPaddingRecord.setRightMargin(mAvatar, mPaddingX);
        mPaddingRecord.setTopMargin(mAvatar, mPaddingY);
        mPaddingRecord.setBottomMargin(mAvatar, mPaddingY);

        //checkbox
        mSelectStateView = new SelectCheckView(context);
        mSelectStateView.setOnSelectChangedListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean show) {

            }
        });

        addView(mSelectStateView);
    }

    @Override
    protected void onModelChanged(WaTalkModel model) {
        // Visibility is set on every bind, before the next measure, because onMeasure and onLayout
        // branch on it to keep a column for the checkbox.
        if(mActivity.multiSelect)
        {
            mSelectStateView.setVisibility(VISIBLE);
        }else {
            mSelectStateView.setVisibility(GONE);
        }

        // An avatar value beginning with http is a single image; anything else is parsed as a JSON
        // array of image references for a group avatar.
        if(model.mAvatar.startsWith("http"))
        {
            String str = ChannelUtils.toImageUrl(model.mAvatar);
            List<String> list = new ArrayList<>();
            list.add(str);
            mAvatar.loadAvatars(list, R.drawable.default_avatar);
        }else
        {
            List<String> list = new ArrayList<>();
            // A value that is not a valid JSON array throws before any entry is added, so the
            // exception is printed and setUrls receives an empty list.
            try {
                JSONArray array = new JSONArray(model.mAvatar);
                for (int i = 0;i < array.length();i ++)
                {
                    list.add(ChannelUtils.toImageUrl(array.optString(i)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mAvatar.setUrls(list);
        }

        mNameView.setText(model.mName);
        mNameView.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(mAvatar,mAvatarSize,mAvatarSize);
        if(mSelectStateView.getVisibility()  == VISIBLE)
        {
            //checkbox
            ViewUtils.setSquareSize(mSelectStateView,ViewUtils.dpToPx(16));
            ViewUtils.measureExactWidth(mNameView,width - mPaddingRecord.getTotalWidth(mAvatar) - mPaddingX * 2 - mSelectStateView.getMeasuredWidth());
        }else
        {
            // Without the checkbox only one trailing 16dp padding is kept, so the same row gives
            // the name 360-72-16 = 272dp.
            ViewUtils.measureExactWidth(mNameView,width - mPaddingRecord.getTotalWidth(mAvatar) - mPaddingX);
        }

        // The divider starts under the name rather than under the avatar and is half a dp tall.
        ViewUtils.measureExactly(mLineView,width - mPaddingRecord.getTotalWidth(mAvatar),ViewUtils.dpToPx(0.5f));
        // Row height comes from the avatar's vertical margins and size alone; the name does not
        // add to it.
        setMeasuredDimension(width,mPaddingRecord.getTotalHeight(mAvatar));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.alignVertically(mAvatar,this,mPaddingRecord.getLeftMargin(mAvatar));

        if(mSelectStateView.getVisibility() == VISIBLE)
        {
            // The checkbox is pinned 20dp in from the right edge, which leaves a 12dp gap after
            // the width reserved for the name.
            ViewUtils.alignVertically(mSelectStateView,this,getMeasuredWidth() - ViewUtils.dpToPx(20) - mSelectStateView.getMeasuredWidth());
        }
        ViewUtils.alignVertically(mNameView,this,mPaddingRecord.getTotalWidth(mAvatar));
        // The divider's top is the row height minus its own height, so it lies along the bottom
        // edge.
        ViewUtils.layoutAt(mLineView,mPaddingRecord.getTotalWidth(mAvatar),getMeasuredHeight() - mLineView.getMeasuredHeight());
    }
}
