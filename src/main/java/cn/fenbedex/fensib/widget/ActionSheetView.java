/*
 * Builds a bottom action sheet from SheetDialog.SheetOptions: a rounded block holding an optional
 * title and one tappable text row per item, separated by 1dp dividers, with a separate cancel
 * button below it. The view always measures itself to the full screen height and stacks the cancel
 * button and the content block upward from the bottom edge. Item taps go straight to the options'
 * item listener. Cancel taps fan out to every registered CancelListener, and SheetDialog registers
 * one that dismisses the dialog.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.fenbedex.fensib.R;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.ViewUtils;

public class ActionSheetView extends ViewGroup {


    /**
     * Filled by addCancelListener and walked in the order added on each accepted cancel tap.
     */
    private ArrayList<CancelListener> cancelListeners = new ArrayList<>();
    private int itemPadding = ViewUtils.dpToPx(16);//文字和左右的padding
    private int gap=ViewUtils.dpToPx(8);//标题和按钮之间的间距
    private int horizontalMargin=ViewUtils.dpToPx(10);//标题和按钮左右留出的间距
    private int bottomMargin=ViewUtils.dpToPx(12);//按钮距离底部留出的间距

    private TextView titleView;
    private LinearLayout contentLayout;
    private TextView cancelButton;
    public ActionSheetView(Context context,final SheetDialog.SheetOptions options) {
        super(context);

        contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setBackgroundResource(R.drawable.bg_action_sheet);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //创建标题
        titleView = new TextView(context);
        titleView.setText(options.title);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ViewUtils.getColorCompat(R.color.wa_text_subtitle));
        titleView.setPadding(ViewUtils.dpToPx(4),ViewUtils.dpToPx(18),ViewUtils.dpToPx(4),ViewUtils.dpToPx(18));
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));




        // The title view is always created, but it is added, with a divider beneath it, only when
        // the title is neither null nor empty.
        if (options.title != null &&!"".equals(options.title)) {
            contentLayout.addView(titleView);
            contentLayout.addView(createDivider());
        }

        //创建内容
        for (int i = 0; options.items != null && i <  options.items.size(); i++) {
            TextView item =createItemView(options.items.get(i));
            // Null items are never highlighted; an item equal to selectedItem is drawn red instead
            // of the body color.
            if(  options.items.get(i)!=null&&options.items.get(i).equals(options.selectedItem)){
                item.setTextColor(0xffff4e4e);
            }
            final int position=i;
            // When the title is exactly the empty string, row 0 gets no click listener and tapping
            // it does nothing; a null title still wires every row.
            if(i!=0||!"".equals(options.title)){
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap flagged by ClickGuard.isFastClick is dropped before the item
                        // listener runs.
                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        if(options.itemClickListener!=null){
                            // The row index is passed as both the value and the position argument,
                            // and the text is read back from the tapped row.
                            options.itemClickListener.onItemClick(((TextView)v).getText().toString(),position,position);
                        }
                    }
                });
            }

            contentLayout.addView(item);
            // Dividers go only between rows, so three items yield two dividers.
            if(i != options.items.size()-1){
                contentLayout.addView(createDivider());
            }
        }

        addView(contentLayout);
        //生成取消按钮
        cancelButton = new TextView(getContext());
        cancelButton.setBackgroundResource(R.drawable.bg_action_sheet);
        cancelButton.setTextColor(ViewUtils.getColorCompat(R.color.wa_text_body));
        cancelButton.setText("取消");
        cancelButton.setTextSize(16);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancelButton.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                for (CancelListener l : cancelListeners) {
                    l.onCancel();
                }
            }
        });
        addView(cancelButton);

        if(!options.touchDismiss){
            // swallow touches outside the sheet so they don't dismiss it
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }




    /**
     * Adding a listener that is already present, by equals, has no effect.
     */
    public void addCancelListener(CancelListener l){
        if(!cancelListeners.contains(l)){
            cancelListeners.add(l);
        }
    }

    private TextView createItemView(String title){
        TextView item = new TextView(getContext());
        item.setText(title);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(ViewUtils.getColorCompat(R.color.wa_text_body));
        item.setTextSize(15);
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        item.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        return item;
    }

    private View createDivider(){
        View v = new View(getContext());
        v.setBackgroundColor(0xffededed);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(1)));
        return v;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width=MeasureSpec.getSize(widthMeasureSpec);
        // Both children get exactly the parent's width minus the side margins, and a height spec
        // of 0, which is UNSPECIFIED, so each takes its natural height.
        contentLayout.measure(MeasureSpec.makeMeasureSpec(width-horizontalMargin*2, MeasureSpec.EXACTLY),0);
        cancelButton.measure(MeasureSpec.makeMeasureSpec(width-horizontalMargin*2, MeasureSpec.EXACTLY),0);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getMeasuredHeight();
        }
        int height=0+cancelButton.getMaxHeight()+gap+itemPadding*2;
        setMeasuredDimension(width,ViewUtils.getScreenHeight());//这种强制编码满屏的方式只能用在dialog上，不能用于正常界面。
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out bottom-up from the full-screen height: with 1dp as 1px, a 2000px height, a 12px
        // bottomMargin, a 50px cancel button, an 8px gap and a 300px content block, the cancel
        // button starts at 1938 and the content at 1630.
        int startHeight=getMeasuredHeight()-(cancelButton.getMeasuredHeight()+bottomMargin);
        ViewUtils.layoutAt(cancelButton, horizontalMargin, startHeight);
        int startHeight_2=startHeight-(contentLayout.getMeasuredHeight()+gap);
        ViewUtils.layoutAt(contentLayout, horizontalMargin, startHeight_2);
    }

    public interface CancelListener {
        void onCancel();
    }

}
