/*
 * Builds one group member row whose layout follows the type fixed in the constructor. Type 0 is
 * the host section: header, avatar, name, host badge and a footer band, with no divider. Type 1
 * opens the member section, its header count read from preferences file GROUP_NUMBER, key
 * group_number, 0 if absent, plus a divider. Other types are plain rows of avatar, name and
 * divider. onModelChanged sets texts and visibilities that onMeasure and onLayout then read.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.RoomMember;

import static unnamed.ViewUtils.dpToPx;
import static unnamed.ViewUtils.layoutAt;
import static unnamed.ViewUtils.loadImage;
import static unnamed.ViewUtils.measureExactly;

public class WaGroupMemberItemView extends WaBaseGroupMemberItemView {

    private WaGroupMemberHeaderItemView mHeaderItemView;
    private WaGroupMemberFooterItemView mFooterItemView;

    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mHostView;
    private View mViewLine;

    private int mAvatarSize;

    private int mType = -1;


    public WaGroupMemberItemView(@NonNull Context context, int type) {
        super(context);

        setBackgroundColor(Color.WHITE);


        mType = type;

        mAvatarSize = dpToPx(40);

        mAvatarView = new ImageView(context);
        addView(mAvatarView);

        mNameView = new TextView(context);
        mNameView.setTextSize(17);
        mNameView.setTextColor(Color.BLACK);
        mNameView.setMaxLines(1);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mNameView);

        mHostView = new TextView(context);
        mHostView.setTextColor(Color.WHITE);
        mHostView.setTextSize(10);
        mHostView.setPadding(dpToPx(5), dpToPx(2), dpToPx(5), dpToPx(2));
        mHostView.setBackgroundResource(R.drawable.bg_group_host);
        mHostView.setText("群主");
        addView(mHostView);

        mViewLine = new View(context);
        mViewLine.setBackgroundColor(0xFFE5E5E5);
        addView(mViewLine);


        mHeaderItemView = new WaGroupMemberHeaderItemView(context);
        addView(mHeaderItemView);

        mFooterItemView = new WaGroupMemberFooterItemView(context);
        addView(mFooterItemView);

    }


    /**
     * Reads the bound model's uid, so it only works once a RoomMember has been set.
     */
    public int getUserId() {
        return mModel.uid;
    }


    @Override
    protected void onModelChanged(RoomMember model) {

        // Visibilities are set before measuring because the badge and divider are only sized and
        // placed while VISIBLE.
        if (mType == 0) {
            mHeaderItemView.setTitle("群主，管理员（1人）");
            mViewLine.setVisibility(View.GONE);
            mHostView.setVisibility(VISIBLE);
        } else if (mType == 1) {
            String groupNum = getContext().getSharedPreferences("GROUP_NUMBER", Context.MODE_PRIVATE)
                                          .getInt("group_number", 0) + "";
            mHeaderItemView.setTitle("成员（" + groupNum + "人）");
            mViewLine.setVisibility(VISIBLE);
            mHostView.setVisibility(View.GONE);
        } else {
            mHeaderItemView.setTitle("");
            mViewLine.setVisibility(VISIBLE);
            mHostView.setVisibility(View.GONE);
        }

        loadImage(mAvatarView, model.avatar, mAvatarSize, mAvatarSize, dpToPx(4));
        mNameView.setText(model.name);
        mNameView.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int measuredHeight = 0;

        measureExactly(mAvatarView, mAvatarSize, mAvatarSize);

        // Height is the header for types 0 and 1, then the 40dp avatar plus mPadding (8dp above,
        // 8dp below), plus the footer for type 0; a plain row is 56dp.
        if (mType == 0) {
            measureExactly(mHeaderItemView, width, dpToPx(42));
            measuredHeight += mHeaderItemView.getMeasuredHeight();

            measureExactly(mFooterItemView, width, dpToPx(14));

            measuredHeight += mAvatarView.getMeasuredHeight() + mPadding + mFooterItemView.getMeasuredHeight();

        } else if (mType == 1) {
            measureExactly(mHeaderItemView, width, dpToPx(42));

            measuredHeight += mHeaderItemView.getMeasuredHeight();

            measuredHeight += mAvatarView.getMeasuredHeight() + mPadding;
        }else{
            measuredHeight += mAvatarView.getMeasuredHeight() + mPadding;

        }

        if (mHostView.getVisibility() == VISIBLE) {
            mHostView.measure(0, 0);
        }
        // The name may use width minus three paddings, the avatar and 8dp, so width − 96dp, and
        // wraps below that.
        int maxNameWidth = width - mPadding * 3 - mAvatarView.getMeasuredWidth() - dpToPx(8);
        mNameView.measure(MeasureSpec.makeMeasureSpec(maxNameWidth, MeasureSpec.AT_MOST), 0);

        if (mViewLine.getVisibility() == VISIBLE) {
            measureExactly(mViewLine, width - mAvatarView.getMeasuredWidth() - 2 * mPadding, dpToPx(1));
        }

        setMeasuredDimension(width, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int l = mPadding;
        // Content starts half a padding down, or below the header for types 0 and 1; the name is
        // then centred on the avatar.
        int t = mPadding / 2;

        if (mType == 0) {
            layoutAt(mHeaderItemView, 0, 0);
            layoutAt(mFooterItemView, 0, getMeasuredHeight() - mFooterItemView.getMeasuredHeight());
            t += mHeaderItemView.getMeasuredHeight();
        } else if (mType == 1) {
            layoutAt(mHeaderItemView, 0, 0);
            t += mHeaderItemView.getMeasuredHeight();
        }

        layoutAt(mAvatarView, l, t);

        l += mAvatarView.getMeasuredWidth() + mPadding;
        t += (mAvatarView.getMeasuredHeight() - mNameView.getMeasuredHeight()) / 2;
        layoutAt(mNameView, l, t);

        l += mNameView.getMeasuredWidth() + mPadding / 2;

        // The badge sits 8dp after the name and is centred on the avatar; t is recomputed because
        // centring the name moved it.
        if (mType == 0 || mType == 1) {
            t = mHeaderItemView.getMeasuredHeight() + mPadding / 2;
            t += (mAvatarView.getMeasuredHeight() - mHostView.getMeasuredHeight()) / 2;
        } else {
            t = mPadding / 2;
            t += (mAvatarView.getMeasuredHeight() - mHostView.getMeasuredHeight()) / 2;
        }

        if (mHostView.getVisibility() == VISIBLE) {
            layoutAt(mHostView, l, t);
        }

        if (mViewLine.getVisibility() == VISIBLE) {
            l = mAvatarView.getMeasuredWidth() + mPadding * 2;
            // The divider starts at x = 72dp, 7dp under the avatar; in a plain row that is 8 + 40
            // + 7 = 55dp, so the 1dp line ends exactly at the 56dp row height.
            t = mAvatarView.getBottom() + dpToPx(7);
            layoutAt(mViewLine, l, t);
        }

    }
}
