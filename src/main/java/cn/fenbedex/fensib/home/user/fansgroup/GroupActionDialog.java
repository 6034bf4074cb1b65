/*
 * Shows a two-row menu for one group, a follow toggle and a quit action separated by a thin
 * divider, each backed by a FansGroupManager call. When a call returns, the dialog dismisses; on a
 * non-null result it shows a success toast, sends true to refreshListener and then calls the
 * matching ActionListener method. Both listeners are read at click or result time, so setting them
 * after construction still takes effect.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import unnamed.BaseDialog;
import unnamed.ViewUtils;

public class GroupActionDialog extends BaseDialog {
    private final int rowHeight;
    private final ActionMenu menuView;
    private ValueResultCallback refreshListener;
    private GroupInfoModel group;
    private ActionListener alertListener;

    interface ActionListener {
        boolean shouldShowAlert(GroupInfoModel group);
        void onSpecialFollowToggled(GroupInfoModel group);
        void onGroupQuit(GroupInfoModel group);
    }

    public GroupActionDialog(Context context, GroupInfoModel group) {
        super(context);
        this.group = group;
        rowHeight = ViewUtils.dpToPx(50);
        // group is assigned before this line because the ActionMenu constructor reads
        // group.allowJoin to pick the follow label.
        menuView = new ActionMenu(context);
        setContentView(menuView);
        setCancelable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(menuView, widthSpecSize, heightSpecSize);
        // The dialog takes the menu's size, which ActionMenu fixes on its own regardless of the
        // specs passed to it.
        setMeasuredDimension(menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(menuView, 0, 0);
    }

    public void setOnRefreashListaner(ValueResultCallback l) {
        refreshListener = l;
    }

    public void setOnShowStickAlertViewListener(ActionListener l) {
        alertListener = l;
    }

    class ActionMenu extends ViewGroup {
        private int padding;
        private int gap;
        private TextView followButton;
        private View divider;
        private TextView quitButton;

        public ActionMenu(Context context) {
            super(context);
            setBackgroundResource(R.drawable.mine_space_dialog_background);
            padding = ViewUtils.dpToPx(16);
            gap = ViewUtils.dpToPx(8);
            String name;
            // The label is picked once here from group.allowJoin and is not changed after a
            // toggle.
            if (group.allowJoin) {
                name = "取消特别关注";
            } else {
                name = "特别关注";
            }

            followButton = new TextView(context);
            followButton.setTextColor(0xFF424242);
            followButton.setTextSize(15f);
            followButton.setGravity(Gravity.CENTER);
            followButton.setText(name);
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, the toggle goes ahead only when shouldShowAlert returns
                    // true; with none it always goes ahead.
                    if (alertListener != null && !alertListener.shouldShowAlert(group)) {
                        return;
                    }
                    // The current allowJoin value is passed along, and the toast text below is
                    // picked from the same field when the result arrives.
                    FansGroupManager.getInstance().setUserTop(group.allowJoin, group.groupId, new ValueResultCallback() {
                        @Override
                        public void onResult(Object object) {
                            // Dismissal happens for every result; a null result stops here with no
                            // toast and no listener calls.
                            dismiss();
                            if (object == null) {
                                return;
                            }
                            String str;
                            if (group.allowJoin) {
                                str = "取消特别关注成功";
                            } else {
                                str = "特别关注成功";
                            }
                            AppUiManager.getInstance().showSuccessToast(str);
                            if (refreshListener != null) {
                                // refreshListener is told first, then alertListener, each only if
                                // set.
                                refreshListener.onResult(true);
                            }
                            if (alertListener != null) {
                                alertListener.onSpecialFollowToggled(group);
                            }
                        }
                    });
                }
            });
            addView(followButton);

            divider = new View(context);
            divider.setBackgroundColor(0xFFe5e5e5);
            addView(divider);

            quitButton = new TextView(context);
            quitButton.setTextColor(0xFF424242);
            quitButton.setTextSize(15f);
            quitButton.setGravity(Gravity.CENTER);
            quitButton.setText("退出圈子");
            quitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the follow toggle, but without the shouldShowAlert gate.
                    FansGroupManager.getInstance().leaveGroup(group.groupId, new ValueResultCallback() {
                        @Override
                        public void onResult(Object o) {
                            dismiss();
                            if (o == null) {
                                return;
                            }
                            AppUiManager.getInstance().showSuccessToast("退出成功");
                            if (refreshListener != null) {
                                refreshListener.onResult(true);
                            }
                            if (alertListener != null) {
                                alertListener.onGroupQuit(group);
                            }
                        }
                    });
                }

            });
            addView(quitButton);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is a fixed 296 dp and height is two rows plus a 1 px divider, so with
            // rowHeight at 100 px the menu is 201 px tall.
            int specWidth = ViewUtils.dpToPx(296);
            ViewUtils.measureExactly(followButton, specWidth, rowHeight);
            // Inset by padding on both sides and placed at x = padding in onLayout, the divider
            // sits centred under the first row.
            ViewUtils.measureExactly(divider, specWidth - 2 * padding, 1);
            ViewUtils.measureExactly(quitButton, specWidth, rowHeight);
            setMeasuredDimension(specWidth, rowHeight * 2 + 1);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int top = 0;
            ViewUtils.layoutAt(followButton, 0, top);
            // Rows stack top to bottom: follow row, divider, then the quit row starting at
            // rowHeight + 1.
            top += followButton.getMeasuredHeight();
            ViewUtils.layoutAt(divider, padding, top);
            top += divider.getMeasuredHeight();
            ViewUtils.layoutAt(quitButton, 0, top);
        }
    }
}
