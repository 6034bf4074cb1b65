/*
 * Control button whose click calls switchToSoundOnly on the hosting WaRTCRoomActivity. RtcRoomView
 * places it at the left of the video talking row, and VoiceSwitchView reuses its click handling
 * with a different look.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.fenbedex.fensib.R;

public class SwitchToVoiceButton extends ControlButton {
    public SwitchToVoiceButton(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_rtc_switch_to_voice);

        label = new TextView(getContext());
        label.setText("切到语音聊天");
        label.setTextSize(12);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);

        addView(icon);
        addView(label);
    }
    @Override
    protected void initListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No state is kept here, so each click calls switchToSoundOnly again.
                WaRTCRoomActivity activity = (WaRTCRoomActivity) getContext();
                activity.switchToSoundOnly();
            }
        });
    }
}
