/*
 * Shows one audio clip as a pill or card row with a play/pause button, a scrolling waveform and a
 * time label, all driven by the shared AudioMedia player. Tapping the row starts or stops the
 * clip. The listener is registered only while the view is attached, and it updates the icon, the
 * elapsed-time text and the stored position as the player reports progress. setModel and
 * setWaveform feed in the clip and its samples. On each draw, PlayWaveView reads the outer
 * totalLength, position, maxVolume and style fields to slide the bars under the playhead. The
 * style chosen in the constructor fixes the background, sizes, colours and icons.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.framework.media.MediaControl;
import unnamed.StringUtils;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class AudioPlayView extends MediaItemLayout implements MediaControl
{
    private TextView timeText; // 长度
    private ImageView playButton;// 播放按钮
    private AudioMedia player; // 播放工具
    private AudioMedia.AudioMediaInfo model; // 用于播放的音频

    /**
     * Clip length in milliseconds, replaced by setModel or setWaveform; both the time label and
     * the wave scroll are computed from it.
     */
    private long totalLength = 60 * 1000; // 一分钟长
    /**
     * Playback position in milliseconds, set from progress callbacks and read by
     * PlayWaveView.onDraw to shift the bars.
     */
    private long position = 0;

    /**
     * Divisor for bar heights in PlayWaveView; setWaveform resets it for each waveform.
     */
    private float maxVolume = 10;

    private final int height = ViewUtils.dpToPxRounded(42);
    private PlayWaveView waveView; // 波形
    private Drawable iconDrawable; // 圆圈图片

    /**
     * 0 gives the gradient pill look and 1 the card look; any other value matches neither branch,
     * so no background, children or icons are set.
     */
    private int style  = 0;

    /**
     * Player callbacks, added in onAttachedToWindow and removed in onDetachedFromWindow, so a
     * detached row receives no updates.
     */
    private AudioMedia.PlaybackListener listener = new AudioMedia.PlaybackListener()
    {
        @Override
        public void onCompletion(MediaPlayer player)
        {
            // Completion and stop both return to the idle look: play icon, wave at the start, and
            // the label back to the total length that onProgress had replaced with elapsed time.
            showPlay();
            setPosition(0);
            setTotalLength(AudioPlayView.this.totalLength);
        }

        @Override
        public void onBuffering(MediaPlayer player, int percent, int position)
        {
        }

        @Override
        public void onPrepared(MediaPlayer player)
        {

        }

        @Override
        public void onProgress(MediaPlayer player, int position, int duration)
        {
            // The ms position divided by 1000 gives whole seconds; for 75000 ms that is 75, so
            // seconds 15, minutes 1 and label 01'15"; under a minute only the seconds show, such
            // as 09".
            long milliseconds = position / 1000;
            long seconds = milliseconds % 60;
            long minutes = milliseconds / 60;
            if(minutes > 0) {
                timeText.setText(String.format("%02d'", minutes) + String.format("%02d\"", seconds));
            }
            else {
                timeText.setText(String.format("%02d\"", seconds));
            }
            // Only a playing player moves the wave; a tick while paused or stopped just restores
            // the play icon.
            if(AudioPlayView.this.player.isPlaying()) {
                showPause();
                setPosition(position);
            }
            else {
                showPlay();
            }
        }

        @Override
        public void onStopped(MediaPlayer player)
        {
            showPlay();
            setPosition(0);
            setTotalLength( AudioPlayView.this.totalLength);
        }

        @Override
        public AudioMedia.AudioMediaInfo getMediaInfo()
        {
            // Reports this view's current clip to the player.
            return model;
        }
    };


    public AudioPlayView(Context context)
    {
        // Uses style 0.
        this(context, 0);
    }

    public AudioPlayView(Context context, int _style)
    {
        super(context);

        style = _style;

        // Children are created first; the style branch below decides their sizes and adds them.
        waveView = new PlayWaveView(context);

        timeText = new TextView(context);
        timeText.setText("00\"");

        iconDrawable = context.getResources().getDrawable(R.drawable.wave_circle);

        // The shared player instance used by every row of this kind.
        player = AudioMedia.getInstance();

        playButton = new ImageView(context);
        playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The whole row takes the click, not only the button. The button's tag carries the state:
        // "play" means idle, so a click starts the clip, and any other tag stops it.
        setOnClickListener(new ViewClickListener()
        {
            @Override
            public void onClicked(View v)
            {
                // With no clip or an empty URL, the click does nothing.
                if(model == null || StringUtils.isEmpty(model.getUrl())) return;
                if("play".equals(playButton.getTag())) {
                    player.play(model, new ExceptionCallback()
                    {
                        @Override
                        public void onResult(Exception e)
                        {
                            // The icon switches only once the player reports back: an error keeps
                            // the play icon and success shows pause.
                            if(e != null) showPlay();
                            else showPause();
                        }
                    });
                }
                else {
                    // The icon resets right away rather than waiting for onStopped.
                    player.stop();
                    showPlay();
                }
            }
        });

        // Style 0 uses a blue gradient pill, a 26dp button and white 16sp time. The children go in
        // the order button, wave, time, and the wave has width 0 and weight 1 so it fills the
        // space the other two leave.
        if(style == 0)
        {
            GradientDrawable gradientDrawable = new GradientDrawable();

            gradientDrawable.setColors(new int[]{0xff3cd4ff, 0xff2b8aff});
            gradientDrawable.setCornerRadius(ViewUtils.dpToPxRounded(21));
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            setBackground(gradientDrawable);

            timeText.setTextSize(16);
            timeText.setTextColor(0xffffffff);

            addView( playButton, createParams(ViewUtils.dpToPxRounded(26), ViewUtils.dpToPxRounded(26), ViewUtils.dpToPxRounded(8), 0, 0));
            addView(waveView, createParams(0, LayoutParams.MATCH_PARENT, ViewUtils.dpToPxRounded(12), 0 , 1));
            addView(timeText, createParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ViewUtils.dpToPxRounded(12), ViewUtils.dpToPxRounded(16) , 0));
        }
        else if(1 == style)
        {
            // Style 1 uses a card background, 4dp padding, a 16dp button and grey 12sp time, with
            // the same child order and weighting.
            setBackgroundResource(R.drawable.overlay_card_message);

            timeText.setTextSize(12);
            timeText.setTextColor(0xff808080);

            setPadding(ViewUtils.dpToPxRounded(4), ViewUtils.dpToPxRounded(4), ViewUtils.dpToPxRounded(4), ViewUtils.dpToPxRounded(4));

            addView( playButton, createParams(ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(5), 0, 0));
            addView(waveView, createParams(0, LayoutParams.MATCH_PARENT, ViewUtils.dpToPxRounded(8), 0 , 1));
            addView(timeText, createParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ViewUtils.dpToPxRounded(8), ViewUtils.dpToPxRounded(5) , 0));
        }

        // Starts idle, with the play icon and the "play" tag the click handler reads.
        showPlay();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        player.addListener(listener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The listener is removed first; the shared player is released only while it holds this
        // row's clip. AudioSeekView only removes its listener.
        player.removeListener(listener);
        if(model != null && player.getCurrent() == model) player.release();

        super.onDetachedFromWindow();
    }

    /**
     * The icon depends on the style; the tag is what the click handler checks, so it is set
     * whatever the style.
     */
    private void showPlay()
    {
        if(style == 0)
        {
            playButton.setImageResource(R.drawable.wave_play);
        }
        else if(1 == style)
        {
            playButton.setImageResource(R.drawable.forward_play);
        }
        playButton.setTag("play");
    }

    private void showPause()
    {
        if(style == 0)
        {
            playButton.setImageResource(R.drawable.wave_pause);
        }
        else if(1 == style)
        {
            playButton.setImageResource(R.drawable.forward_pause);
        }
        // The "pause" tag makes the next click stop playback.
        playButton.setTag("pause");
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Enables or greys the children only; super.setEnabled is not called.
        playButton.setEnabled(enabled);
        waveView.setEnabled(enabled);

        if(enabled)
        {
            if(style == 0)
            {
                timeText.setTextColor(0xffffffff);
            }
            else if(1 == style)
            {
                timeText.setTextColor(0xff808080);
            }
        }
        else
        {
            // Disabled text is the same grey for both styles.
            timeText.setTextColor(0xffa9a9a9);
        }

    }

    public void setPlayable(boolean playable)
    {
        // Changes only the button's clickable flag; the click listener is set on the row itself.
        playButton.setClickable(playable);
    }

    @Override
    public void setModel(AudioMedia.AudioMediaInfo model)
    {
        // The model must be non-null, since its duration is read below. A new clip resets the icon
        // and position and shows its full length.
        this.model = model;

        showPlay();
        setPosition(0);
        setTotalLength(this.model.getDuration());
    }

    @Override
    public void setTotalLength(long length)
    {
        totalLength = length;
        // Formats the same way as onProgress: 45000 ms shows 45" and 125000 ms shows 02'05".
        long milliseconds = totalLength / 1000;
        long seconds = milliseconds % 60;
        long minutes = milliseconds / 60;
        if(minutes > 0) {
            timeText.setText(String.format("%02d'", minutes) + String.format("%02d\"", seconds));
        }
        else {
            timeText.setText(String.format("%02d\"", seconds));
        }
    }

    @Override
    public void setWaveform(JSONArray waveform)
    {

        List<PlayWaveView.SamplePoint> samples = new ArrayList<>();
        maxVolume = 10;

        if(waveform != null && waveform.length() > 0)
        {
            // A length that is missing or over one minute is replaced by the largest sample
            // offset, so offsets map into 0..1; offsets 0, 400 and 3200 give 3200.
            if(totalLength <= 0 || totalLength > 60 * 1000)
            {
                totalLength = 0;
                for(int i = 0; i < waveform.length(); i++)
                {
                    JSONArray array = waveform.optJSONArray(i);

                    // Each entry is either an [offset, volume] array or an object with offset and
                    // volume keys; a missing value reads as 0 through optInt.
                    int offset = array != null ? array.optInt(0) : waveform.optJSONObject(i).optInt("offset");

                    totalLength = Math.max(offset, totalLength);
                }
            }

            for(int i = 0; i < waveform.length(); i++)
            {
                JSONArray array = waveform.optJSONArray(i);

                int offset = 0;
                int volume = 0;

                if(array != null)
                {
                    offset = array.optInt(0);
                    volume = array.optInt(1);
                }
                else
                {
                    JSONObject jsonObject = waveform.optJSONObject(i);

                    offset = jsonObject.optInt("offset");
                    volume = jsonObject.optInt("volume");
                }

                // SamplePoint is an inner class of PlayWaveView, so it is created through the
                // waveView instance.
                PlayWaveView.SamplePoint point = waveView.new SamplePoint();

                // Position is a fraction of the clip: offset 1600 of 3200 gives 0.5.
                point.position = 1.0 * offset / totalLength;
                point.volume = volume;

                // maxVolume starts at 10 for each waveform and grows to its loudest sample, so
                // bar heights are relative to that sample.
                if(point.volume > maxVolume)
                {
                    maxVolume = point.volume;
                }

                samples.add(point);
            }
        }

        // A null or empty waveform still clears the wave's points.
        waveView.setPoints(samples);
    }

    public void setPosition(long position)
    {
        this.position = position;
        // Only the wave depends on position, so only it is redrawn; postInvalidate can be called
        // off the UI thread.
        waveView.postInvalidate();
    }

    /**
     * Every child is vertically centred; the weight is set only when positive, so 0 leaves the
     * default.
     */
    public LinearLayout.LayoutParams createParams( int width, int height, int leftMargin, int rightMargin, int weight )
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        if(weight > 0) layoutParams.weight = weight;
        return layoutParams;
    }

    @Override
    public void play()
    {

    }

    @Override
    public void stop()
    {
        // Any exception from stopping the player is swallowed.
        try
        {
            player.stop();
        }
        catch (Exception e)
        {
        }
    }

    // 播放波形
    class PlayWaveView extends View
    {
        private int barWidth = ViewUtils.dpToPx(0.5f);
        private int barGap = ViewUtils.dpToPx(0.5f);
        private int barCount = 0;
        /**
         * A copy of the samples from setWaveform in their given order; onDraw maps bars onto this
         * list by index, not by each point's position.
         */
        private List<SamplePoint> points;
        private Paint paint;

        public PlayWaveView(Context context)
        {
            super(context);

            points = new ArrayList<>();
            paint = new Paint();

            // For styles 0 and 1, onDraw replaces this colour for each bar.
            paint.setColor(0xff117bfd);
            paint.setStyle(Paint.Style.FILL);
        }

        public void setPoints(List<SamplePoint> _points)
        {
            // Clears before the empty check, so null or an empty list leaves no points.
            points.clear();

            if(_points == null || _points.size() <= 0) return;

            points.addAll(_points);

            postInvalidate();
        }

        @Override
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);

            if(enabled)
            {
                paint.setColor(0xff117bfd);
            }
            else
            {
                paint.setColor(0xffa9a9a9);
            }

            postInvalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            barCount = getMeasuredWidth() / (barWidth + barGap);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            if(points == null || points.isEmpty()) return;

            // Each bar is gap wide (4dp for style 0, 2dp for style 1), and bar starts are two gaps
            // apart.
            int gap = ViewUtils.dpToPxRounded(4);

            if(style == 0)
            {
                gap = ViewUtils.dpToPxRounded(4);
            }
            else if(1 == style)
            {
                gap = ViewUtils.dpToPxRounded(2);
            }

            int width = gap * 2; // 波的宽度

            // 算起始位置
            long totalLength = AudioPlayView.this.totalLength;
            int measuredWidth = getMeasuredWidth();

            // 多补几个
            int morePoints = 6;

            // How far the first bar travels over the whole clip: the strip of totalLength/200
            // bars, one per 200 ms, less six steps. With a 16 px step and totalLength 10000, that
            // is 16*50 - 96 = 704.
            int currentPosition = (int) (width * (totalLength / 200) - width * morePoints);

            int step = width;
            // The x of bar 0, moving right as position grows; in that example it is 96 px at the
            // start, 448 at 5000 ms and 800 at the end. Later bars are laid out leftwards from
            // here.
            float offsetX = currentPosition * 1.0f / totalLength * position + width * morePoints;

            // A clip under 200 ms gives 0 bars, and nothing is drawn.
            int bars = (int) (totalLength / 200);

            // 做个渐隐显示区域
            int fadeOutWidth = ViewUtils.dpToPxRounded(24);

            // 画从位置开始 - 结束
            for(int i = 0; i < bars; i ++)
            {
                // Only bars whose left edge lies strictly inside the view are drawn, but the loop
                // still steps through every bar so the spacing holds.
                if(offsetX > 0 && offsetX < getMeasuredWidth())
                {
                    // 算透明度
                    float alpha = offsetX < fadeOutWidth ? (offsetX / fadeOutWidth) : (offsetX > getMeasuredWidth() - fadeOutWidth ? (getMeasuredWidth() - offsetX) / fadeOutWidth : 1);
                    // Alpha ramps from 0 to 1 across 24dp at each edge: with a 72 px fade width, a
                    // bar at x 36 gets 0.5.
                    alpha = Math.max(Math.min(alpha, 1), 0);

                    if(style == 0)
                    {
                        // Per-bar colour with that alpha: white for style 0 and blue for style 1.
                        paint.setColor(Color.argb((int) (alpha * 255), 255, 255, 255));
                    }
                    else if(1 == style)
                    {
                        paint.setColor(Color.argb((int) (alpha * 255), 17, 123, 251));
                    }

                    // An index into points, not a playback position: bar i reads sample
                    // size*(i+6)/bars, clamped to the last one; 100 points, 50 bars and i 10 give
                    // 32.
                    int position = Math.min(points.size() * (i + morePoints) / bars, points.size() - 1);
                    int volume;
                    // The room for bar heights is the view height less 16dp, or less 10dp for
                    // style 1.
                    int measureHeight = getMeasuredHeight() - ViewUtils.dpToPxRounded(16);

                    if(1 == style)
                    {
                        measureHeight = getMeasuredHeight() - ViewUtils.dpToPxRounded(10);
                    }

                    // Volume as a share of maxVolume, scaled to that room; a sample at maxVolume
                    // fills it.
                    volume = (int) (points.get(position).volume * 1.0f / maxVolume * measureHeight);

                    // The bar is gap wide and vertically centred, and it extends gap/2 beyond the
                    // volume height at top and bottom, so a zero volume still draws a round dot.
                    RectF aRect = new RectF(offsetX, (getMeasuredHeight() - volume) / 2 - gap / 2,
                            offsetX + gap, getMeasuredHeight() - (getMeasuredHeight() - volume) / 2 + gap / 2);
                    canvas.drawRoundRect(aRect, gap / 2, gap / 2, paint);
                }

                // Each next bar sits one step further left.
                offsetX -= step;
            }
        }

        class SamplePoint
        {
            double position;
            int volume;

            @Override
            public boolean equals(Object o)
            {
                // Equality is by exact position alone, and o is assumed to be a SamplePoint.
                return ((SamplePoint) o).position == position;
            }
        }

    }

}
