/*
 * Speaker-phone toggle in the call's control row. Each click flips speakerOn, swaps the icon
 * between the two drawables and passes the new value to the hosting WaRTCRoomActivity through
 * setSpeakerOn. resetSpeaker forces the off state through the same activity call, and
 * RtcRoomView.applyCallState calls it after every state change.
 */
package cn.fenbedex.fensib.chat.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

class HandsFreeButton extends ControlButton {

    /**
     * The speakerOn flag and the icon are always changed together; the flag starts false.
     */
    private boolean speakerOn = false;

    public HandsFreeButton(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_rtc_mute_off);

        label = new TextView(getContext());
        label.setText("免提");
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
                // The activity is told the new value after the icon changes, so each click sends
                // the state the icon now shows.
                if (speakerOn) {
                    speakerOn = false;
                    icon.setImageResource(R.drawable.ic_rtc_mute_off);
                } else {
                    speakerOn = true;
                    icon.setImageResource(R.drawable.ic_rtc_mute_on);
                }

                WaRTCRoomActivity activity = (WaRTCRoomActivity) getContext();
                activity.setSpeakerOn(speakerOn);
            }
        });
    }


    /**
     * Unlike the click path, this sends false to the activity even when the speaker is already
     * off.
     */
    public void resetSpeaker() {
        speakerOn = false;
        icon.setImageResource(R.drawable.ic_rtc_mute_off);

        WaRTCRoomActivity activity = (WaRTCRoomActivity) getContext();
        activity.setSpeakerOn(speakerOn);
    }
}
