/*
 * Overlay tip with a message and one "got it" button; both button callbacks close the overlay
 * through AppUiManager. The message and the button share one width, 25dp narrower than the view on
 * each side. The message is centered in the view and the button sits directly under it.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;

public class ConfirmTipView extends FrameLayout {
    private HintTextView contentView;
    private int padding = ViewUtils.dpToPx(25);
    private ConfirmButtonView buttonView;

    public ConfirmTipView(@NonNull Context context, String topicMsg) {
        super(context);
        contentView = new HintTextView(context,topicMsg);
        addView(contentView);
        buttonView = new ConfirmButtonView(context);
        buttonView.setButtonText("知道了", 0xFF5D6C89);

        buttonView.setBtnClickListener(new ButtonClickListener() {
            @Override
            public void onConfirm() {
                AppUiManager.getInstance().closeOverlay();
            }

            @Override
            public void onCancel() {
                AppUiManager.getInstance().closeOverlay();
            }
        });
        addView(buttonView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height  = MeasureSpec.getSize(heightMeasureSpec);

        // For example, a 360dp wide view gives a 310dp wide button and message, with the button
        // fixed at 50dp tall.
        int buttonWidth = width - 2 * padding;
        ViewUtils.measureExactly(buttonView, buttonWidth, ViewUtils.dpToPx(50));
        ViewUtils.measureExactWidth(contentView, buttonWidth);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.centerOn(contentView, this);
        // The button's top is the message's bottom, so the pair extends below the center rather
        // than being centered as a group.
        ViewUtils.alignHorizontally(buttonView, this, contentView.getBottom());
    }
}
