/*
 * A full-screen dimmed overlay for sharing a group's QR card. It shows a mode-1 GroupInfoCard
 * above a bottom grid of share targets, with a thin divider and a cancel button along the bottom
 * edge. Tapping the backdrop or cancel detaches the overlay through AppUiManager. The card and the
 * grid have empty click listeners, so taps on them are consumed instead of closing the overlay.
 * When a share target is tapped, the grid checks storage permission, captures the card as a bitmap
 * with its action line hidden, and then acts according to the item's tag.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;

/**
 * 分享二维码的图片生成
 */
public class SharePanelView extends FrameLayout {
    private GroupInfoCard card;

    private SharePlatformGrid sharePanel;
    private View dimView;
    private TextView cancelButton;
    private View divider;

    /**
     * The fixed capture size (284×380dp in pixels) passed to the screenshot call. The width and
     * height locals in onMeasure shadow these fields.
     */
    private final int width = ViewUtils.dpToPxRounded(284);
    private final int height = ViewUtils.dpToPxRounded(380);

    public SharePanelView(@NonNull Context context, WaTalkModel model) {
        super(context);
        // Half-transparent black: alpha 0x80 out of 0xff.
        setBackgroundColor(0x80000000);
        dimView = new View(context);
        addView(dimView);
        sharePanel = new SharePlatformGrid(context);
        addView(sharePanel);
        sharePanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // 简略介绍布局
        card = new GroupInfoCard(context, model, 1);
        addView(card);
        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        divider = new View(context);
        divider.setBackgroundColor(0x0f000000);
        addView(divider);

        // 取消按钮
        cancelButton = new TextView(context);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText("取消");
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(0xff333333);
        cancelButton.setBackgroundColor(0xffffffff);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiManager.getInstance().detachView(SharePanelView.this);
            }
        });
        addView(cancelButton);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiManager.getInstance().detachView(SharePanelView.this);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        //阴影
        ViewUtils.measureExactly(dimView, width, height);
        //简略介绍布局大小
        ViewUtils.measureExactly(card, width - ViewUtils.dpToPx(38) * 2, MeasureSpec.UNSPECIFIED); //边距 38dp
        //分享图标布
        ViewUtils.measureExactly(sharePanel, width, MeasureSpec.UNSPECIFIED);
        //底部分割线高度
        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPxRounded(4));
        //底部取消按钮高度
        ViewUtils.measureExactly(cancelButton, width, ViewUtils.dpToPxRounded(42));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //设置简略内容布局位置
        int cl = (getMeasuredWidth() - card.getMeasuredWidth()) / 2;
        // The card's bottom edge sits 160dp above the overlay's bottom edge, centred horizontally.
        int ct = getMeasuredHeight() - ViewUtils.dpToPx(160) - card.getMeasuredHeight();
        ViewUtils.layoutAt(card, cl, ct);
        //设置分享图标位置
        cl = (getMeasuredWidth() - sharePanel.getMeasuredWidth()) / 2;
        ct = getMeasuredHeight() - sharePanel.getMeasuredHeight();
        ViewUtils.layoutAt(sharePanel, cl, ct);
        //设置取消按钮位置
        ct = getMeasuredHeight() - cancelButton.getMeasuredHeight();
        // The cancel button and the divider above it were added after the grid, so they are drawn
        // over the grid's bottom 46dp.
        ViewUtils.layoutAt(cancelButton, 0, ct);
        //设置底部分割线
        ct -= divider.getMeasuredHeight();
        ViewUtils.layoutAt(divider, 0, ct);
        //设置阴影
        ViewUtils.layoutAt(dimView, 0, 0);
    }

    /**
     * 将简略介绍view 生成图片
     */
    private Bitmap captureCard() {
        // The action line is hidden during capture, so the save button is left out of the bitmap.
        // It is restored immediately afterwards.
        card.hide();
        Bitmap bitmap = WaBitmapUtil.getViewScreenShot(card, null, width, height);
        card.show();
        return bitmap;
    }

    /**
     * 简略介绍下面分享图标对象
     */
    class ShareIconItem extends LinearLayout {
        /**
         * An item stacks a 48dp square icon above a label placed 6dp lower.
         */
        private ImageView iconView;
        private TextView labelView;

        public ShareIconItem(Context context, int icon, String label) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            iconView = new ImageView(context);
            iconView.setImageResource(icon);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(iconView, new LayoutParams(ViewUtils.dpToPxRounded(48), ViewUtils.dpToPxRounded(48)));
            labelView = new TextView(context);
            labelView.setTextSize(12);
            labelView.setTextColor(0xff333333);
            labelView.setText(label);
            labelView.setGravity(Gravity.CENTER);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ViewUtils.dpToPxRounded(6);
            addView(labelView, layoutParams);
        }
    }

    /**
     * 简略介绍下面分享图标网格
     */
    class SharePlatformGrid extends FrameLayout implements OnClickListener {
        private Animation slideAnimation;

        /**
         * The grid always reports this fixed 178dp height, whatever its content.
         */
        private int panelHeight = ViewUtils.dpToPx(178);
        private int itemWidth = ViewUtils.dpToPx(80);
        private int itemHeight = ViewUtils.dpToPx(70);

        private ShareIconItem copyLinkItem;
        private ShareIconItem wechatItem;
        private ShareIconItem momentsItem;

        public SharePlatformGrid(@NonNull Context context) {
            super(context);
            copyLinkItem = new ShareIconItem(context, R.drawable.share_slide_copy_link, "复制链接");
            copyLinkItem.setOnClickListener(this);
            // onClick reads the tag back: 11 copies the link, while 3 and 2 share with a final
            // argument of 0 or 1 respectively.
            copyLinkItem.setTag(11);
            addView(copyLinkItem);
            animateIn(copyLinkItem, 1);

            // The installed-package list is refreshed before querying, so the two extra share
            // targets appear only when that package is reported as installed.
            SocialShareHelper.getInstance().loadInstalledPackages();
            if (SocialShareHelper.getInstance().isPackageInstalled("com.tencent.mm")) {
                wechatItem = new ShareIconItem(context, R.drawable.share_slide_wechat, "微信好友");
                wechatItem.setOnClickListener(this);
                wechatItem.setTag(3);
                addView(wechatItem);
                animateIn(wechatItem, 2);

                momentsItem = new ShareIconItem(context, R.drawable.share_slide_moments, "微信朋友圈");
                momentsItem.setOnClickListener(this);
                momentsItem.setTag(2);
                addView(momentsItem);
                animateIn(momentsItem, 3);
            }

            setBackgroundColor(0xfff3f3f3);
        }

        private void animateIn(View view, int delay) {
            slideAnimation = null;
            if (slideAnimation == null) {
                // Slides the item up from one own-height below into place. Each item gets a new
                // animation whose duration is 200ms × delay, so the three items finish at 200, 400
                // and 600ms.
                slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                slideAnimation.setDuration(200 * delay);
            }
            view.startAnimation(slideAnimation);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = panelHeight;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewUtils.measureExactly(child, itemWidth, itemHeight);
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int cl = ViewUtils.dpToPxRounded(40);
            int ct = ViewUtils.dpToPxRounded(40);
            // Gap between the three 80dp columns after 40dp side margins: on a 360dp width, (360 −
            // 240 − 80) / 2 = 20dp.
            int intervalW = (getMeasuredWidth() - itemWidth * 3 - ViewUtils.dpToPxRounded(40) * 2) / 2;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewUtils.layoutAt(child, cl, ct);
                // Only after the third child does the next child wrap to a new row 12dp lower.
                // With at most three items, the second row is never reached.
                if (i == 2) {  // 换行
                    cl = ViewUtils.dpToPxRounded(40);
                    ct += itemHeight + ViewUtils.dpToPxRounded(12);
                } else {
                    cl += itemWidth + intervalW;
                }
            }
        }

        @Override
        public void onClick(View view) {
            // If the permission is missing, both storage permissions are requested (request code
            // 8) and the method returns without sharing, so the user must tap again. getContext()
            // must be an Activity for this cast.
            if (!PermissionManager.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        8);
                return;
            }

            // The bitmap is captured before the switch, and shareBitmap is called for every tag,
            // including copy link.
            Bitmap bitmap = captureCard();
            // The tag set earlier is a boxed Integer, which is unboxed here.
            int id = (int) view.getTag();
            SocialShareHelper.getInstance().shareBitmap(bitmap);
            switch (id) {
                case 11:
                    ClickGuard.copyToClipboard(getContext(), null, card.getLinkUrl());
                    break;
                case 3:
                    SocialShareHelper.getInstance().shareToWeChat("", card.getLinkUrl(), bitmap, 0);
                    break;
                case 2:
                    SocialShareHelper.getInstance().shareToWeChat("", card.getLinkUrl(), bitmap, 1);
                    break;
                default:
                    break;
            }
        }
    }
}
