/*
 * Group card name editing page laid out like the announcement page: a title bar with a done
 * button, above a GroupNameInputView filling the remaining height. The input view reports text
 * length, and the done button is enabled only for a non-zero length. Tapping done sends the name
 * to the GroupSettingCallBack and returns through AppUiManager.handleBack.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;

public class GroupCardView extends FrameLayout {
    private TitleBarView titleBar;//title
    private GroupNameInputView nameView;//编辑群名
    private DoneBar confirmButton;//完成按钮


    //接口用于数据的传递
    private GroupSettingCallBack groupSettingCallBack;

    public GroupCardView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);


        titleBar = new TitleBarView(context);
        titleBar.setTitle("群名片");
        confirmButton = new DoneBar(context);
        // Disabled until the input view reports a non-zero length.
        confirmButton.setBtnEnabled(false);//设置不可点击

        titleBar.addRightView(confirmButton,ViewUtils.dpToPx(60),ViewUtils.dpToPx(32));
        addView(titleBar);

        nameView = new GroupNameInputView(context);
        addView(nameView);
        // Attached before setChatGroupName can be called, so preset text can enable the button if
        // the input view reports its length.
        nameView.setGroupNameListener(new GroupNameListener() {
            @Override
            public void onTextLengthChanged(int count) {
                if (count == 0) {
                    confirmButton.setBtnEnabled(false);
                } else {
                    confirmButton.setBtnEnabled(true);
                }
            }
        });

        confirmButton.setCallBackDataListener(new CallBackDataListener() {
            @Override
            public void onDone() {//点击完成之后，修改群名
                if (nameView.getGroupName() == null) {
                    confirmButton.setBtnEnabled(false);
                } else {
                    // groupSettingCallBack must be set beforehand, because it is called with no
                    // null check.
                    groupSettingCallBack.onCallBack(nameView.getGroupName());
                    AppUiManager.getInstance().handleBack();
                }
            }
        });
    }
    //设置群名
    public void setChatGroupName (String content) {
        nameView.setGroupName(content);
    }


    //设置数据回调接口
    public void setGroupSettingCallBackData (GroupSettingCallBack groupSettingCallBack) {
        this.groupSettingCallBack = groupSettingCallBack;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar,width,0);
        // The input area takes the full height minus the title bar, so the title bar must be
        // measured first.
        ViewUtils.measureExactly(nameView,width,height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar,0,0);
        ViewUtils.layoutAt(nameView,0,titleBar.getBottom());
    }
}
