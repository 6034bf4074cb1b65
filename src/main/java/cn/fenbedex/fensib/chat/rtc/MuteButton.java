/*
 * Builds a toggle for the local microphone that starts unmuted with the mute-off icon. Each click
 * flips the muted flag, swaps the icon to match and passes the new state to
 * WaRTCRoomActivity.setMicMuted, so the flag and icon reflect what this button last sent.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

public class MuteButton extends ControlButton {

    // ----------------------

    private boolean muted = false;

    // ----------------------

    public MuteButton(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // icon
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_ml_control_btn_mute_off);

        // label
        label = new TextView(getContext());
        label.setText("静音");
        label.setTextSize(12);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);

        addView(icon);
        addView(label);
    }

    @Override
    protected void initListeners() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The initializer for muted runs after the base constructor has already wired this
                // listener, which changes nothing because false is also the field's default value.
                if (muted) {
                    muted = false;
                    icon.setImageResource(R.drawable.ic_ml_control_btn_mute_off);
                } else {
                    muted = true;
                    icon.setImageResource(R.drawable.ic_ml_control_btn_mute_on);
                }

                ((WaRTCRoomActivity)getContext()).setMicMuted(muted);
            }
        });
    }
}
