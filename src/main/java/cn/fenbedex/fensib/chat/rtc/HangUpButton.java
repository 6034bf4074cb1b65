/*
 * Builds the hang-up control with the same icon-over-label structure as the answer button,
 * differing only in its drawable, label text and action. A click casts the hosting context to
 * WaRTCRoomActivity and calls hangUp, which notifies the server when a session exists and then
 * ends the call.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

public class HangUpButton extends ControlButton {

    // ----------------------

    public HangUpButton(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // icon
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_ml_control_btn_hangup);

        // label
        label = new TextView(getContext());
        label.setText("挂断");
        label.setTextSize(12);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);

        addView(icon);
        addView(label);
    }

    @Override
    protected void initListeners() {
        // button
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WaRTCRoomActivity)getContext()).hangUp();
            }
        });
    }
}
