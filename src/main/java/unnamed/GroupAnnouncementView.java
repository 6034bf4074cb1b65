/*
 * Group announcement editing page: a title bar holding a done button, above an
 * AnnouncementEditView that fills the rest of the height. The done button starts disabled and
 * follows the text length reported by the edit view, so it is enabled only while the text is not
 * empty. Tapping done passes the text to the GroupSettingCallBack and goes back through
 * AppUiManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;

public class GroupAnnouncementView extends FrameLayout {
    private TitleBarView titleBar;//title
    private AnnouncementEditView announcementView;//编辑群公告
    /**
     * Starts disabled and stays so until the first non-empty length is reported.
     */
    private DoneBar announceButton;//完成按钮


    //接口用于数据的传递
    private GroupSettingCallBack groupSettingCallBack;

    public GroupAnnouncementView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        titleBar = new TitleBarView(context);
        titleBar.setTitle("群公告");
        announceButton = new DoneBar(context);
        announceButton.setBtnEnabled(false);//设置不可点击
        titleBar.addRightView(announceButton,ViewUtils.dpToPx(60),ViewUtils.dpToPx(32));
        addView(titleBar);

        announcementView = new AnnouncementEditView(context);
        // Registered before any text is set, so setGroupAnnouncement with non-empty content
        // enables the done button right away.
        announcementView.setGroupNameListener(new GroupNameListener() {
            @Override
            public void onTextLengthChanged(int count) {
                if (count == 0) {
                    announceButton.setBtnEnabled(false);
                } else {
                    announceButton.setBtnEnabled(true);
                }
            }
        });
        addView(announcementView);
        announceButton.setCallBackDataListener(new CallBackDataListener() {
            @Override
            public void onDone() {
                if (announcementView.getAnnouncement() == null) {
                    announceButton.setBtnEnabled(false);
                } else {
                    // setGroupSettingCallBackData must be called before this tap, since the
                    // callback is used without a null check.
                    groupSettingCallBack.onCallBack(announcementView.getAnnouncement());
                    AppUiManager.getInstance().handleBack();
                }
            }
        });
    }
    /**
     * Fills the editor with existing text and moves the cursor to its end; content must not be
     * null.
     */
    public void setGroupAnnouncement (String content) {
        announcementView.setAnnouncement(content);
    }



    //设置数据回调接口
    public void setGroupSettingCallBackData(GroupSettingCallBack groupSettingCallBack) {
        this.groupSettingCallBack = groupSettingCallBack;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The title bar is measured first because the editor gets whatever height it leaves.
        ViewUtils.measureExactly(titleBar,width,0);
        ViewUtils.measureExactly(announcementView,width,height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar,0,0);
        ViewUtils.layoutAt(announcementView,0,titleBar.getBottom());
    }
}
