/*
 * Builds a bottom-sheet date and time picker in code, from the settings held by its Builder. The
 * constructor creates one NumberPicker per enabled column and stores it in wheels at the index of
 * its Calendar field in FIELDS. It then sets bounds and values through updateRanges. Changing the
 * year or month wheel calls refreshDays to fit the day bound, and submit reads the wheels through
 * getSelectedDate before dismissing. show attaches the sheet to a decor view and dismiss detaches
 * it, so the same instance can be shown again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A date and time picker sliding up from the bottom of the activity: a bar with cancel and submit,
 * and one wheel per enabled column (year, month, day, hour, minute, second) within the range.
 * Submit reports the chosen time to the listener and closes the picker.
 */
public class TimePicker {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /**
     * Sets the column order for every per-column array. type, labels, textOffsets and wheels are
     * indexed by position here, so index 2 is the day and each of those arrays needs six entries.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    /**
     * This is the Builder itself, not a copy, so its date and range are read again on each
     * refreshDays and getSelectedDate.
     */
    private final Builder options;
    private final FrameLayout root;
    /**
     * An entry is null for each disabled column, and every loop checks for null before using one.
     */
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private ViewGroup decorView;

    private TimePicker(Builder options) {
        this.options = options;
        Context context = options.context;
        root = new FrameLayout(context);
        // The dimmed full-screen layer is clickable, so touches do not reach the views behind it,
        // and a tap on it closes the picker.
        root.setBackgroundColor(0x66000000);
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // Clickable so that taps on the sheet itself are consumed here and do not reach the root's
        // dismiss listener.
        sheet.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(options.titleBackgroundColor);
        TextView cancel = barButton(context, options.cancelText, options.cancelColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bar.addView(cancel);
        View gap = new View(context);
        // Zero width with weight 1 takes the remaining width, which pushes submit to the right
        // edge.
        bar.addView(gap, new LinearLayout.LayoutParams(0, 1, 1));
        final TextView submit = barButton(context, options.submitText, options.submitColor);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is read before dismiss; the listener gets the submit view as v, and the
                // listener may be null.
                Date date = getSelectedDate();
                dismiss();
                if (TimePicker.this.options.listener != null) {
                    TimePicker.this.options.listener.onTimeSelect(date, v);
                }
            }
        });
        bar.addView(submit);
        sheet.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 44)));

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setBackgroundColor(options.pickerBackgroundColor);
        wheelRow.setGravity(Gravity.CENTER);
        // Without a start date, the wheels open on the current time.
        Calendar selected = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            if (!options.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(context);
            // Blocks the wheel's inner text field from taking focus, so the wheel scrolls without
            // bringing up a keyboard.
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            final int index = i;
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // Calendar months count from 0, so the month wheel holds 0 to 11 and shows 1
                    // to 12: value 0 appears as 1 followed by the month label.
                    int shown = FIELDS[index] == Calendar.MONTH ? value + 1 : value;
                    return shown + TimePicker.this.options.labels[index];
                }
            });
            // Only the year and month change how many days a month has, so only these two wheels
            // refresh the day bound.
            if (FIELDS[i] == Calendar.YEAR || FIELDS[i] == Calendar.MONTH) {
                wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        refreshDays();
                    }
                });
            }
            // NumberPicker has setTextColor and setTextSize only from API 29, so older devices
            // keep the default look. The size is converted from sp to px.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                wheel.setTextColor(options.centerTextColor);
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                        context.getResources().getDisplayMetrics()));
            }
            wheels[i] = wheel;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // Each column takes an equal share of the row and is moved right by its offset in dp.
            params.leftMargin = dp(context, options.textOffsets[i]);
            wheelRow.addView(wheel, params);
        }
        // Runs once all the wheels exist, so each gets its bounds and value in one pass.
        updateRanges(selected);
        sheet.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView barButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(context, 16), 0, dp(context, 16), 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private static int dp(Context context, float value) {
        // Rounds to the nearest pixel: 44 dp at density 2.75 is 121 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Sets each wheel's bounds from the range and puts it on the selected time. */
    private void updateRanges(Calendar selected) {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) {
                continue;
            }
            int field = FIELDS[i];
            // Fields other than the year take their bounds from the selected calendar, so the day
            // wheel starts with the selected month's length, e.g. 1 to 30 for a 30-day month.
            int min = selected.getActualMinimum(field);
            int max = selected.getActualMaximum(field);
            // The year has no natural bounds, so it comes from the range dates, or 1900 and 2100
            // when a side is unset.
            if (field == Calendar.YEAR) {
                min = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
                max = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
            }
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
            // The value is clamped into the bounds, so a selected year past the end shows the end
            // year.
            wheel.setValue(Math.max(min, Math.min(max, selected.get(field))));
        }
    }

    /** Fits the day wheel's upper bound to the year and month on the wheels. */
    private void refreshDays() {
        NumberPicker dayWheel = wheels[2];
        if (dayWheel == null) {
            return;
        }
        Calendar calendar = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        // Day 1 is set first because a lenient Calendar rolls an overflowing day forward. Left on
        // the 31st, moving to a 30-day month would land in the next month and give that month's
        // length instead.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (wheels[0] != null) {
            calendar.set(Calendar.YEAR, wheels[0].getValue());
        }
        if (wheels[1] != null) {
            calendar.set(Calendar.MONTH, wheels[1].getValue());
        }
        // Only the upper bound changes; NumberPicker moves a current value above it down to the
        // new maximum.
        dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The time on the wheels, kept within the range. Columns without a wheel keep the start value. */
    public Date getSelectedDate() {
        // Starts from a copy of the start date, so disabled columns (the time, with the default
        // type) keep its values. They keep the current time's values when no start date was given.
        Calendar calendar = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                // Fields are set in FIELDS order and resolved together when getTime runs.
                calendar.set(FIELDS[i], wheels[i].getValue());
            }
        }
        // A result outside the range snaps to a copy of the nearer bound, so a picked year before
        // the start becomes the whole start time.
        if (options.startDate != null && calendar.before(options.startDate)) {
            calendar = (Calendar) options.startDate.clone();
        }
        if (options.endDate != null && calendar.after(options.endDate)) {
            calendar = (Calendar) options.endDate.clone();
        }
        return calendar.getTime();
    }

    /** Shows the picker over the decor view (the activity's content when none was given). */
    public void show(boolean animate) {
        // Guards against adding root twice, which would throw because a view can have only one
        // parent.
        if (isShowing()) {
            return;
        }
        decorView = options.decorView;
        // Looked up on each show; with no decor view given and no Activity context, the call does
        // nothing.
        if (decorView == null && options.context instanceof Activity) {
            decorView = (ViewGroup) ((Activity) options.context).findViewById(android.R.id.content);
        }
        if (decorView == null) {
            return;
        }
        decorView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the fade-in is animated; dismiss removes the view at once.
        if (animate) {
            root.setAlpha(0f);
            root.animate().alpha(1f).setDuration(200).start();
        }
    }

    public boolean isShowing() {
        // Having a parent is the only showing state the picker keeps.
        return root.getParent() != null;
    }

    public void dismiss() {
        // Does nothing when the picker is not attached.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        /**
         * Default wheels are year, month and day only.
         */
        private boolean[] type = {true, true, true, false, false, false};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        /**
         * All six offsets start at 0 dp.
         */
        private int[] textOffsets = new int[6];
        private boolean centerLabel = true;
        private String cancelText = "取消";
        private String submitText = "确定";
        private int cancelColor = 0xff596b91;
        private int submitColor = 0xff596b91;
        private int titleBackgroundColor = 0xffefefef;
        private int pickerBackgroundColor = 0xffffffff;
        private int outerTextColor = 0xffb3b3b3;
        private int centerTextColor = 0xff333333;
        private int dividerColor = 0xffb3b3b3;
        private int contentTextSize = 17;
        private float lineSpacing = 1.6f;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private ViewGroup decorView;

        /**
         * The context must be an Activity for show to find a place, unless setDecorView is used.
         */
        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute and second have a wheel. */
        public Builder setType(boolean[] type) {
            // The array is stored as given; it is read once, when build creates the wheels.
            this.type = type;
            return this;
        }

        public Builder setLabels(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Whether the unit is shown with every value or only with the centre one (both show it here). */
        public Builder setCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            this.submitText = text;
            return this;
        }

        public Builder setTitleBackgroundColor(int color) {
            this.titleBackgroundColor = color;
            return this;
        }

        public Builder setPickerBackgroundColor(int color) {
            this.pickerBackgroundColor = color;
            return this;
        }

        public Builder setOuterTextColor(int color) {
            this.outerTextColor = color;
            return this;
        }

        public Builder setCenterTextColor(int color) {
            this.centerTextColor = color;
            return this;
        }

        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder setLineSpacing(float spacing) {
            this.lineSpacing = spacing;
            return this;
        }

        /** The start time of each column's wheel. */
        public Builder setDate(Calendar date) {
            // Read for the wheels' start values at build time, and again, cloned, whenever the
            // days are refreshed or the result is read.
            this.date = date;
            return this;
        }

        public Builder setRangeDate(Calendar start, Calendar end) {
            // Either side may be null: the year wheel then uses 1900 or 2100, and no clamp is
            // applied on that side.
            this.startDate = start;
            this.endDate = end;
            return this;
        }

        /** Horizontal offsets of the six columns, in dp. */
        public Builder setTextOffsets(int year, int month, int day, int hours, int mins, int seconds) {
            this.textOffsets = new int[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public TimePicker build() {
            // Each build creates new views; settings changed on this Builder later still reach the
            // built picker's date reads and range clamps.
            return new TimePicker(this);
        }
    }
}
