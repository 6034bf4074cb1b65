/*
 * Grid cell showing one chat room member: a 55dp avatar above a single-line nickname that is cut
 * off with an ellipsis at the end. onModelChanged picks the image source from the user's avatar
 * string and loads it through ViewUtils at the avatar's pixel size. The string is either one http
 * URL or a JSON array, and only the array's first entry is used. Tapping the avatar, or the name,
 * which forwards to the avatar's click, opens a UserProfileView for the member's user id unless
 * ClickGuard rejects the tap. onMeasure and onLayout share the same 5dp offset and text padding,
 * so the name lands right below the avatar.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ClickGuard;
import unnamed.ImageUrlUtil;
import unnamed.UserProfileView;
import unnamed.ViewUtils;

public class WaMemberItemView extends WaBaseRecycleItem<WaMemberModel> {

    /**
     * Avatar width and height in pixels, also used as the name's exact width, so long names are
     * ellipsized within the avatar's width.
     */
    private int mSize = ViewUtils.dpToPx(55);

    private int mTextPadding = ViewUtils.dpToPx(3);

    private ImageView mAvatarView;

    private TextView mAvatarName;

    public WaMemberItemView(@NonNull Context context) {
        super(context);
        mAvatarView = new ImageView(context);
        // The placeholder is a background rather than the image, so it shows through whenever the
        // image drawable is cleared.
        mAvatarView.setBackgroundResource(R.drawable.image_fluent_avatar);
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both guards run before the model check, and either one returning true drops the
                // tap.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ClickGuard.shouldIntercept(getContext())) {
                    return;
                }
                // mModel is the model most recently bound, so a cell bound to a model without a
                // user opens nothing.
                if (mModel.user == null) {
                    return;
                }
                UserProfileView view = new UserProfileView(getContext());
                view.setUid(mModel.user.mUserId);
                AppUiManager.getInstance().showView(view);
            }
        });
        addView(mAvatarView);
        mAvatarName = new TextView(context);
        mAvatarName.setGravity(Gravity.CENTER);
        mAvatarName.setTextSize(12);
        mAvatarName.setSingleLine();
        mAvatarName.setPadding(0, mTextPadding, 0, mTextPadding);
        mAvatarName.setEllipsize(TextUtils.TruncateAt.END);
        mAvatarName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends name taps through the avatar's listener, so both share the same guards and
                // null check.
                mAvatarView.performClick();
            }
        });
        addView(mAvatarName);
    }

    @Override
    protected void onModelChanged(WaMemberModel model) {
        // Without a user or avatar string the cell shows the placeholder background, and the name
        // is cleared when there is no user.
        if (model.user == null || model.user.mAvatar == null) {
            mAvatarView.setImageDrawable(null);
            mAvatarName.setText(model.user == null ? null : model.user.mNickName);
            return;
        }
        // Any string starting with http is taken as a single URL, and everything else goes to the
        // JSON branch.
        if (model.user.mAvatar.startsWith("http")) {
            String coverUrl = ImageUrlUtil.convertUrl(model.user.mAvatar);
            List<String> list = new ArrayList<>();
            list.add(coverUrl);
            String cover = list.get(0);
            ViewUtils.loadImage(mAvatarView, cover, mSize, mSize, 10);
        } else {
            // the avatar is a JSON array of image urls
            List<String> list = new ArrayList();
            try {
                JSONArray avatar = new JSONArray(model.user.mAvatar);
                for (int i = 0; i < avatar.length(); i++) {
                    list.add(ImageUrlUtil.convertUrl(avatar.optString(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Clearing on an empty list stops a reused cell from keeping the previous member's
            // avatar. For a two-entry array only the converted first entry is loaded.
            if (!list.isEmpty()) {
                ViewUtils.loadImage(mAvatarView, list.get(0), mSize, mSize, 10);
            } else {
                mAvatarView.setImageDrawable(null);
            }
        }
        mAvatarName.setText(model.user.mNickName);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measureExactly(mAvatarView, mSize, mSize);
        // A height spec of 0 is UNSPECIFIED, so the name takes its natural single-line height,
        // which includes its 3dp top and bottom padding.
        mAvatarName.measure(MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY), 0);
        // Cell height is the avatar's 5dp top offset plus the 55dp avatar plus the name's height
        // (which already includes 3dp padding top and bottom) plus another 3dp.
        int height = ViewUtils.dpToPx(5) + mAvatarView.getMeasuredHeight()
                + mAvatarName.getMeasuredHeight() + mTextPadding;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The avatar's top sits at 5dp, the same offset counted into the height in onMeasure.
        ViewUtils.alignHorizontally(mAvatarView, this, ViewUtils.dpToPx(5));
        // The name's top is the height minus the name's height minus 3dp, which works out to 5dp
        // plus the avatar height, directly under the avatar.
        ViewUtils.alignHorizontally(mAvatarName, this, getMeasuredHeight()
                - mAvatarName.getMeasuredHeight() - mTextPadding);
    }
}
