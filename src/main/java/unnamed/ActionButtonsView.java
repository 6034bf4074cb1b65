/*
 * Shows a row of action buttons or, for some statuses, a centered hint in their place. Layout puts
 * the like, comment and forward buttons centered in the first view width and the favorite, more
 * and report buttons one view width further right, so scrolling to x = 0 shows the first group.
 * applyStatus reads the status panel to choose between buttons and hint and to restyle the forward
 * button. reset returns the scroll to the origin, shows the buttons and then reapplies the status.
 */
package unnamed;

import cn.fenbedex.fensib.R;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionButtonsView extends FrameLayout {
    class ButtonView extends LinearLayout {
        private View icon;
        private TextView label;

        protected ButtonView() {
            super(null);
        }

        public void setLabel(String label) {
            this.label.setText(label);
        }

        public void setIconResource(int resource) {
            icon.setBackgroundResource(resource);
        }
    }

    class HintView extends LinearLayout {
        protected HintView() {
            super(null);
        }
    }


    private ButtonView commentButton;
    private ButtonView favoriteButton;
    private ButtonView forwardButton;
    private int buttonHeight;
    private int buttonWidth;
    private ButtonView likeButton;
    private ButtonView moreButton;
    private ButtonView reportButton;
    private FloatingPanel status;
    private HintView hintView;
    private int viewHeight;
    private int viewWidth;

    /**
     * The checks run in order and only the first match acts. An initial state restyles the forward
     * button without changing visibility. Honor or battle swaps the buttons for the hint. Waiting
     * shows the buttons with the waiting icon and label. A status matching none of them leaves the
     * view as it is.
     */
    protected void applyStatus() {
        if(this.status.isInitState()) {
            this.forwardButton.setIconResource(R.drawable.ic_action_flirt_init);
            this.forwardButton.setLabel("想被撩");
        }
        else if(this.status.isHonorOrBattle()) {
            this.showHint();
        }
        else if(this.status.isWaiting()) {
            this.showButtons();
            this.forwardButton.setIconResource(R.drawable.ic_action_flirt_waiting);
            this.forwardButton.setLabel("被撩中");
        }
    }

    /**
     * Scrolling and showing the buttons come first so applyStatus starts from the default screen;
     * for honor or battle it then hides the buttons again.
     */
    protected void reset() {
        this.scrollTo(0, 0);
        this.showButtons();
        this.applyStatus();
    }

    /**
     * Children of other types keep their visibility. The scroll back to the origin matters because
     * the hint is laid out around the center of the measured size, not in the second button group.
     */
    private void showHint() {
        for(int i = 0; i < this.getChildCount(); i++) {
            if(this.getChildAt(i) instanceof ButtonView) {
                this.getChildAt(i).setVisibility(View.GONE);
            }
            else if(this.getChildAt(i) instanceof HintView) {
                this.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }

        this.scrollTo(0, 0);
    }

    private void showButtons() {
        for(int i = 0; i < this.getChildCount(); i++) {
            if(this.getChildAt(i) instanceof ButtonView) {
                this.getChildAt(i).setVisibility(View.VISIBLE);
            }
            else if(this.getChildAt(i) instanceof HintView) {
                this.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The spec sizes become the view's own size whatever the spec mode. Each button is forced to
     * buttonWidth by buttonHeight and the hint to 220 by 100 dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        for(int i = 0; i < this.getChildCount(); i++) {
            if(this.getChildAt(i) instanceof ButtonView) {
                ViewUtils.measureExactly(this.getChildAt(i), this.buttonWidth, this.buttonHeight);
            }

            if(this.getChildAt(i) instanceof HintView) {
                ViewUtils.measureExactly(this.getChildAt(i), ViewUtils.dpToPxRounded(220), ViewUtils.dpToPxRounded(100));
            }
        }

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Three buttons, with two paddings on each side of every button, are centered in
        // viewWidth. With viewWidth 1080, buttonWidth 200 and padding 20, x starts at (1080 - 600
        // - 80) / 2 = 200, then 440 and 680. The next step adds 600 to give 1280, which is 200
        // plus one view width.
        int x = (this.viewWidth - this.buttonWidth * 3 - ViewUtils.getDefaultPadding() * 4) / 2;
        int y = (this.viewHeight - this.buttonHeight) / 2;
        ViewUtils.layoutAt(this.likeButton, x, y);
        x += this.buttonWidth + ViewUtils.getDefaultPadding() * 2;
        ViewUtils.layoutAt(this.commentButton, x, y);
        x += this.buttonWidth + ViewUtils.getDefaultPadding() * 2;
        ViewUtils.layoutAt(this.forwardButton, x, y);
        // the last three buttons sit one view width to the right of the first three
        x += this.viewWidth - this.buttonWidth * 3 - ViewUtils.getDefaultPadding() * 4 + this.buttonWidth;
        ViewUtils.layoutAt(this.favoriteButton, x, y);
        x += this.buttonWidth + ViewUtils.getDefaultPadding() * 2;
        ViewUtils.layoutAt(this.moreButton, x, y);
        x += this.buttonWidth + ViewUtils.getDefaultPadding() * 2;
        ViewUtils.layoutAt(this.reportButton, x, y);
        // The hint is centered in the measured size, while the buttons use the viewWidth and
        // viewHeight fields.
        x = (this.getMeasuredWidth() - this.hintView.getMeasuredWidth()) / 2;
        y = (this.getMeasuredHeight() - this.hintView.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(this.hintView, x, y);
    }

    protected ActionButtonsView() {
        super(null);
    }
}
