/*
 * Stacks a header of fixed height above a content view that fills the remaining height, inside a
 * CoordinatorLayout. The constructor adds both children, each with its own Behavior, and the
 * coordinator asks that behavior to measure and lay out its child. Both behaviors size the header
 * to headerHeight and the content to the parent height minus the header's measured height, then
 * put the header at the top and the content directly below it. Because the content's height and
 * position read header.getMeasuredHeight(), they depend on the header having been measured in the
 * same pass.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ViewUtils;

public class SplitHeaderLayout extends CoordinatorLayout {

    /**
     * Header height in pixels. It is assigned after the children are added and read only during
     * measure.
     */
    private int headerHeight;
    private View header;
    private View content;

    public SplitHeaderLayout(Context context, View header, View content, int headerHeight) {
        super(context);

        this.header = header;
        this.content = content;


        // The behaviors replace these sizes with exact measurements.
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerParams.setBehavior(new HeaderBehavior());
        super.addView(this.header, headerParams);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.setBehavior(new ContentBehavior());
        super.addView(this.content, contentParams);

        this.headerHeight = headerHeight;
    }

    /**
     * Attached to the content view. It also handles the header case, so either behavior can
     * measure and place either child.
     */
    class ContentBehavior extends CoordinatorLayout.Behavior<View> {


        /**
         * Touch handling defers entirely to the base Behavior.
         */
        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
            return super.onInterceptTouchEvent(parent, child, ev);
        }
        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
            return super.onTouchEvent(parent,child,ev);
        }

        @Override
        public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
            // Returning true tells CoordinatorLayout the child is measured, so its default
            // measuring is skipped.
            if (child == header) {

                ViewUtils.measureExactly(header, View.MeasureSpec.getSize(parentWidthMeasureSpec), headerHeight);
                return true;
            } else if (child == content) {

                // Only the size of the parent's height spec is used, whatever its mode: a parent
                // height of 1000 with a 200px header leaves 800 for the content.
                ViewUtils.measureExactly(content, View.MeasureSpec.getSize(parentWidthMeasureSpec), View.MeasureSpec.getSize(parentHeightMeasureSpec) - header.getMeasuredHeight());
                return true;

            }
            // Any other child gets CoordinatorLayout's default measuring.
            return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {

            // Returning true skips CoordinatorLayout's own placement of this child.
            if (child == header) {
                ViewUtils.layoutAt(header, 0, 0);
                return true;
            }
            if (child == content) {
                ViewUtils.layoutAt(content, 0, header.getMeasuredHeight());
                return true;
            }
            return super.onLayoutChild(parent, child, layoutDirection);
        }
    }

    /**
     * Attached to the header. Its measure and layout rules match ContentBehavior's, so a change to
     * one has to be mirrored in the other for the two children to agree.
     */
    class HeaderBehavior extends CoordinatorLayout.Behavior<View> {


        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
            return super.onInterceptTouchEvent(parent, child, ev);
        }


        @Override
        public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
            if (child == header) {

                ViewUtils.measureExactly(header, View.MeasureSpec.getSize(parentWidthMeasureSpec), headerHeight);
                return true;
            } else if (child == content) {

                ViewUtils.measureExactly(content, View.MeasureSpec.getSize(parentWidthMeasureSpec), View.MeasureSpec.getSize(parentHeightMeasureSpec) - header.getMeasuredHeight());
                return true;


            }
            return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {

            if (child == header) {
                ViewUtils.layoutAt(header, 0, 0);
                return true;
            }
            if (child == content) {
                ViewUtils.layoutAt(content, 0, header.getMeasuredHeight());
                return true;
            }
            return super.onLayoutChild(parent, child, layoutDirection);
        }

    }

}
