/*
 * Builds the answer control: an icon above a short white label, both added as children so the
 * ControlButton measure and layout code can place them. A click casts the hosting context to
 * WaRTCRoomActivity and calls pickUp, so this button works only inside that activity.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

public class AnswerButton extends ControlButton {

    // ----------------------

    public AnswerButton(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // icon
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_ml_control_btn_answer);

        // label
        label = new TextView(getContext());
        label.setText("接听");
        label.setTextSize(12);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);

        addView(icon);
        addView(label);
    }

    @Override
    protected void initListeners() {
        // Runs from the ControlButton constructor right after initViews, and the whole button is
        // clickable, not just the icon.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WaRTCRoomActivity)getContext()).pickUp();
            }
        });
    }
}
