/*
 * Request-side chat row whose content is a styled text bubble showing the model's text.
 */
package cn.fenbedex.fensib.card_feature.robot;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class WaRobotRequestChatItem extends WaRobotChatBaseItem {

    private RequestTextView mContentView;

    public WaRobotRequestChatItem(@NonNull Context context) {
        super(context,0);

        mIsLeft = false;
    }

    /**
     * Runs during the base constructor; mContentView has no initializer, so the view created here
     * survives when the subclass fields are set up.
     */
    @Override
    View getContent() {
        if (mContentView == null) {
            mContentView = new RequestTextView(getContext());
            return mContentView;
        } else {
            return mContentView;
        }
    }

    @Override
    protected void onModelChanged(RobotMessage robotMessage) {
        super.onModelChanged(robotMessage);
        mContentView.setText(robotMessage.text);
        // A relayout is requested because the bubble's size follows the new text.
        mContentView.requestLayout();
    }

    /**
     * Sets a fixed text colour, 16 sp text, a bubble background and 12 dp by 7 dp padding.
     */
    class RequestTextView extends TextView {

        public RequestTextView(Context context) {
            super(context);

            setTextColor(0xFFFFFFFF);
            setTextSize(16);
            setBackgroundResource(R.drawable.question_icon_default);
            int sx = ViewUtils.dpToPx(12);
            int sy = ViewUtils.dpToPx(7);
            setPadding(sx, sy, sx, sy);
        }
    }
}
