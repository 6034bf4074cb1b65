/*
 * Draws the centered recording hint: a square translucent panel with an icon, a volume meter and a
 * caption that change with the recording status. The constructor and setStatus both route status
 * 1, 2 or 3 to one of three show methods. Each show method sets the visibility of all four
 * icon-area views and the caption text, so only the matching set is visible. Any other status
 * value changes no views. setVolume feeds the inner VolumeBarsView, which redraws up to six
 * stacked bars.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
/*
关于语音录制的
 */
public class VoiceRecordHintView extends FrameLayout {

    //录音类型有 语音类型，  按下后滑动后取消录音类型  ,录制时间过短类型
    public static final int STATUS_SPEAKING = 1; //按下语音到滑动向上的过程
    public static final int STATUS_CANCEL = 2; //滑动上去取消录制
    public static final int STATUS_TIME_SHORT = 3; //时间过短，录制取消

    /**
     * The status is stored as given even when it matches no constant, so getStatus returns it
     * unchanged.
     */
    private int status;  //录制的录音类型

    //背景size
    private int containerSize = ViewUtils.dpToPxRounded(168);
    //上滑提示图标
    private View swipeIcon;
    //松开取消
    private View releaseIcon;
    //录音时间过短图标
    private View tooShortIcon;

    private VolumeBarsView volumeBars;  //说话时的音量波形view
    private View background; //背景view

    private TextView hintText; //关于提示文字

    /**
     * These are the fixed sizes of the caption box. onLayout centers the caption horizontally
     * using textWidth, and it uses textHeight when centering the icon-and-caption block.
     */
    private int textWidth = ViewUtils.dpToPxRounded(144); //提示文字的宽度
    private int textHeight = ViewUtils.dpToPxRounded(36); //提示文字的高度

    public VoiceRecordHintView (@NonNull Context context, int status) {
        super(context);

        this.status = status;

        background = new View(context);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(0x7f000000);
        bgDrawable.setCornerRadius(ViewUtils.dpToPxRounded(6));
        background.setBackground(bgDrawable);
        addView(background);

        swipeIcon = new View(context);
        swipeIcon.setBackgroundResource(R.drawable.ui_wand_voice_swipe);
        addView(swipeIcon);

        volumeBars = new VolumeBarsView(context);
        addView(volumeBars);

        releaseIcon = new View(context);
        releaseIcon.setBackgroundResource(R.drawable.ui_wand_voice_release);
        addView(releaseIcon);

        tooShortIcon = new View(context);
        tooShortIcon.setBackgroundResource(R.drawable.ui_wand_voice_warning);
        addView (tooShortIcon);

        hintText = new TextView(context);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextColor(0xffffffff);
        hintText.setTextSize(14);
        // This background is replaced by whichever show method runs next: null for the speaking
        // and too-short states, a rounded fill for cancel.
        hintText.setBackgroundColor(0xff903331);
        addView(hintText);

       if (status == STATUS_SPEAKING) {
           showSlideUpHint();
       } else if (status == STATUS_CANCEL) {
           showReleaseHint();
       } else if (status == STATUS_TIME_SHORT) {
           showTooShortHint();
       }
    }

    public void showSlideUpHint () {
        swipeIcon.setVisibility(VISIBLE);
        volumeBars.setVisibility(VISIBLE);
        releaseIcon.setVisibility(GONE);
        tooShortIcon.setVisibility(GONE);
        hintText.setText("手指上滑，取消发送");
        // Clearing the background removes the rounded fill left by showReleaseHint when switching
        // back from the cancel state.
        hintText.setBackground(null);
    }

    public void showReleaseHint () {
        swipeIcon.setVisibility(GONE);
        volumeBars.setVisibility(GONE);
        releaseIcon.setVisibility(VISIBLE);
        tooShortIcon.setVisibility(GONE);
        hintText.setText("松开手指，取消发送");

        // A new rounded drawable is made on each call, with the same 6dp radius as the panel.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(0xff903331);
        bgDrawable.setCornerRadius(ViewUtils.dpToPxRounded(6));
        hintText.setBackground(bgDrawable);
    }

    public void showTooShortHint () {
        swipeIcon.setVisibility(GONE);
        volumeBars.setVisibility(GONE);
        releaseIcon.setVisibility(GONE);
        tooShortIcon.setVisibility(VISIBLE);
        hintText.setText("录音时间太短");
        hintText.setBackground(null);
    }

    /**
     * Uses the same routing as the constructor, so one hint view can move between states without
     * being rebuilt.
     */
    public void setStatus (int status){
       this.status = status;
       if (this.status == STATUS_SPEAKING) {
           showSlideUpHint();
       } else if (this.status == STATUS_CANCEL) {
           showReleaseHint();
       } else if (this.status == STATUS_TIME_SHORT) {
           showTooShortHint();
       }
    }

    public int getStatus () {
        return status;
    }

