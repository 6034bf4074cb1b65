/*
 * Shows one audio clip as a row with a play/pause button, a waveform column chart with a position
 * marker, and an mm:ss time label, all driven by the shared AudioMedia player. Only the button
 * takes clicks, and it starts or stops the clip. The listener, registered while the view is
 * attached, keeps the icon, label and marker in step with playback. Samples arrive either all at
 * once from setWaveform or one at a time through setProgress. SeekWaveView averages them into
 * columns across the width and reads the outer totalLength and position on each draw.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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

public class AudioSeekView extends MediaItemLayout implements MediaControl
{
    private TextView timeText;
    private ImageView playButton;
    private AudioMedia player;
    private AudioMedia.AudioMediaInfo model;

    /**
     * Clip length in ms; marker and sample positions are divided by it.
     */
    private long totalLength = 60 * 1000; // 一分钟长
    /**
     * Playback position in ms, which sets the marker's x in SeekWaveView.
     */
    private long position = 0;

    /**
     * Fixed height of the wave view.
     */
    private final int size = ViewUtils.dpToPxRounded(44);
    private SeekWaveView waveView;
    private Drawable iconDrawable;

    /**
     * Player callbacks, live only between attach and detach.
     */
    private AudioMedia.PlaybackListener listener = new AudioMedia.PlaybackListener()
    {
        @Override
        public void onCompletion(MediaPlayer player)
        {
            // Stop and completion return to the play icon, the marker at the start and the label
            // showing the total length.
            showPlay();
            setPosition(0);
            setTotalLength(AudioSeekView.this.totalLength);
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
            // The ms position divided by 1000 gives whole seconds; 75000 ms shows 01:15.
            long milliseconds = position / 1000;
            long seconds = milliseconds % 60;
            long minutes = milliseconds / 60;
            timeText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            // Only a playing player moves the marker; otherwise the icon goes back to play.
            if(AudioSeekView.this.player.isPlaying()) {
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
            setTotalLength(AudioSeekView.this.totalLength);
        }

        @Override
        public AudioMedia.AudioMediaInfo getMediaInfo()
        {
            return model;
        }
    };


    public AudioSeekView(Context context)
    {
        super(context);

        // resetBackground at the end of the constructor sets this same colour again.
        setBackgroundColor(0xfff7fcff);

        setPadding(ViewUtils.dpToPxRounded(11), 0, ViewUtils.dpToPxRounded(11), 0);

        playButton = new ImageView(context);
        playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Children go in the order button, wave, time; the wave has width 0 and weight 1 so it
        // fills the space between.
        addView(playButton, createParams(ViewUtils.dpToPxRounded(26),ViewUtils.dpToPxRounded(26), 0, 0));

        waveView = new SeekWaveView(context);
        addView(waveView, createParams(0, size, ViewUtils.dpToPxRounded(12), 1));

        timeText = new TextView(context);
        timeText.setTextColor(0xff424242);
        timeText.setTextSize(12);
        timeText.setText("00:00");
        addView(timeText, createParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ViewUtils.dpToPxRounded(12), 0));
        // The initial "play" tag lets the first click start playback.
        showPlay();

        iconDrawable = context.getResources().getDrawable(R.drawable.wave_circle);

        player = AudioMedia.getInstance();

        // Only the button is clickable. Tag "play" means idle, so a click starts the clip; any
        // other tag stops it.
        playButton.setOnClickListener(new ViewClickListener()
        {
            @Override
            public void onClicked(View v)
            {
                // Without a clip or URL the click is ignored.
                if(model == null || StringUtils.isEmpty(model.getUrl())) return;
                if("play".equals(playButton.getTag())) {
                    player.play(model, new ExceptionCallback()
                    {
                        @Override
                        public void onResult(Exception e)
                        {
                            // The icon follows the player's result: an error keeps play and
                            // success shows pause.
                            if(e != null) showPlay();
                            else showPause();
                        }
                    });
                }
                else {
                    // The icon resets right away without waiting for onStopped.
                    player.stop();
                    showPlay();
                }
            }
        });

        resetBackground();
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
        player.removeListener(listener);

        super.onDetachedFromWindow();
    }

    public void resetBackground()
    {
        // The same colour the constructor sets.
        setBackgroundColor(0xFFF7FCFF);
    }

    private void showPlay()
    {
        playButton.setImageResource(R.drawable.wave_play2);
        playButton.setTag("play");
    }

    private void showPause()
    {
        playButton.setImageResource(R.drawable.wave_pause2);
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
            timeText.setTextColor(0xff424242);
        }
        else
        {
            timeText.setTextColor(0xffa9a9a9);
        }

    }

    public void setPlayable(boolean playable)
    {
        // Changes only the button's clickable flag; the button is what carries the click listener
        // here.
        playButton.setClickable(playable);
    }

    @Override
    public void setModel(AudioMedia.AudioMediaInfo model)
    {
        // The model must be non-null; a new clip resets the icon and position and shows its
        // duration.
        this.model = model;

        showPlay();
        setPosition(0);
        setTotalLength(this.model.getDuration());
    }

    @Override
    public void setTotalLength(long length)
    {
        totalLength = length;
        // The label is mm:ss, so 125000 ms shows 02:05.
        long milliseconds = totalLength / 1000;
        long seconds = milliseconds % 60;
        long minutes = milliseconds / 60;
        timeText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }

    public void setProgress(long position, int dB)
    {
        // Adds a live sample at position/totalLength, so 3000 ms of 60000 lands at 0.05, then
        // updates the elapsed label and moves the marker.
        waveView.addSample(1.0 * position / totalLength, dB);
        long milliseconds = position / 1000;
        long seconds = milliseconds % 60;
        long minutes = milliseconds / 60;
        timeText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
        setPosition(position);
    }

    @Override
    public void setWaveform(JSONArray waveform)
    {

        List<SeekWaveView.SamplePoint> samples = new ArrayList<>();

        if(waveform != null && waveform.length() > 0)
        {

            // A length that is missing or over one minute is replaced by the largest offset, so
            // positions fall in 0..1; offsets 0, 400 and 3200 give 3200.
            if(totalLength <= 0 || totalLength > 60 * 1000)
            {
                totalLength = 0;
                for(int i = 0; i < waveform.length(); i++)
                {
                    JSONArray array = waveform.optJSONArray(i);

                    int offset = array != null ? array.optInt(0) : waveform.optJSONObject(i).optInt("offset");

                    totalLength = Math.max(offset, totalLength);
                }
            }

            for(int i = 0; i < waveform.length(); i++)
            {
                // Entries are [offset, volume] arrays or objects with offset and volume keys;
                // missing values read as 0.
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

                // Created through waveView because SamplePoint is an inner class of SeekWaveView.
                SeekWaveView.SamplePoint point = waveView.new SamplePoint();

                point.position = 1.0 * offset / totalLength;
                point.volume = volume;
                samples.add(point);
            }
        }

        // Replaces any samples that setProgress added earlier.
        waveView.setSamples(samples);
    }

    public void setPosition(long position)
    {
        this.position = position;
        // Redraws the wave view, which draws the marker.
        waveView.postInvalidate();
    }

    public LinearLayout.LayoutParams createParams( int width, int height, int leftMargin, int weight )
    {
        // Children are vertically centred, only the left margin is set, and the weight applies
        // only when positive.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = leftMargin;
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

    /**
     * Draws a thin centre line, one column per slice of the width averaging the samples in that
     * slice, and the wave_circle marker at the playback position.
     */
    class SeekWaveView extends View
    {
        private int barWidth = ViewUtils.dpToPx(0.5f);
        private int barGap = ViewUtils.dpToPx(0.5f);
        /**
         * Number of columns, set on measure as width over barWidth + barGap; onDraw splits 0..1
         * into this many slices.
         */
        private int barCount = 0;
        private List<SamplePoint> samples;
        /**
         * Divisor for column heights: it starts at 10, setSamples resets it, and onDraw raises it.
         */
        private float maxValue = 10;
        private Paint paint;

        public SeekWaveView(Context context)
        {
            super(context);

            samples = new ArrayList<>();
            paint = new Paint();

            paint.setColor(0xff117bfd);
        }

        public void addSample(double position, int volume)
        {
            SamplePoint point = new SamplePoint();
            point.position = position;
            point.volume = volume;
            // contains relies on SamplePoint.equals, so a second sample at exactly the same
            // position is dropped, whatever its volume.
            if(!samples.contains(point))
            {
                samples.add(point);
            }
            postInvalidate();
        }

        public void setSamples(List<SamplePoint> _samples)
        {
            samples.clear();
            // Reset before the empty check, so even an empty set restarts the scale at 10.
            maxValue = 10;

            if(_samples == null || _samples.size() <= 0) return;

            samples.addAll(_samples);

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

            // If barWidth and barGap are 1 px each, a 300 px view gets 150 columns.
            barCount = getMeasuredWidth() / (barWidth + barGap);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            // A centre line about 1dp tall, drawn even when there are no samples.
            canvas.drawRect(0, getMeasuredHeight() / 2 - ViewUtils.dpToPx(0.5f), getMeasuredWidth(), getMeasuredHeight() / 2 + ViewUtils.dpToPx(0.5f), paint);

            // Width of one slice in 0..1 position units.
            double dividerLength = 1.0 / barCount;

            List<Integer> dB = new ArrayList<>();

            for(int i = 0; i < barCount; i ++)
            {
                int total = 0, count = 0;
                for(SamplePoint point : samples)
                {
                    // Each bar averages the samples whose position lies inside its slice of 0..1.
                    // A sample on a slice's lower boundary counts for that slice; 1.0 counts for
                    // the last bar. Example: with 100 bars, 0.253 falls in bar 25.
                    if(i * dividerLength <= point.position && (point.position < (i + 1) * dividerLength || i == barCount - 1 && point.position <= 1.0))
                    {
                        total += point.volume;
                        count ++;
                    }
                }
                if(count > 0)
                {
                    // The column value is the average volume rounded up: volumes 3 and 4 give 4.
                    int value = (int) Math.ceil(1.0 * total / count);
                    // maxValue starts at 10 for each sample set and only grows across draws.
                    if(value > maxValue )
                    {
                        maxValue = value;
                    }
                    dB.add(value);

                }
                else
                {
                    // null marks a slice with no samples, so no column is drawn there.
                    dB.add(null);
                }
            }

            for(int i = 0; i < barCount; i ++)
            {
                if(dB.get(i) != null)
                {
                    int value = dB.get(i);
                    // Column x is the slice's start scaled to the width; each column is barWidth
                    // wide.
                    int l = (int) (i * dividerLength * getMeasuredWidth());
                    // Height is value/maxValue of the height less 15dp, plus 6dp so the smallest
                    // column stays visible; value 5, maxValue 10, 100 px of room and 18 px extra
                    // give 68.
                    int height =  (int) Math.ceil(value / maxValue * (getMeasuredHeight() - ViewUtils.dpToPxRounded(15)) + ViewUtils.dpToPxRounded(6));
                    // Centres the column vertically.
                    int top = (getMeasuredHeight() - height) / 2;
                    int bottom = top + height;

                    // 直接画一个竖条得了

                    canvas.drawRect(l, top, l + barWidth, bottom, paint);
                }

            }

            // The marker keeps the drawable's own size and is centred vertically.
            int top = (getMeasuredHeight() - iconDrawable.getIntrinsicHeight()) / 2;
            int bottom = top + iconDrawable.getIntrinsicHeight();

            // The marker's left edge follows position/totalLength: 15000 of 60000 on a 400 px view
            // gives 100.
            int left = (int) ( 1.0 * position / totalLength * getMeasuredWidth());

            iconDrawable.setBounds(left, top, left + iconDrawable.getIntrinsicWidth(), bottom);
            iconDrawable.draw(canvas);
        }

        class SamplePoint
        {
            double position;
            int volume;

            @Override
            public boolean equals(Object o)
            {
                // Equality is by exact position only, which addSample's contains check depends on.
                return ((SamplePoint) o).position == position;
            }
        }
    }

}
