/*
 * Alternate look for the switch-to-voice control, used in the video waiting and invited screens,
 * with a fixed size and its own icon. It keeps SwitchToVoiceButton's click handling, since it
 * overrides only view creation, measure and layout.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class VoiceSwitchView extends SwitchToVoiceButton {

    public VoiceSwitchView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_rtc_voice_switch);

        label = new TextView(getContext());
        label.setText("切到语音聊天");
        label.setTextSize(12);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);

        addView(icon);
        addView(label);

    }


    /**
     * The size ignores the parent's specs and is fixed at 80 by 52 through dpToPxRounded. The
     * parts stack exactly into that height: icon 22, gap 13, label 17.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = ViewUtils.dpToPxRounded(80);
        int height = ViewUtils.dpToPxRounded(52);

        ViewUtils.measureExactly(icon, ViewUtils.dpToPxRounded(26), ViewUtils.dpToPxRounded(22));
        ViewUtils.measureExactHeight(label, ViewUtils.dpToPxRounded(17));

        setMeasuredDimension(width, height);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x;
        int y;

        x = (getMeasuredWidth() - icon.getMeasuredWidth()) / 2;
        y = 0;
        ViewUtils.layoutAt(icon, x, y);

        x = (getMeasuredWidth() - label.getMeasuredWidth()) / 2;
        // The label starts dpToPxRounded(13) below the icon's measured height, e.g. 22 + 13 = 35
        // units down.
        y += icon.getMeasuredHeight() + ViewUtils.dpToPxRounded(13);

        ViewUtils.layoutAt(label, x, y);


    }
}