    //语音波形 的 size样式改变
    public void setVolume (int volume) {
        // VolumeBarsView.setLevel clamps the value to the range 1 to 6.
        volumeBars.setLevel(volume);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Children get fixed dp sizes whatever the parent's spec. The view itself takes the full
        // given size, and onLayout centers the panel within it.
        ViewUtils.setSquareSize(background, containerSize); //背景宽高相等

        ViewUtils.setSquareSize(swipeIcon, ViewUtils.dpToPxRounded(100));

        //波形view的 宽高
        ViewUtils.measureExactly(volumeBars, ViewUtils.dpToPxRounded(36), ViewUtils.dpToPxRounded(100));

        ViewUtils.setSquareSize(releaseIcon, ViewUtils.dpToPxRounded(100));
        ViewUtils.setSquareSize(tooShortIcon,ViewUtils.dpToPxRounded(100));
        ViewUtils.measureExactly(hintText, textWidth, textHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // For example, where 168dp is 336px, a 1080 by 1920 view puts the panel's top-left corner
        // at (372, 792).
        int backgroundLeft = (getMeasuredWidth() - containerSize) / 2;
        int backgroundTop = (getMeasuredHeight() - containerSize) / 2;

        ViewUtils.layoutAt(background, backgroundLeft, backgroundTop);

        int iconLeft = backgroundLeft;
        // The icon and caption are centered as one block. With a 100dp icon and a 36dp caption in
        // a 168dp panel, the icon sits 16dp below the panel top.
        int iconTop = backgroundTop + ((containerSize - swipeIcon.getMeasuredHeight() - textHeight) / 2);

        ViewUtils.layoutAt(swipeIcon, iconLeft, iconTop);
        // In the speaking state, the swipe icon sits at the panel's left edge and the 36dp meter
        // follows right after it, so the pair spans 136dp of the 168dp panel.
        int volumeLeft = backgroundLeft + swipeIcon.getMeasuredWidth();
        int volumeTop = iconTop;

        ViewUtils.layoutAt(volumeBars, volumeLeft, volumeTop);

        // The release and too-short icons are centered using the swipe icon's width, which equals
        // theirs at 100dp.
        int releaseIconLeft = backgroundLeft + (containerSize - swipeIcon.getMeasuredWidth()) / 2;
        ViewUtils.layoutAt(releaseIcon, releaseIconLeft, iconTop);
        ViewUtils.layoutAt(tooShortIcon, releaseIconLeft, iconTop);

        int hintTextLeft = backgroundLeft + (containerSize - textWidth)/2;
        // The caption sits right under the 100dp icon row and ends 16dp above the panel bottom (16
        // + 100 + 36 = 152 of 168).
        int hintTextTop = iconTop + ViewUtils.dpToPxRounded(100);

        ViewUtils.layoutAt(hintText, hintTextLeft, hintTextTop);
    }

    /*
    波形view
     */
    class VolumeBarsView extends View {

        private Paint paint ;
        private Path wavePath; //波形的路径，每一级都累加在这一个path上
        private int level = 1; //音频级别，默认是1，最高6.

        public VolumeBarsView(Context context) {
            super(context);
            setWillNotDraw(false);
            wavePath = new Path();

            paint = new Paint();
            paint.setColor(0xffffffff);
            paint.setAntiAlias(true);
        }

        //音频绘制波形level可以改变
        public void setLevel (int level){
            // Zero or negative becomes 1 and anything above 6 becomes 6; for example, 9 draws six
            // bars.
            if (level <= 0) {
               level = 1;
            }

            this.level = level > 6 ? 6:level;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // The path is reset once per draw. Each bar is appended and then the whole path is
            // drawn again, so the lower bars are repainted on every pass through the loop.
            wavePath.reset();

            int bottom = getMeasuredHeight();

            for (int i= 1; i <= level; i++) {
                wavePath.moveTo(0, bottom);

                // Each bar is an 8dp-tall shape starting at x = 0. Its top edge ends at 16dp plus
                // 3.5dp for each level above 1, and its bottom edge ends at 14dp plus the same
                // amount, which gives a slanted right side. Bar 6 spans 33.5dp on top, within the
                // 36dp width.
                wavePath.lineTo(0, bottom - ViewUtils.dpToPxRounded(8));
                //每一级的上边，级别越高越长
                wavePath.lineTo(ViewUtils.dpToPxRounded(16) + ViewUtils.dpToPx(3.5f) * (i - 1), bottom - ViewUtils.dpToPxRounded(8));

                //斜边回到底部
                wavePath.lineTo(ViewUtils.dpToPxRounded(14) + ViewUtils.dpToPx(3.5f) * (i - 1), bottom);

                //底边回到起点
                wavePath.lineTo(0, bottom);

                // After each bar, bottom moves up 14dp (an 8dp bar plus a 6dp gap), so six bars
                // reach 6*8 + 5*6 = 78dp of the 100dp height.
                canvas.drawPath(wavePath, paint);

                //下一级向上偏移 8dp 高度加 6dp 间距
                bottom -= ViewUtils.dpToPxRounded(8) + ViewUtils.dpToPxRounded(6);
            }
        }
    }
}
