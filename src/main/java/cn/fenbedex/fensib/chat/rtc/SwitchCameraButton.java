/*
 * Control button with a camera icon and label whose click asks the hosting WaRTCRoomActivity to
 * switch the camera; RtcRoomView shows it only in the video talking row.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.fenbedex.fensib.R;

public class SwitchCameraButton extends ControlButton {
    public SwitchCameraButton(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_rtc_switch_camera);

        label = new TextView(getContext());
        label.setText("切换摄像头");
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
                // The context must be the WaRTCRoomActivity, because the cast fails otherwise.
                WaRTCRoomActivity activity = (WaRTCRoomActivity) getContext();
                activity.switchCamera();
            }
        });
    }
}
