/*
 * Builds the whole page once in its constructor inside a scroll view. The balance passed in comes
 * first, then one row per task from TaskManager, in the order it returns them. Each row shows the
 * task's title and description, a label with the reward or a done mark, and a divider. Nothing
 * refreshes the page later, so changes to the balance or tasks show only on a new instance.
 */
package cn.fenbedex.fensib.card_feature.task;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import unnamed.RechargeView;
import unnamed.ViewUtils;

/**
 * The task center: the user's chat-bean balance and today's tasks, each with the beans it earns
 * or a done mark.
 */
public class TaskCenterPageView extends FrameLayout {

    public TaskCenterPageView(Context context, int beans) {
        super(context);
        setBackgroundColor(0xfff5f6f8);
        ScrollView scroller = new ScrollView(context);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(column);

        TextView balance = new TextView(context);
        balance.setTextSize(20);
        balance.setTextColor(0xff212121);
        int padding = ViewUtils.dpToPx(16);
        balance.setPadding(padding, padding * 2, padding, padding);
        balance.setText("任务中心\n我的聊豆：" + beans);
        column.addView(balance);

        // The task list is read once, here; rows are not added or removed afterwards.
        for (TaskModel task : TaskManager.getInstance().getTasks()) {
            TaskCardLayout row = new TaskCardLayout(context);
            row.setModel(task);
            row.setBackgroundColor(0xffffffff);
            TextView text = new TextView(context);
            text.setTextSize(15);
            text.setTextColor(0xff212121);
            text.setText(task.title + "\n" + task.desc);
            row.setContent(text);
            // A done task gets a grey done label; any other task shows its reward in orange as
            // "+reward".
            row.title.setText(task.done ? "已完成" : "+" + task.reward + "聊豆");
            row.title.setTextColor(task.done ? 0xff999999 : 0xffff9a13);
            row.divider.setVisibility(VISIBLE);
            // Only the top-up task, and only while it is not done, gets a click listener; every
            // other row has none.
            if (TaskManager.TASK_CHARGE.equals(task.id) && !task.done) {
                // The top-up task is done on the recharge page, which marks it when it goes through.
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUiManager.getInstance().showView(new RechargeView(getContext(), true));
                    }
                });
            }
            column.addView(row);
        }
    }
}
