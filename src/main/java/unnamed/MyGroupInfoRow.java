/*
 * Shows a line of text followed by a QR icon, with the text filled in from the current user's info
 * when fetchUserInfo answers. The text and icon are placed as one horizontally centered pair,
 * separated by padding. The row height is the taller of the two children, with no vertical
 * padding.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;

import cn.fenbedex.fensib.R;
public class MyGroupInfoRow extends FrameLayout {
    private int padding;
    private int iconPadding;
    private ImageView icon;
    private TextView textView;

    public MyGroupInfoRow(@NonNull Context context) {
        super(context);
        this.padding = ViewUtils.dpToPx(16);
        // iconPadding is used as the icon's side length, not as space around it.
        this.iconPadding = ViewUtils.dpToPx(20);

        icon = new ImageView(context);
        icon.setBackgroundResource(R.drawable.qrcode);
        this.addView(icon);

        textView = new TextView(context);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF929292);
        this.addView(textView);

        // The fetch starts in the constructor. On an error or a null model the text is left
        // unchanged. Whichever runs last, this callback or setMyInfoText, decides the final text.
        UserManager.getInstance().fetchUserInfo(AppConfig.getUid(), new ResultCallback<WaUserInfoModel>() {
            @Override
            public void onResult(Exception e, WaUserInfoModel userInfoModel) {
                if (e != null || userInfoModel == null) {
                    return;
                }
                textView.setText("我的群集号：" + userInfoModel.mAccount);
            }
        });
    }

    public void setMyInfoText(String text) {
        textView.setText("我的群集号：" + text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(icon, iconPadding, iconPadding);

        // The text may take at most the width minus two paddings and the icon.
        textView.measure(MeasureSpec.makeMeasureSpec(width - padding * 2 - icon.getMeasuredWidth(),
                MeasureSpec.AT_MOST), 0);

        setMeasuredDimension(width, Math.max(icon.getMeasuredHeight(), textView.getMeasuredHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The left edge centers text + padding + icon. For example, width 360, text 150, icon 20
        // and padding 16 give (360 - 150 - 20 - 16) / 2 = 87.
        int left = (getMeasuredWidth() - textView.getMeasuredWidth() - icon.getMeasuredWidth() -
                padding) / 2;

        ViewUtils.alignVertically(textView, this, left);
        // The icon goes padding past the text's right edge, which is valid only after the text was
        // placed on the line above.
        ViewUtils.alignVertically(icon, this, textView.getRight() + padding);
    }
}
