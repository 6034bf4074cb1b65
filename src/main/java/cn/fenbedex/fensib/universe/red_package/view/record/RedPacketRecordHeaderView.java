/*
 * Draws the summary header of the red packet record screen: the year, an icon, a portrait, a name
 * line, a large total, and either a sent-count line or the received and best-luck count columns.
 * The mode is 0 for received and 1 for sent, and 2 and 3 are the same with the quantum_currency
 * wording. It picks the label texts, which children are visible, and how onMeasure sizes and
 * onLayout places them. Callers set texts through the setters after construction. setType both
 * changes the mode and toggles visibility, and the constructor does not call it, so all children
 * stay visible until it is called.
 */
package cn.fenbedex.fensib.universe.red_package.view.record;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import cn.fenbedex.fensib.R;

import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

public class RedPacketRecordHeaderView extends FrameLayout {
    public TextView dateView;
    public ImageView iconView;
    private ImageView portraitView;
    private TextView nameView;
    private TextView totalMoneyView;

    private LinearLayout receiveLayout;
    private TextView receiveCountView;
    private TextView receiveLabelView;

    private LinearLayout bestLuckLayout;
    private TextView bestLuckCountView;
    private TextView bestLuckLabelView;
    private TextView releaseCountView;

    /**
     * Read by setName, setReleaseCount, onMeasure and onLayout; a value outside 0–3 leaves the
     * name and release text unset and keeps the parent's height.
     */
    private int mode;

    public RedPacketRecordHeaderView(@NonNull Context context, int mode) {
        super(context);

        setBackgroundColor(0xfff3f3f3);
        this.mode = mode;

        dateView = new TextView(context);
        dateView.setTextColor(0xffcfb998);
        dateView.setTextSize(12);
        Calendar calendar = Calendar.getInstance();
        // Shows the device's current year at construction time; nothing refreshes it later.
        dateView.setText(calendar.get(Calendar.YEAR) + "年");
        addView(dateView);

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.chat_entry_icon);
        addView(iconView);


