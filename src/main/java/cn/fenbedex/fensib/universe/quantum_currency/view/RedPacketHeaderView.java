/*
 * Builds the fixed-size header shown above a packet's claim list: an arc background, a centred row
 * with avatar, name and a small tag, a summary line, a large amount with a coin icon, a status
 * line and a thin divider. The constructor only creates and styles the children. The public fields
 * are left empty so the owning screen can fill in text, images and visibility once its data
 * arrives. onMeasure gives every child the full width and a fixed dp height, and onLayout stacks
 * them from fixed offsets, so the header is 305dp tall whatever its content.
 */
package cn.fenbedex.fensib.universe.quantum_currency.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.red_package.view.ArcView;

import static unnamed.ViewUtils.dpToPx;
import static unnamed.ViewUtils.layoutAt;
import static unnamed.ViewUtils.measureExactly;

    /*
     *红包记录的头部
     */
public class RedPacketHeaderView extends FrameLayout{
    /**
     * Side length in pixels of the square avatar, converted once from 30dp so the avatar's layout
     * params can reuse it.
     */
    private int avatarSize;
    private ArcView bgView;
    private LinearLayout avatarRow;


    /**
     * Public so the owner can hide the whole amount-and-icon row when there is no amount to show.
     */
    public LinearLayout amountRow;
    public TextView nameText;
    public TextView splitTag;
    public TextView summaryText;
    public TextView amountText;
    private ImageView coinIcon;
    public TextView statusText;
    public ImageView avatar;
    private View divider;


    public RedPacketHeaderView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        avatarSize = dpToPx(30);

        bgView = new ArcView(context);
        bgView.setBgColor(0xff9452f3);
        addView(bgView);

        // CENTER gravity matters because the row is measured at the full header width: its
        // children are centred inside it, not by the x offset in onLayout.
        avatarRow = new LinearLayout(context);
        avatarRow.setGravity(Gravity.CENTER);
        avatarRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(avatarRow);

        avatar = new ImageView(context);
        LinearLayout.LayoutParams avatarParam= new LinearLayout.LayoutParams(avatarSize,avatarSize);
        avatar.setLayoutParams(avatarParam);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarRow.addView(avatar);

        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(18f);
        nameText.setPadding(dpToPx(10), 0, 0, 0);
        avatarRow.addView(nameText);

        // The tag text is fixed here. Owners that don't need the tag set it GONE, as
        // RedPacketRecordView does.
        splitTag = new TextView(context);
        splitTag.setTextColor(Color.WHITE);
        splitTag.setTextSize(10f);
        splitTag.setText("拼");
        splitTag.setBackgroundResource(R.drawable.shape_red_pack_pin);
        // Places the tag 5dp to the right of the name and 2dp below the row's top edge.
        LinearLayout.LayoutParams tagLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tagLayout.leftMargin = dpToPx(5);
                tagLayout.topMargin = dpToPx(2);
        splitTag.setLayoutParams(tagLayout);
        splitTag.setPadding(dpToPx(2),0, dpToPx(2), 0);
        avatarRow.addView(splitTag);

        summaryText = new TextView(context);
        summaryText.setGravity(Gravity.CENTER);
        summaryText.setTextColor(Color.WHITE);
        summaryText.setTextSize(13f);
        addView(summaryText);

        amountRow = new LinearLayout(context);
        amountRow.setOrientation(LinearLayout.HORIZONTAL);
        // Bottom gravity lines up the lower edges of the 44sp amount and the 40dp-tall coin icon
        // inside the 48dp row.
        amountRow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(amountRow);

        amountText = new TextView(context);
        amountText.setTextColor(Color.WHITE);
        amountText.setTextSize(44f);
        amountText.setGravity(Gravity.TOP);
        amountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        FrameLayout.LayoutParams amountLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The 8dp right margin keeps the coin icon from touching the last digit.
        amountLayoutParam.rightMargin = dpToPx(8);
        amountRow.addView(amountText, amountLayoutParam);

        coinIcon = new ImageView(context);
        coinIcon.setImageResource(R.mipmap.creately_tip_red);
        amountRow.addView(coinIcon, new ViewGroup.LayoutParams(dpToPx(24), dpToPx(40)));

        statusText = new TextView(context);
        statusText.setTextColor(0xff868082);
        statusText.setTextSize(13f);
        statusText.setGravity(Gravity.CENTER_VERTICAL);
        statusText.setPadding(dpToPx(16), 0, 0, 0);
        addView(statusText);

        divider = new View(context);
        divider.setBackgroundColor(0xfff4f4f4);
        addView(divider);
    }

    /**
     * The height spec is ignored: the header is always 305dp, which leaves room below the 300dp
     * background for the divider in the last dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        measureExactly(bgView, width, dpToPx(300));
        measureExactly(avatarRow, width, dpToPx(40));
        measureExactly(summaryText, width, dpToPx(30));
        measureExactly(amountRow, width, dpToPx(48));
        measureExactly(statusText, width, dpToPx(48));
        measureExactly(divider, width, dpToPx(1));
        setMeasuredDimension(width, dpToPx(305));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutAt(bgView, 0, 0);
        layoutAt(avatarRow,(getMeasuredWidth() - avatarRow.getMeasuredWidth()) / 2, bgView.getTop() + dpToPx(40));
        layoutAt(summaryText,(getMeasuredWidth() - summaryText.getMeasuredWidth()) / 2, avatarRow.getBottom());
        layoutAt(amountRow,0, summaryText.getBottom() + dpToPx(32));
        layoutAt(statusText,0, getMeasuredHeight() - dpToPx(50));
        // The divider starts 10dp in from the left edge.
        layoutAt(divider, dpToPx(10), getMeasuredHeight() - divider.getMeasuredHeight());
    }

}
