/*
 * Full-screen overlay telling the user that a red packet from a given sender has expired. The
 * constructor builds the children on a half-transparent black backdrop: a background image, a
 * centered row with the sender's avatar and title, the expiry message, and a close button that
 * removes the overlay through AppUiManager. onMeasure gives every child a fixed size derived from
 * the overlay's size. onLayout stacks them, placing the message and the close button relative to
 * the bottoms of views laid out before them.
 */
package cn.fenbedex.fensib.universe.red_package.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;

import unnamed.ClickGuard;
import unnamed.ImageLoader;
import unnamed.ViewUtils;

public class ExpiredRedPackageView extends FrameLayout {

    private int iconSize;

    private ImageView backgroundView;
    private LinearLayout infoRow;
    private ImageView avatarView;
    private TextView titleView;
    private TextView expiredText;
    private ImageView closeButton;

    public ExpiredRedPackageView(@NonNull Context context, String sender, String avatarUrl, String expireTime) {
        super(context);

        // 0x80000000 is black at half alpha, which dims whatever lies beneath the overlay.
        this.setBackgroundColor(0x80000000);

        iconSize = ViewUtils.dpToPx(24);

        backgroundView = new ImageView(context);
        {
            backgroundView.setBackgroundResource(R.drawable.bg_open_red);
        }
        this.addView(backgroundView);

        infoRow = new LinearLayout(context);
        {
            infoRow.setGravity(Gravity.CENTER);
            infoRow.setOrientation(LinearLayout.HORIZONTAL);

        }
        this.addView(infoRow);

        avatarView = new ImageView(context);
        {
            // The avatar is requested while the overlay is being built, and avatarUrl is handed to
            // ImageLoader as given.
            ImageLoader.with(context).load(avatarUrl).into(avatarView);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
            avatarView.setLayoutParams(lp);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        infoRow.addView(avatarView);

        titleView = new TextView(context);
        {
            titleView.setTextColor(0xFFECBE7E);
            titleView.setTextSize(15);
            titleView.setText(sender + "的红包");
            titleView.setMaxLines(1);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        }
        infoRow.addView(titleView);

        expiredText = new TextView(context);
        {
            expiredText.setGravity(Gravity.CENTER);
            expiredText.setTextColor(0xFFECBE7E);
            expiredText.setTextSize(18);
            expiredText.setLineSpacing(ViewUtils.dpToPx(8), 1);
            expiredText.setPadding(ViewUtils.dpToPx(40), 0, ViewUtils.dpToPx(40), 0);
            expiredText.setText("该红包已于" + expireTime + "过期");
        }
        this.addView(expiredText);

        closeButton = new ImageView(context);
        {
            closeButton.setImageResource(R.drawable.btn_close_open_red);
        }
        this.addView(closeButton);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ClickGuard checks must pass before the overlay is detached, so a repeated
                // or blocked tap leaves it on screen.
                if (ClickGuard.isDoubleClick()) return;
                if (ClickGuard.isClickBlocked(context)) return;
                AppUiManager.getInstance().detachView(ExpiredRedPackageView.this);
            }
        });

        // 防止点击红包详情过去
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Sizes come straight from the spec sizes, whatever their mode. The background keeps a
        // 30dp margin on each side and is 120dp shorter than the overlay; the info row is 35dp
        // narrower on each side.
        ViewUtils.measureExactly(backgroundView, width - ViewUtils.dpToPx(30) * 2, height - ViewUtils.dpToPx(120));
        ViewUtils.measureExactly(infoRow, width - ViewUtils.dpToPx(35) * 2, ViewUtils.dpToPx(40));
        ViewUtils.measureExactly(expiredText, width, ViewUtils.dpToPx(60));
        ViewUtils.measureExactly(closeButton, ViewUtils.dpToPx(30), ViewUtils.dpToPx(30));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(backgroundView, ViewUtils.dpToPx(30), ViewUtils.dpToPx(40));
        // Horizontal centering is (overlay width − child width) / 2. For the info row, whose width
        // is the overlay width − 70dp, this gives 35dp.
        ViewUtils.layoutAt(infoRow, (getMeasuredWidth() - infoRow.getMeasuredWidth()) / 2, ViewUtils.dpToPx(150));
        // expiredText must be laid out after infoRow, and closeButton after backgroundView,
        // because each one reads the bottom of the view placed earlier.
        ViewUtils.layoutAt(expiredText, (getMeasuredWidth() - expiredText.getMeasuredWidth()) / 2, infoRow.getBottom() + ViewUtils.dpToPx(8));
        // The background spans from 40dp to height − 80dp, so the 30dp close button sits from
        // height − 60dp to height − 30dp.
        ViewUtils.layoutAt(closeButton, (getMeasuredWidth() - closeButton.getMeasuredWidth()) / 2, backgroundView.getBottom() + ViewUtils.dpToPx(20));
    }
}
