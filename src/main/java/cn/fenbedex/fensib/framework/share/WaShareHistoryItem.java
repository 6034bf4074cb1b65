/*
 * Renders one saved dialog share as a fixed 116dp row in a recycler list: a time header, a
 * single-line title, like and dislike counts, an optional accepted badge and a share button. The
 * constructor creates the children once, and onMeasure and onLayout place them by hand at fixed dp
 * offsets. onModelChanged fills them from the bound WaShareHistoryModel, parsing the count JSON.
 * Tapping the row opens the dialog's share page through AppUiManager. The share button rebuilds
 * the chat items from the stored data and sends them to ShareManager.shareDialog, and the badge
 * opens a profile page in an in-app web container.
 */
package cn.fenbedex.fensib.framework.share;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.corelib.core.utils.TimeUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.data.WaShareHistoryNumModel;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.framework.webview.WebContainerView;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.ArrayList;

import unnamed.BackPressHandler;
import unnamed.IconButton;
import unnamed.StorageUtils;
import unnamed.ViewUtils;

public class WaShareHistoryItem extends WaBaseRecycleItem<WaShareHistoryModel> {
    private View mBgView;
    private int mPadding;
    private int mPaddingY;
    private TextView mTitleView;
    private TextView mTimeView;
    private IconButton mShareBtn;
    private WeiboBadgeView mPublishView;
    private ReactionView mLikeBtn;
    private ReactionView mDislikeBtn;
    private View mDivider;
    private View mLine1;
    private View mLine2;
    private int mTopHeight;
    private int mBtnSize;
    private int mTextPadding;
    private int mDividerHeight;

    public WaShareHistoryItem(@NonNull Context context) {
        super(context);

        // The row stays transparent because mBgView starts mPaddingY below the top, so the list
        // background shows through that gap between rows.
        setBackgroundColor(Color.TRANSPARENT);

        // layout参数
        mPadding = ViewUtils.dpToPx(16);
        mTopHeight = ViewUtils.dpToPx(32);
        mBtnSize = ViewUtils.dpToPx(54);
        mPaddingY = ViewUtils.dpToPx(8);
        mTextPadding = ViewUtils.dpToPx(4);
        mDividerHeight = ViewUtils.dpToPx(1);

        mBgView = new View(context);
        mBgView.setBackgroundColor(Color.WHITE);
        addView(mBgView);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(14);
        mTitleView.setTextColor(ViewUtils.getColorCompat(R.color.color_333));
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setSingleLine(true);
        addView(mTitleView);

        mTimeView = new TextView(context);
        mTimeView.setTextColor(ViewUtils.getColorCompat(R.color.color_999));
        mTimeView.setTextSize(12);
        mTimeView.setEllipsize(TextUtils.TruncateAt.END);
        mTimeView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTimeView);

        mShareBtn = new IconButton(context);
        mShareBtn.setIconSize(22);
        mShareBtn.setImageResource(R.drawable.share_white_icon);
        mShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // mModel is read at click time, so the button shares whichever model is bound to
                // this recycled view when tapped. The list goes to ShareManager, and shareDialog
                // also receives it directly and reads only its argument.
                ArrayList<ChatListItem> mShareList = MessageParser.parseChatList(mModel.mData);
                ShareManager.getInstance().setShareList(mShareList);

