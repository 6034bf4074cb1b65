/*
 * Reply-side chat row whose content is a styled text bubble showing the model's text.
 */
package cn.fenbedex.fensib.card_feature.robot;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class WaRobotTextChatItem extends WaRobotChatBaseItem {

    private ReplyTextView mContentView;

    public WaRobotTextChatItem(@NonNull Context context) {
        super(context,1);

        // Only a starting value; onModelChanged replaces it with the model's isLeft.
        mIsLeft = true;
    }

    /**
     * Called from the base constructor before this class's fields are initialised; because
     * mContentView has no initializer, the created view is kept.
     */
    @Override
    View getContent() {
        if (mContentView == null) {
            mContentView = new ReplyTextView(getContext());
            return mContentView;
        } else {
            return mContentView;
        }
    }

    @Override
    protected void onModelChanged(RobotMessage robotMessage) {
        super.onModelChanged(robotMessage);
        mContentView.setText(robotMessage.text);
        mContentView.requestLayout();
    }

    /**
     * Same sizing as the request bubble, with its own text colour and background.
     */
    class ReplyTextView extends TextView {

        public ReplyTextView(Context context) {
            super(context);

            setTextColor(0xFF96ECFF);
            setTextSize(16);
            setBackgroundResource(R.drawable.answer_icon_default);
            int sx = ViewUtils.dpToPx(12);
            int sy = ViewUtils.dpToPx(7);
            setPadding(sx, sy, sx, sy);
        }
    }
}
