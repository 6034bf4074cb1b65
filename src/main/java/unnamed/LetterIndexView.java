/*
 * A vertical index strip that draws 28 labels ("↑", A to Z, "#") in equal slices of its height and
 * maps a touch's height to one of them. While a finger moves, each change of slice notifies the
 * listener and updates an optional TextView label. Lifting or cancelling clears the highlight and
 * hides that label. onDraw and dispatchTouchEvent share currentIndex, which decides the
 * highlighted label.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LetterIndexView extends View {
    /**
     * Public and static; its length, 28, is the slice count used both for drawing and for mapping
     * touches.
     */
    public static String[] letters = {"↑", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z","#"};

    // 触摸事件
    private OnTouchingLetterChangedListener listener;

    // 触摸索引
    private int currentIndex = -1;

    // 字母画笔
    private Paint textPaint = new Paint();

    // 选中背景画笔
    private Paint circlePaint = new Paint();

    /**
     * Optional; the touch handler checks it for null before showing or hiding the touched label.
     */
    private TextView label;


    public LetterIndexView(Context context) {
        super(context);
    }

    public void setTextView(TextView label) {
        this.label = label;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Integer division: a 560 px strip gives 20 px slices, and any leftover pixels stay empty
        // at the bottom.
        int singleHeight = viewHeight / letters.length;// 获取每一个字母的高度

        for (int i = 0; i < letters.length; i++) {
            // 绘制字母
            textPaint.setColor(Color.parseColor("#999999"));
            // The paint settings are set again for every label because the loop resets textPaint
            // at its end.
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(dipToPx(10));
            // 获取字母的x坐标和y坐标
            float centerX =viewWidth / 2 - textPaint.measureText(letters[i]) / 2;
            // Label i sits on the bottom of its slice: with 20 px slices, i = 0 has baseline 20
            // and i = 27 has baseline 560.
            float centerY = singleHeight * i + singleHeight;
            // 是否是点击
            if (i == currentIndex) {
                textPaint.setColor(Color.parseColor("#ffffff"));
                textPaint.setFakeBoldText(true);

                circlePaint.setAntiAlias(true);
                circlePaint.setColor(Color.parseColor("#d8d8d8"));
                // The selected label also gets a circle and a copy drawn left of the view at x =
                // -32 dp, with a radius of half the view width. The white, fake-bold paint also
                // applies to the regular copy drawn after this block.
                canvas.drawCircle(-ViewUtils.dpToPx(32), centerY - textPaint.measureText(letters[i]) / 2, viewWidth / 2, circlePaint);
                canvas.drawText(letters[i], -ViewUtils.dpToPx(32) - textPaint.measureText(letters[i]) / 2, centerY, textPaint);
            }

            //开始绘制字母
            canvas.drawText(letters[i], centerX, centerY, textPaint);
            // Clears the highlight settings so the next label starts from defaults.
            textPaint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = currentIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Maps the touch y to a slice: y = 100 on a 560 px strip gives 100 / 560 × 28 = 5, which
        // is "E".
        final int index = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Only ACTION_UP and ACTION_CANCEL clear the selection and hide the label. Every other action,
                // including down and move, is handled below.
                currentIndex = -1;
                invalidate();
                if (label != null) {
                    label.setVisibility(INVISIBLE);
                }
                break;
            default:
                // Fires only when the slice changes and lies in 0 to 27; a touch below the strip
                // gives an index of 28 or more and is ignored.
                if (oldChoose != index && index >= 0 && index < letters.length) {
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters[index]);
                    }
                    if (label != null) {
                        label.setText(letters[index]);
                        label.setVisibility(View.VISIBLE);
                    }
                    currentIndex = index;
                    invalidate();
                }
                break;
        }
        // Always true, so the strip consumes every touch event itself.
        return true;
    }

    // 设置监听器方法
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    // 设置接口
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * 将dp转化为像素
     */
    private int dipToPx(int dips) {
        // Converts dp using the display density; at density 3, 10 dp is 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }
}