                ShareManager.getInstance().shareDialog(mModel.mShareId, mShareList);

            }
        });
        addView(mShareBtn);

        mPublishView = new WeiboBadgeView(getContext());
        addView(mPublishView);

        // The initial text is overwritten by setCount on each onModelChanged.
        mLikeBtn = new ReactionView(getContext(), R.drawable.ic_good_blue, "100");
        addView(mLikeBtn);

        mDislikeBtn = new ReactionView(getContext(), R.drawable.ic_bad_blue, "100");
        addView(mDislikeBtn);

        mDivider = new View(context);
        mDivider.setBackgroundColor(0xffe5e5e5);
        addView(mDivider);

        mLine1 = new View(context);
        mLine1.setBackgroundColor(0xffe5e5e5);
        addView(mLine1);

        mLine2 = new View(context);
        mLine2.setBackgroundColor(0xffe5e5e5);
        addView(mLine2);

        // A tap elsewhere on the row opens the share page for the bound share id.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://chatapp.example/share/?id="
                        + mModel.mShareId;
                AppUiManager.getInstance().openLink(url, null);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored. mBgView gets the row height minus mPaddingY, e.g. 232px -
        // 16px = 216px at density 2.
        int height = UiUtils.dip2px(getContext(), 116);

        ViewUtils.measureExactly(mBgView, width, height - mPaddingY);

        ViewUtils.measureExactly(mShareBtn, mBtnSize, mBtnSize);
        ViewUtils.measureExactly(mTimeView, width, mTopHeight);
        // These lines are 1 pixel tall at any density.
        ViewUtils.measureExactly(mDivider, width, 1);
        ViewUtils.measureExactly(mLine1, width, 1);
        ViewUtils.measureExactly(mLine2, width, 1);

        // The title leaves 64dp on the right, which covers the 54dp share button at the right
        // edge.
        ViewUtils.measureExactly(mTitleView, width - UiUtils.dip2px(getContext(), 64), UiUtils.dip2px(getContext(), 20));

        // A spec of 0 is UNSPECIFIED, and these views ignore it and report fixed sizes: 56x20dp
        // for each reaction and 128x32dp for the badge.
        mLikeBtn.measure(0, 0);
        mDislikeBtn.measure(0, 0);
        mPublishView.measure(0, 0);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // In dp, the card and time header start at 8, the divider at 8 + 32 = 40, the title at 54,
        // the reactions at 82, and the bottom line on the last pixel row. The dislike view sits
        // right after the like view, at 16 + 56 = 72dp.
        int yOffset = mPaddingY;

        ViewUtils.layoutAt(mBgView, 0, yOffset);

        ViewUtils.layoutAt(mTimeView, mPadding, yOffset);
        // mLine1 shares the card's top edge and forms its upper border.
        ViewUtils.layoutAt(mLine1, 0, yOffset);

        ViewUtils.layoutAt(mDivider, 0, yOffset + mTopHeight);

        ViewUtils.layoutAt(mLine2, 0, getMeasuredHeight() - 1);

        ViewUtils.layoutAt(mTitleView, mPadding, UiUtils.dip2px(getContext(), 54));

        ViewUtils.layoutAt(mLikeBtn, mPadding, UiUtils.dip2px(getContext(), 82));
        ViewUtils.layoutAt(mDislikeBtn, mPadding + mLikeBtn.getMeasuredWidth(), UiUtils.dip2px(getContext(), 82));

        // The badge is right-aligned inside the padding and sits level with the time header.
        ViewUtils.layoutAt(mPublishView, getMeasuredWidth() - mPublishView.getMeasuredWidth() - mPadding,
                mPaddingY);

        // The button sits flush with the right edge and is centred in the area below the header:
        // in dp, 8 + 32 + (116 - 54 - 8 - 32) / 2 = 40 + 11 = 51.
        ViewUtils.layoutAt(mShareBtn, getMeasuredWidth() - mShareBtn.getMeasuredWidth(),
                mPaddingY + mTopHeight +
                (getMeasuredHeight()
                        - mShareBtn.getMeasuredHeight()
                        - mPaddingY
                        - mTopHeight) / 2);
    }

    @Override
    protected void onModelChanged(WaShareHistoryModel model) {
        mTitleView.setText(model.mTitle);
        mTimeView.setText(TimeUtils.formatTime(model.mCreateTime));

        // Counts and badge visibility come from the JSON in mNumData, the column added at schema
        // version 8.
        WaShareHistoryNumModel numModel = JsonReflector.fromJsonString(WaShareHistoryNumModel.class, model.mNumData);

        mLikeBtn.setCount(numModel.likes + "");
        mDislikeBtn.setCount(numModel.dislikes + "");

        if (numModel.weibo_accepted) {
            mPublishView.setVisibility(VISIBLE);
        } else {
            mPublishView.setVisibility(GONE);
        }

        // A new layout pass is requested because the texts and the badge visibility may have
        // changed.
        requestLayout();
    }

    /**
     * A fixed 128x32dp badge: an 18dp icon 7dp from the top, which centres it because (32 - 18) /
     * 2 = 7, a 60dp hint starting at 21dp, and the accepted label right-aligned at its own text
     * width.
     */
    class WeiboBadgeView extends ViewGroup {
        private ImageView mIconView;
        private TextView mHintView;
        private TextView mAcceptedView;

        public WeiboBadgeView(Context context) {
            super(context);

            mIconView = new ImageView(getContext());
            mIconView.setImageResource(R.drawable.weibo_logo);
            addView(mIconView);

            mHintView = new TextView(getContext());
            mHintView.setTextSize(12);
            mHintView.setTextColor(getResources().getColor(R.color.color_777));
            mHintView.setText("示例账号");
            mHintView.setGravity(Gravity.CENTER_VERTICAL);
            addView(mHintView);

            mAcceptedView = new TextView(getContext());
            mAcceptedView.setText("已采纳");
            mAcceptedView.setTextSize(12);
            mAcceptedView.setTextColor(getResources().getColor(R.color.orange_primary_color));
            mAcceptedView.setGravity(Gravity.CENTER_VERTICAL);
            addView(mAcceptedView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWeiboPage();
                }
            });
        }

        /**
         * Opens a fixed profile page in a new WebContainerView attached through AppUiManager.
         * Links to this app's share pages go to openLink with an extra flag, and all other
         * navigation stays inside the web view. After each page finishes loading, the asset script
         * format.js is run as a javascript: URL.
         */
        private void openWeiboPage() {
            WebContainerView webContainer = new WebContainerView(getContext());
            webContainer.loadUrl("https://m.weibo.cn/u/1234567890");
            webContainer.getWebView().setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("chatapp.example/share")) {
                        if (url.contains("chatapp") && url.contains("share")) {
                            // The flag is joined with "&", which relies on the link already having
                            // a query string, as the share links built in this package do with
                            // "?id=".
                            url += "&inapp=true";
                        }

                        AppUiManager.getInstance().openLink(url, null);
                        // Returning true stops the web view from loading the link itself.
                        return true;
                    }

                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    view.loadUrl("javascript:" +
                            StorageUtils.readAssetText(view.getContext(), "format.js"));
                }
            });
            AppUiManager.getInstance().attachView(webContainer, new BackPressHandler.CollectionSourceOption() {});
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = UiUtils.dip2px(getContext(), 32);
            int width = UiUtils.dip2px(getContext(), 128);

            ViewUtils.measureExactly(mIconView, UiUtils.dip2px(getContext(), 18),
                    UiUtils.dip2px(getContext(), 18));

            ViewUtils.measureExactly(mHintView, UiUtils.dip2px(getContext(), 60), height);

            // Width 0 is UNSPECIFIED, so the label measures to its text, while its height is fixed
            // to the badge's 32dp.
            mAcceptedView.measure(0, MeasureSpec.makeMeasureSpec(
                    height, MeasureSpec.EXACTLY));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(mIconView, 0,
                    UiUtils.dip2px(getContext(), 7));

            ViewUtils.layoutAt(mHintView, UiUtils.dip2px(getContext(), 21),
                    0);

            ViewUtils.layoutAt(mAcceptedView,
                    getMeasuredWidth() - mAcceptedView.getMeasuredWidth(),
                    0);
        }
    }

    /**
     * A fixed 56x20dp reaction: a 16dp icon placed 2dp down, which centres it in 20dp, and a 32dp
     * count starting at 20dp, so 20 + 32 = 52 fits in 56.
     */
    class ReactionView extends ViewGroup {
        private ImageView mIconView;
        private TextView mCountView;

        public ReactionView(Context context, int resId, String text) {
            super(context);

            mIconView = new ImageView(getContext());
            mIconView.setImageResource(resId);
            addView(mIconView);

            mCountView = new TextView(getContext());
            mCountView.setTextSize(12);
            mCountView.setTextColor(getResources().getColor(R.color.color_777));
            mCountView.setText(text);
            mCountView.setGravity(Gravity.CENTER_VERTICAL);
            addView(mCountView);
        }

        public void setCount(String count) {
            mCountView.setText(count);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = UiUtils.dip2px(getContext(), 20);
            int width = UiUtils.dip2px(getContext(), 56);

            ViewUtils.measureExactly(mIconView, UiUtils.dip2px(getContext(), 16),
                    UiUtils.dip2px(getContext(), 16));

            ViewUtils.measureExactly(mCountView,
                    UiUtils.dip2px(getContext(), 32), height);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(mIconView, 0,
                    UiUtils.dip2px(getContext(), 2));

            ViewUtils.layoutAt(mCountView, UiUtils.dip2px(getContext(), 20),
                    0);
        }
    }

}
