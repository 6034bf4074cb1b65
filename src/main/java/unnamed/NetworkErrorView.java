/*
 * Draws a full-page network error state: an image, a message and a retry button stacked and
 * centred in the view. onMeasure fixes the image and button sizes and lets the text take its
 * natural size, then onLayout places the three from a top offset that centres the stack
 * vertically.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
public class NetworkErrorView extends FrameLayout {
    private final int buttonHeight;
    private final int margin;
    private final int buttonWidth;
    private ImageView imageView;
    private TextView messageText;
    private TextView retryButton;
    private final int imageSize;

    public NetworkErrorView(@NonNull Context context) {
        super(context);
        setBackgroundColor(ViewUtils.getColorCompat(R.color.page_background_line));
        // Being clickable, the view takes touches so they don't reach what lies beneath it.
        setClickable(true);

        margin = ViewUtils.dpToPx(16);
        buttonWidth = ViewUtils.dpToPx(120);
        buttonHeight = ViewUtils.dpToPx(40);
        imageSize = ViewUtils.dpToPx(120);

        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.network_error_image);
        addView(imageView);


        messageText = new TextView(context);
        messageText.setText("网络不给力呀");
        messageText.setTextSize(14);
        messageText.setTextColor(0xFFA9A9A9);
        addView(messageText);

        retryButton = new TextView(context);
        retryButton.setText("重新加载");
        retryButton.setGravity(Gravity.CENTER);
        retryButton.setBackgroundResource(R.drawable.rect_stroke_primary);
        retryButton.setTextSize(14);
        retryButton.setTextColor(0xFF3C424D);
        addView(retryButton);
    }

    public void setOnRetry(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(realWidth, realHeight);
        ViewUtils.measureExactly(imageView, imageSize, imageSize);
        // A spec of 0 is UNSPECIFIED with size 0, so the text measures to its natural size.
        messageText.measure(0, 0);
        ViewUtils.measureExactly(retryButton, buttonWidth, buttonHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 图片
        // 消息
        // 按钮
        int totalHeight = imageView.getMeasuredHeight() + margin + messageText.getMeasuredHeight() + retryButton.getMeasuredHeight();
        // margin is counted once, between message and button; image and message touch. Example:
        // height 1000, image 360, text 40, margin 48, button 120 give total 568 and top 216,
        // message at 576, button at 664.
        int offSetX = (getMeasuredHeight() - totalHeight) / 2;
        ViewUtils.layoutAt(imageView, getCenteredLeft(imageView), offSetX);

        int yOffSet = offSetX + imageView.getMeasuredHeight();
        ViewUtils.layoutAt(messageText, getCenteredLeft(messageText), yOffSet);

        yOffSet = yOffSet + margin + messageText.getMeasuredHeight();
        ViewUtils.layoutAt(retryButton, getCenteredLeft(retryButton), yOffSet);
    }

    /**
     * Left edge that centres view horizontally, e.g. width 720 and view 360 give 180.
     */
    public int getCenteredLeft(View view) {
        return (getMeasuredWidth() - view.getMeasuredWidth()) / 2;
    }
}
