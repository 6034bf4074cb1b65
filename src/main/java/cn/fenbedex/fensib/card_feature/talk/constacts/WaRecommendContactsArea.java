/*
 * Shows a header with a title and a second text view, above a single row of fixed-size user items,
 * each a round avatar with a one-line nickname. Tapping an avatar posts the current uid and the
 * tapped user's id to requestUrl, then opens a private chat with that user. The layout splits the
 * measured width evenly among the ItemView children and places them in order below the title.
 */
package cn.fenbedex.fensib.card_feature.talk.constacts;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import org.json.JSONObject;

import unnamed.CircleCropTransformation;
import unnamed.HttpClient;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaRecommendContactsArea extends FrameLayout {

    private TextView titleView;
    private TextView moreView;

    private String requestUrl = "https://service.example/profile/user/recommend/chat/select/post";

    protected WaRecommendContactsArea() {
        super(WaApplication.appContext);
        titleView = new TextView(getContext());
        addView(titleView);
        moreView = new TextView(getContext());
        addView(moreView);
    }

    // Reports the tapped contact; the response is ignored.
    private void sendContactRequest(int uid) {
        JSONObject jsonObject = new JSONObject();
        // Failures while building the JSON or starting the post are caught and dropped, so a tap
        // never fails because of this report.
        try {
            jsonObject.put("uid", AppConfig.getUid());
            jsonObject.put("member_uid", uid);

            HttpClient.post(requestUrl, jsonObject.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {

                }
            });

        } catch (Exception e) {

        }

    }

    class ItemView extends WaBaseRecycleItem<WaUserInfoModel> {

        /**
         * The avatar's size in pixels, used both for measuring and for the circle crop.
         */
        int mAvatarSize = ViewUtils.dpToPxRounded(40);

        private ImageView mAvatarView;
        private TextView mNickName;

        private WaUserInfoModel mModel;

        public ItemView(@NonNull Context context) {
            super(context);
            mAvatarView = new ImageView(context);
            mAvatarView.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Taps before the first binding do nothing.
                    if(mModel == null) {
                        return;
                    }

                    sendContactRequest(mModel.getUserId());
                    ChatManager.getInstance().openPrivateChatWith(getContext(), mModel.getUserId(), mModel.getNickName(), mModel.getAvatar());
                }
            });
            addView(mAvatarView);

            mNickName = new TextView(context);
            mNickName.setTextSize(11);
            mNickName.setTextColor(0xFF424242);
            mNickName.setSingleLine();
            mNickName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mNickName);
        }

        @Override
        protected void onModelChanged(WaUserInfoModel waUserInfoModel) {
            mModel = waUserInfoModel;

            ImageLoader.with(getContext())
                    .load(mModel.getAvatar())
                    .apply(
                            new RequestOptions()
                                    .placeholder(R.drawable.default_head_icon)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .transform(new CircleCropTransformation(WaApplication.appContext, mAvatarSize))
                    )
                    .into(mAvatarView);

            mNickName.setText(mModel.getNickName());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
            // The nickname may be at most 50dp wide, so longer names end in an ellipsis. A height
            // spec of 0 is UNSPECIFIED, which lets the nickname choose its own height.
            mNickName.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(50), MeasureSpec.AT_MOST), 0);

            // Each item has a fixed size of 50dp by 80dp.
            setMeasuredDimension(ViewUtils.dpToPxRounded(50), ViewUtils.dpToPxRounded(80));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.alignHorizontally(mAvatarView, this, 0);
            // The nickname is placed relative to the avatar, 4dp below the avatar's bottom edge.
            ViewUtils.alignHorizontally(mNickName, mAvatarView, mAvatarView.getBottom() + ViewUtils.dpToPxRounded(4));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int bottom = ViewUtils.dpToPxRounded(32);

        // Measuring with 0 specs (UNSPECIFIED) gives each text view its natural size.
        titleView.measure(0, 0);
        moreView.measure(0, 0);
        bottom += titleView.getMeasuredHeight();
        int itemsHeight = 0;
        for(int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if(v instanceof ItemView) {
                v.measure(0, 0);
            }
            // This is set on every pass of the loop, so the row's height is always 80dp once the
            // view has any children. The title and the second text view are always children.
            itemsHeight = ViewUtils.dpToPxRounded(80);
        }

        // Total height is 32dp, plus the title's height, plus the 80dp item row.
        setMeasuredDimension(width, bottom + itemsHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleView, ViewUtils.dpToPxRounded(12), ViewUtils.dpToPxRounded(16));
        // The second text view is right-aligned 12dp from the edge, on the same line as the title.
        ViewUtils.layoutAt(moreView, getMeasuredWidth() - ViewUtils.dpToPxRounded(12) - moreView.getMeasuredWidth(), ViewUtils.dpToPxRounded(16));

        int itemCount = 0;
        for(int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if(v instanceof ItemView) {
                itemCount += 1;
            }
        }

        if(itemCount > 0) {
            // Each item gets an equal share of the width. For example, 1080px across 4 items gives
            // 270px, so the items start at 8dp, 8dp+270px, and so on. With no items this step is
            // skipped, which also avoids dividing by zero.
            int itemWidth = getMeasuredWidth() / itemCount;
            int index = ViewUtils.dpToPxRounded(8);

            for(int i = 0; i < getChildCount(); ++i) {
                View v = getChildAt(i);
                if(v instanceof ItemView) {
                    ViewUtils.layoutAt(v, index, titleView.getBottom() + ViewUtils.dpToPxRounded(12));
                    index += itemWidth;
                }
            }

        }
    }
}
