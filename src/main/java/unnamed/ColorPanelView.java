/*
 * Builds a colour-editing panel that stacks a tab bar, a grid of round colour swatches with a
 * picker that can cover the grid, and a footer, and it keeps a background colour and a highlight
 * colour. The mode field picks which of the two colours a swatch tap or the add button acts on.
 * Swatch taps go through notifyBgColor or notifyHighlightColor, which store the colour and call
 * the registered listener. setThemeModel seeds both colours from a theme, and isUnchanged and
 * reset compare against that same theme or restore from it.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.widget.TabBar;

public class ColorPanelView extends FrameLayout {

    private ColorSwatchGroup swatchGroup;
    private TabBar titleBar;
    private ColorPickerView colorPicker;
    private TextView footerText;
    private View topLine;
    private View bottomLine;

    private ThemeModel themeModel;

    /**
     * Picks the target of swatch and add-button taps: 0 means the background colour and any other
     * value means the highlight colour.
     */
    private int mode;

    /**
     * Current colours as ARGB ints. setThemeModel seeds them, swatch taps overwrite them and reset
     * restores them.
     */
    private int bgColor;
    private int highlightColor;

    /**
     * Optional callbacks. While one is null, a change to its colour is only stored and not
     * reported.
     */
    private ValueResultCallback<Integer> bgColorListener;
    private ValueResultCallback<Integer> highlightColorListener;

    /**
     * Stores the colour before calling the listener, so a listener that calls getCurrentBgColor
     * already sees the new value.
     */
    private void notifyBgColor(int bgColor) {
        this.bgColor = bgColor;
        if (bgColorListener != null) {
            bgColorListener.onResult(bgColor);
        }
    }

    /**
     * Unlike the background path, this also recolours the tab bar with white and the new
     * highlight, so the header follows the pick.
     */
    private void notifyHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;

        if (highlightColorListener != null) {
            highlightColorListener.onResult(highlightColor);
        }

        titleBar.updateColors(Color.WHITE, highlightColor);
    }

    public void setBgColorChangedListener(ValueResultCallback<Integer> bgColorListener) {
        this.bgColorListener = bgColorListener;
    }

    public void setHighlightColorChangedListener(ValueResultCallback<Integer> highlightColorListener) {
        this.highlightColorListener = highlightColorListener;
    }

    /**
     * Only hides the picker, which shows the swatch grid laid out under it again. The colours keep
     * their current values.
     */
    public void hidePicker() {
        colorPicker.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(titleBar, w, ViewUtils.dpToPxRounded(40));
        ViewUtils.measureExactly(topLine, w, 1);

        // The grid is measured first because the picker takes its height and so covers exactly the
        // grid area. The grid ignores the height spec of 0 and uses a fixed 200 dp.
        swatchGroup.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(colorPicker, w, swatchGroup.getMeasuredHeight());

        ViewUtils.measureExactly(bottomLine, w, ViewUtils.dpToPxRounded(1));
        ViewUtils.measureExactly(footerText, w, ViewUtils.dpToPxRounded(40));

        // The two divider lines add nothing to the height because they are laid out over other
        // children.
        int h = titleBar.getMeasuredHeight() + swatchGroup.getMeasuredHeight() + footerText.getMeasuredHeight();

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children stack from top 0. The top line, grid and picker share one top so that the
        // picker overlays the grid, and the bottom line and footer share the next top.
        int t = 0;

        ViewUtils.layoutAt(titleBar, 0, t);

        t += titleBar.getMeasuredHeight();
        ViewUtils.layoutAt(topLine, 0, t);
        ViewUtils.layoutAt(swatchGroup, 0, t);
        ViewUtils.layoutAt(colorPicker, 0, t);

        t += swatchGroup.getMeasuredHeight();
        ViewUtils.layoutAt(bottomLine, 0, t);

        ViewUtils.layoutAt(footerText, 0, t);
    }

    /**
     * Resets both colours to the theme's without calling the listeners. The theme is dereferenced
     * directly, so a null theme throws here.
     */
    public void setThemeModel(ThemeModel themeModel) {
        this.themeModel = themeModel;
        bgColor = this.themeModel.getBgColor();
        highlightColor = this.themeModel.getHighlightColor();
        titleBar.updateColors(Color.WHITE, this.themeModel.getHighlightColor());
    }

    public int getCurrentHighlightColor() {
        return highlightColor;
    }

    public int getCurrentBgColor() {
        return bgColor;
    }

    public boolean isEditable() {
        return true;
    }

    /** True while both colours are still the theme's. */
    public boolean isUnchanged() {
        // With no theme set, this reports true whatever the current colours are.
        return themeModel == null
                || (bgColor == themeModel.getBgColor() && highlightColor == themeModel.getHighlightColor());
    }

    /** Drops the picked colours: both go back to the theme's and the picker closes. */
    public void reset() {
        // Without a theme the colours are left as they are and only the picker is hidden. Neither
        // path calls the listeners.
        if (themeModel != null) {
            bgColor = themeModel.getBgColor();
            highlightColor = themeModel.getHighlightColor();
            titleBar.updateColors(Color.WHITE, highlightColor);
        }
        hidePicker();
    }

    protected ColorPanelView() {
        super(null);
    }

    /**
     * Non-static inner view group that lays out one swatch per colour plus a trailing add button
     * in a 4-column grid. Its click handlers read the outer panel's mode and colours and open its
     * picker.
     */
    public class ColorSwatchGroup extends ViewGroup {
        private int[] colors;
        private ArrayList<View> swatchViews;
        private ImageView addButton;

        /**
         * Rebuilds every child from scratch. Removing the views and clearing swatchViews first
         * keeps the two in step, because onMeasure and onLayout walk swatchViews. An empty array
         * leaves only the add button.
         */
        public void setColors(int[] colors) {
            removeAllViews();
            swatchViews.clear();
            this.colors = colors;

            for (int i = 0; i < colors.length; i++) {
                int color = colors[i];
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(color);
                // A 21 dp radius on the 42 dp square that onMeasure gives each swatch makes the
                // swatch a circle.
                gd.setCornerRadius(ViewUtils.dpToPxRounded(21));
                // Only exact opaque white gets a 1 dp outline. Every other colour is drawn without
                // a border.
                if (color == 0xffffffff) {
                    gd.setStroke(ViewUtils.dpToPxRounded(1), 0xffe5e5e5);
                }

                View v = new View(getContext());
                v.setBackground(gd);
                // The colour is kept in the tag and read back on click, so the handler does not
                // depend on the loop variable.
                v.setTag(color);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int c = (int) v.getTag();
                        // The panel's mode is read at click time, not when the swatch is built, so
                        // changing the mode later redirects the same swatches.
                        if (ColorPanelView.this.mode == 0) {
                            ColorPanelView.this.notifyBgColor(c);
                        } else {
                            ColorPanelView.this.notifyHighlightColor(c);
                        }
                    }
                });
                swatchViews.add(v);

                addView(v);
            }

            addButton = new ImageView(getContext());
            addButton.setImageResource(R.drawable.ic_chat_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preloads the picker with the colour being edited in the current mode, then
                    // shows it over the grid.
                    if (ColorPanelView.this.mode == 0) {
                        ColorPanelView.this.colorPicker.setColor(ColorPanelView.this.bgColor);
                    } else {
                        ColorPanelView.this.colorPicker.setColor(ColorPanelView.this.highlightColor);
                    }
                    ColorPanelView.this.colorPicker.setVisibility(VISIBLE);
                }
            });

            addView(addButton);

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // The grid is always 200 dp tall and takes the full width of the spec, whatever it
            // holds. Each child is a 42 dp square.
            int h = ViewUtils.dpToPxRounded(200);

            for (int i = 0; i < swatchViews.size(); i++) {
                ViewUtils.setSquareSize(swatchViews.get(i), ViewUtils.dpToPxRounded(42));
            }

            ViewUtils.setSquareSize(addButton, ViewUtils.dpToPxRounded(42));

            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // The leftover space is split into 5 horizontal and 4 vertical gaps around a 4-by-3
            // grid of cells. Example: if 42 dp is 126 px, a width of 1080 gives xgap = (1080 -
            // 504) / 5 = 115, and a height of 600 gives ygap = (600 - 378) / 4 = 55.
            int xgap = (getMeasuredWidth() - ViewUtils.dpToPxRounded(42) * 4) / 5;
            int ygap = (getMeasuredHeight() - ViewUtils.dpToPxRounded(42) * 3) / 4;

            for (int i = 0; i < swatchViews.size(); i++) {
                // Swatch i goes to row i / 4 and column i % 4. For example, i = 5 lands at row 1,
                // column 1, with left = xgap + (126 + xgap).
                int row = i / 4;
                int column = i % 4;

                View child = swatchViews.get(i);

                int l = xgap + column * (child.getMeasuredWidth() + xgap);
                int t = ygap + row * (child.getMeasuredHeight() + ygap);

                ViewUtils.layoutAt(child, l, t);
            }

            // The add button takes the next cell after the last swatch. With 7 swatches it goes to
            // row 1, column 3.
            int row =  swatchViews.size()/ 4;
            int column =  swatchViews.size() % 4;

            int l = xgap + column * (addButton.getMeasuredWidth() + xgap);
            int t = ygap + row * (addButton.getMeasuredHeight() + ygap);

            ViewUtils.layoutAt(addButton, l, t);
        }

        protected ColorSwatchGroup() {
            super(null);
        }

    }
}
