/*
 * Shows a full-screen overlay that tells the user a named sender's quantum_currency red packet
 * expired at a given time. The constructor builds every child once from its arguments. onMeasure
 * then gives each child a fixed size taken from the overlay's own size, and onLayout places the
 * children from those measured sizes and from each other's bounds. Closing goes through
 * AppUiManager, which detaches this view.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.graphics.Color;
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

public class ExpiredPacketView extends FrameLayout {

    private ImageView backgroundView;
    private LinearLayout infoLayout;
    private TextView nameText;
    private TextView expiredText;
    private ImageView avatar;
    private ImageView closeButton;

    /**
     * A 30dp size used for the background's left and right margins and for the avatar's width and
     * height.
     */
    private int padding;

    public ExpiredPacketView(@NonNull Context context, String name, String avatarUrl, String time) {
        super(context);

        setBackgroundColor(0x80000000);

        padding = ViewUtils.dpToPx(30);

        backgroundView = new ImageView(context);
        backgroundView.setBackgroundResource(R.drawable.bg_packet_protrait);
        addView(backgroundView);

        infoLayout = new LinearLayout(context);
        infoLayout.setGravity(Gravity.CENTER);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(infoLayout);

        avatar = new ImageView(context);
        ImageLoader.with(context).load(avatarUrl).into(avatar);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(padding, padding);
        avatar.setLayoutParams(layoutParams);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        infoLayout.addView(avatar);

        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(15);
        // The caption joins the sender's name with the quantum_currency string resource, so a long
        // name is cut to one line with an ellipsis at the end.
        nameText.setText(name + "的" + getResources().getString(R.string.quantum_currency) + "红包");
        nameText.setMaxLines(1);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
        infoLayout.addView(nameText);

        expiredText = new TextView(context);
        expiredText.setGravity(Gravity.CENTER);
        expiredText.setTextColor(Color.WHITE);
        expiredText.setTextSize(18);
        expiredText.setLineSpacing(ViewUtils.dpToPx(8), 1);
        expiredText.setPadding(ViewUtils.dpToPx(40), 0, ViewUtils.dpToPx(40), 0);
        // time is inserted into the sentence as given and is not formatted here.
        expiredText.setText("该" + getResources().getString(R.string.quantum_currency) + "红包已于" + time + "过期");
        addView(expiredText);

        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.btn_close_packet);
        addView(closeButton);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ClickGuard checks must pass before the overlay closes; a click rejected by
                // either leaves it on screen.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ClickGuard.isBlocked(context)) {
                    return;
                }
                AppUiManager.getInstance().detachView(ExpiredPacketView.this);
            }
        });


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // block the event to bottom.
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The background keeps 30dp margins on each side and is 120dp shorter than the overlay.
        // For a 360×640dp area it is 300×520dp.
        ViewUtils.measureExactly(backgroundView, width - padding * 2, height - ViewUtils.dpToPx(120));
        ViewUtils.measureExactly(infoLayout, width - ViewUtils.dpToPx(35) * 2, ViewUtils.dpToPx(40));

        // The message is measured at full width, so its gravity and 40dp side padding center the
        // text, not its position.
        ViewUtils.measureExactly(expiredText, width, ViewUtils.dpToPx(60));
        ViewUtils.measureExactly(closeButton, ViewUtils.dpToPx(30), ViewUtils.dpToPx(30));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The background starts 40dp down, so for overlay height h it ends at h-80dp. infoLayout
        // sits at a fixed 150dp and the message 8dp below infoLayout's bottom, so neither moves
        // with the background's height.
        ViewUtils.layoutAt(backgroundView, ViewUtils.dpToPx(30), ViewUtils.dpToPx(40));
        ViewUtils.layoutAt(infoLayout, (getMeasuredWidth() - infoLayout.getMeasuredWidth()) /2, ViewUtils.dpToPx(150));
        ViewUtils.layoutAt(expiredText, (getMeasuredWidth() - expiredText.getMeasuredWidth()) / 2, infoLayout.getBottom() + ViewUtils.dpToPx(8));
        // The close button goes 20dp under the background. On a 640dp-tall overlay the background
        // ends at 560dp and the button covers 580–610dp.
        ViewUtils.layoutAt(closeButton, (getMeasuredWidth() - closeButton.getMeasuredWidth()) / 2, backgroundView.getBottom() + ViewUtils.dpToPx(20));
    }
}
