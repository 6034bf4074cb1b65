/*
 * Shows a one-line group notice with the event text, a round avatar and the group's name, laid out
 * left to right. onModelChanged fills these from the item's JSON data and stores the group id. A
 * tap on the avatar or the name uses that id to enter the group. Measuring gives the name whatever
 * width the text and avatar leave.
 */
package cn.fenbedex.fensib.group.combination;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

public class WaGroupStreamNotificationCard extends WaBasicCombinationCard implements View.OnClickListener {

    private TextView mActionView;
    private ImageView mAvatarView;
    private TextView mGroupName;
    private int mAvatarSize;
    private int mPadding;
    private int mGap;
    private String mGroupId;

    public WaGroupStreamNotificationCard(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mAvatarSize = ViewUtils.dpToPx(20);
        mPadding = ViewUtils.dpToPx(16);
        mGap = ViewUtils.dpToPx(4);
        mActionView = new TextView(context);
        mActionView.setTextColor(0xff424242);
        mActionView.setTextSize(14);
        addView(mActionView);

        mAvatarView = new BorderedImageView(context);

        mActionView.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);

        addView(mAvatarView);

        mGroupName = new TextView(context);
        mGroupName.setTextColor(0xff003569);
        mGroupName.setOnClickListener(this);
        mGroupName.setTextSize(14);
        addView(mGroupName);
    }

    @Override
    protected void onModelChanged(ChatListItem item) {
        try {
            // Malformed data is ignored, and the views stay unchanged.
            JSONObject json = new JSONObject(item.getData());
            JSONObject info = json.optJSONObject("info");
            // A missing info object becomes an empty one, so the avatar, name and group read as
            // empty strings.
            if (info == null) info = new JSONObject();
            String event = json.optString("event");

            mActionView.setText(event);

            CircleCropTransformation transformation = new CircleCropTransformation(
                    WaApplication.appContext, mAvatarSize);
            // With an invalid context the method stops before loading the avatar, and the name and
            // group id keep their earlier values.
            if (ClickGuard.isContextInvalid(getContext()))
                return;
            ImageLoader.with(getContext())
                    .load(info.optString("avatar"))
                    .apply(new RequestOptions().transform(transformation))
                    .into(mAvatarView);

            mGroupName.setText(info.optString("name"));
            mActionView.requestLayout();
            mGroupName.requestLayout();
            mGroupId = info.optString("group");
        } catch (JSONException e) {
        }
    }

    @Override
    public void release() {
        super.release();
        ImageLoadUtil.clearImage(mAvatarView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on the event text go only to the base handler; the avatar and name also open the
        // group.
        if (v == mAvatarView || v == mGroupName) {
            FansGroupManager.getInstance().enterGroupByKey(getContext(), mGroupId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
        mActionView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // The name gets what is left after two paddings, two gaps, the text and the avatar; e.g.
        // 1080 px at density 3 with a 300 px text leaves 1080 − 96 − 24 − 300 − 60 = 600 px at
        // most.
        int w = width - mPadding * 2 -mGap * 2;
        w -= mActionView.getMeasuredWidth();
        w -= mAvatarSize;
        mGroupName.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        // The height covers the taller of the avatar and the text, plus padding above and below;
        // the name's height is not included.
        setMeasuredDimension(width, Math.max(mAvatarSize, mActionView.getMeasuredHeight()) + mPadding * 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = mPadding;
        // The avatar and name are aligned vertically against the text rather than the card; in the
        // example above, x runs 48, 360, 432.
        ViewUtils.alignVertically(mActionView, this, x);
        x += mActionView.getMeasuredWidth() + mGap;
        ViewUtils.alignVertically(mAvatarView, mActionView, x);

        x += mAvatarSize + mGap;
        ViewUtils.alignVertically(mGroupName, mActionView, x);
    }
}