        portraitView = new ImageView(context);
        addView(portraitView);

        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setTextColor(0xff333333);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView);

        totalMoneyView = new TextView(context);
        totalMoneyView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        totalMoneyView.setTextColor(0xff333333);
        addView(totalMoneyView);


        receiveLayout = new LinearLayout(context);
        receiveLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        receiveLayout.setOrientation(LinearLayout.VERTICAL);
        addView(receiveLayout);

        // One WRAP_CONTENT params object is shared by all four count and label text views.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        receiveCountView = new TextView(context);
        receiveCountView.setTextSize(26);
        receiveCountView.setTextColor(0xff999999);
        receiveCountView.setLayoutParams(params);
        receiveLayout.addView(receiveCountView);

        receiveLabelView = new TextView(context);
        receiveLabelView.setTextSize(12);
        receiveLabelView.setTextColor(0xff999999);

        // Modes 1 and 3 hide this column through setType, so only the received modes' label is
        // ever seen.
        if (mode == 0 || mode == 1) {
            receiveLabelView.setText("收到红包");

        } else if (mode == 2 || mode == 3) {
            receiveLabelView.setText("收到" + getResources().getString(R.string.quantum_currency) + "红包");
        }
        receiveLabelView.setLayoutParams(params);
        receiveLayout.addView(receiveLabelView);

        bestLuckLayout = new LinearLayout(context);
        bestLuckLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bestLuckLayout.setOrientation(LinearLayout.VERTICAL);
        addView(bestLuckLayout);

        bestLuckCountView = new TextView(context);
        bestLuckCountView.setTextSize(26);
        bestLuckCountView.setTextColor(0xff999999);
        bestLuckCountView.setLayoutParams(params);
        bestLuckLayout.addView(bestLuckCountView);

        bestLuckLabelView = new TextView(context);
        bestLuckLabelView.setTextSize(12);
        bestLuckLabelView.setTextColor(0xff999999);
        bestLuckLabelView.setText("手气最佳");
        bestLuckLabelView.setLayoutParams(params);
        bestLuckLayout.addView(bestLuckLabelView);

        releaseCountView = new TextView(context);
        releaseCountView.setTextSize(12);
        addView(releaseCountView);

    }

    public void setPortrait(String url) {
        ImageLoadUtil.loadImageDefault(portraitView, url);
    }

    public void setName(String name) {
        // The mode picks the suffix: 共收到 in received modes 0 and 2, 共发出 in sent modes 1 and 3;
        // other modes leave the previous text.
        if (mode == 0 || mode == 2) {
            nameView.setText(name + "共收到");

        } else if (mode == 1 || mode == 3) {
            nameView.setText(name + "共发出");
        }
    }

    public void setTotalMoney(String money) {
        Spannable builder = new SpannableString(money);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(50, true);
        // The last character gets 16sp and the rest 50sp: for "12.50元" (length 6) the first five
        // characters are large and the sixth small. money must not be empty, since an empty string
        // gives span bounds of -1.
        builder.setSpan(span, 0, money.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span = new AbsoluteSizeSpan(16, true);
        builder.setSpan(span, money.length() - 1, money.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        totalMoneyView.setText(builder);
    }

    public void setReleaseCount(String count) {
        SpannableStringBuilder builder = new SpannableStringBuilder(count);
        // The prefix lengths are fixed: 6 grey characters in modes 0 and 1, 7 in modes 2 and 3,
        // then gold up to the last character, which is grey again. A 10-character string in mode 1
        // is grey 0–6, gold 6–9 and grey 9–10; count must be longer than the prefix for the spans
        // to be valid.
        if (mode == 0 || mode == 1) {
            ForegroundColorSpan span = new ForegroundColorSpan(0xff999999);
            builder.setSpan(span, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span = new ForegroundColorSpan(0xffcfb998);
            builder.setSpan(span, 6, count.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span = new ForegroundColorSpan(0xff999999);
            builder.setSpan(span, count.length() - 1, count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (mode == 2 || mode == 3) {
            ForegroundColorSpan span = new ForegroundColorSpan(0xff999999);
            builder.setSpan(span, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span = new ForegroundColorSpan(0xffcfb998);
            builder.setSpan(span, 7, count.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span = new ForegroundColorSpan(0xff999999);
            builder.setSpan(span, count.length() - 1, count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        releaseCountView.setText(builder);
    }

    public void setReceiveCount(String count) {
        receiveCountView.setText(count);
    }

    public void setBestLuckCount(String count) {
        bestLuckCountView.setText(count);
    }

    public void setType(int type) {
        mode = type;
        // Sent modes show the single release line and received modes the two count columns; the
        // new mode also selects the matching onMeasure and onLayout branch.
        if (type == 1 || type == 3) {
            releaseCountView.setVisibility(View.VISIBLE);
            receiveLayout.setVisibility(View.GONE);
            bestLuckLayout.setVisibility(View.GONE);
        } else if (type == 0 || type == 2) {
            releaseCountView.setVisibility(View.GONE);
            receiveLayout.setVisibility(View.VISIBLE);
            bestLuckLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // measure(0, 0) passes an UNSPECIFIED spec of size 0, so the text view takes its natural
        // size.
        dateView.measure(0, 0);

        ViewUtils.measureExactly(iconView, ViewUtils.dpToPx(12), ViewUtils.dpToPx(12));

        ViewUtils.measureExactly(portraitView, ViewUtils.dpToPx(72), ViewUtils.dpToPx(72));

        // Full width, so the centered name and total center across the header; the height is left
        // unspecified.
        nameView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);

        totalMoneyView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);


        if (mode == 1 || mode == 3) {
            releaseCountView.measure(0, 0);

            // The height stacks the 45dp top gap, the 72dp portrait, a 14dp gap, the name, a 10dp
            // gap and the total, then 35dp above and below the release line.
            height = portraitView.getMeasuredHeight() + nameView.getMeasuredHeight() + totalMoneyView.getMeasuredHeight() + ViewUtils.dpToPx(45) + ViewUtils.dpToPx(14)
                    + ViewUtils.dpToPx(10) + releaseCountView.getMeasuredHeight() + ViewUtils.dpToPx(35) * 2;


        } else if (mode == 0 || mode == 2) {
            receiveLayout.measure(0, 0);
            bestLuckLayout.measure(0, 0);

            // Received modes add the count column plus 25dp and 30dp; bestLuckLayout is placed at
            // the same top, and its height is not added.
            height = portraitView.getMeasuredHeight() + nameView.getMeasuredHeight() + totalMoneyView.getMeasuredHeight() + ViewUtils.dpToPx(45) + ViewUtils.dpToPx(14)
                    + ViewUtils.dpToPx(10) + receiveLayout.getMeasuredHeight() + ViewUtils.dpToPx(25) + ViewUtils.dpToPx(30);
        }

        // For a mode outside 0–3 neither branch runs, and the parent's height size is used as is.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // The date sits 14dp from the top right corner, and the icon sits 27dp from the right
        // edge, 10dp below the date.
        ViewUtils.layoutAt(dateView,0+getMeasuredWidth() - dateView.getMeasuredWidth() - ViewUtils.dpToPx(14),
                0+ViewUtils.dpToPx(14));

        ViewUtils.layoutAt(iconView,getMeasuredWidth() - iconView.getMeasuredWidth() - ViewUtils.dpToPx(27),
                0+ViewUtils.dpToPx(14)+dateView.getMeasuredHeight()+ViewUtils.dpToPx(10));

        ViewUtils.layoutAt(portraitView,(getMeasuredWidth() - portraitView.getMeasuredWidth())/2,
                ViewUtils.dpToPx(45));

        int nameTop = ViewUtils.dpToPx(45)+portraitView.getMeasuredHeight()+ViewUtils.dpToPx(14);
        ViewUtils.layoutAt(nameView,0,
                nameTop);

        int moneyTop = nameTop+nameView.getMeasuredHeight()+ViewUtils.dpToPx(10);
        ViewUtils.layoutAt(totalMoneyView,0,
                moneyTop);

        if (mode == 1 || mode == 3) {
            ViewUtils.layoutAt(releaseCountView,0+(getMeasuredWidth() - releaseCountView.getMeasuredWidth())/2,
                    moneyTop+totalMoneyView.getMeasuredHeight()+ViewUtils.dpToPx(35));

        } else if (mode == 0 || mode == 2) {
            // both count columns share the receive column's top
            int countTop = getMeasuredHeight()-receiveLayout.getMeasuredHeight()-ViewUtils.dpToPx(30);
            // The columns sit 50dp in from each side, with their shared top 30dp above the bottom,
            // matching the 30dp added in onMeasure.
            ViewUtils.layoutAt(receiveLayout,ViewUtils.dpToPx(50),
                    countTop);

            ViewUtils.layoutAt(bestLuckLayout,getMeasuredWidth() - bestLuckLayout.getMeasuredWidth() - ViewUtils.dpToPx(50),
                    countTop);
        }
    }
}
