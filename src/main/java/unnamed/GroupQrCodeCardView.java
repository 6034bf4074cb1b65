/*
 * Group QR code card page on a light grey background: a title bar, a 24dp share-options icon near
 * the top right, and a GroupInfoCard built from the chat model, inset 24dp on each side. Tapping
 * the icon builds a new bottom sheet each time with three actions, matched by their label text.
 * The actions save the card as a poster, save it and then share it, or request permission and open
 * the QR scanner. The sheet is dismissed after any item is chosen, and its cancel action dismisses
 * it too.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;
import cn.fenbedex.fensib.widget.ActionSheetView;
import cn.fenbedex.fensib.widget.SheetDialog;

import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.fensib.R;
public class GroupQrCodeCardView extends FrameLayout {
    //titlebar
    private SimpleTitleBar titleBar;
    //分享 保存 扫描
    private FluentImageView qrButton;
    //显示分享弹窗
    private SheetDialog actionMenu;
    //cardView
    private GroupInfoCard cardView;

    /**
     * Left and right inset of the card, 24dp.
     */
    private int padding;

    public GroupQrCodeCardView(@NonNull Context context, WaTalkModel talkModel) {
        super(context);
        setBackgroundColor(0xFFEBEBEB);
        padding = ViewUtils.dpToPx(24);

        titleBar = new SimpleTitleBar(context);
        titleBar.setTitle("群二维码名片");
        addView(titleBar);

        qrButton = new FluentImageView(context);
        qrButton.setImageResource(R.drawable.share_options);
        qrButton.setOnTap(new Runnable() {
            @Override
            public void run() {
                showActionMenu();
            }
        });
        // Added at index 0, so the icon is drawn beneath the title bar and the card wherever they
        // overlap.
        addView(qrButton,0);

        cardView = new GroupInfoCard(context, talkModel,0);
        addView(cardView);

    }
    //设置title
    public void setTitle (String title) {
        titleBar.setTitle(title);
    }

    private void showActionMenu() {
        // The click handler compares against these same strings, so any change to an item's text
        // here must be matched in the handler below.
        List<String> itemList = new ArrayList<>();
        itemList.add("保存到手机");
        itemList.add("分享群名片");
        itemList.add("扫描二维码");

        actionMenu = new SheetDialog.SheetBuilder()
                .setItems(itemList)
                .setTouchDismiss(true)
                .setItemClickListener(new SheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(String item, int position, int title) {
                        if ("保存到手机".equals(item)) {
                            AppUiManager.getInstance().savePoster(cardView);
                        } else if ("分享群名片".equals(item)) {
                            // The poster is saved first so that its path exists; the share then
                            // runs 200 ms later as a delayed task through AppUiManager.
                            final String path = AppUiManager.getInstance().savePoster(cardView);
                            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                                @Override
                                public void execute() {
                                    SocialShareHelper.getInstance().shareImageFile(path);
                                }
                            }, 200);
                        } else if ("扫描二维码".equals(item)) {
                            // Uses permission request code 8; the scanner starts only from
                            // onGranted.
                            PermissionManager.getInstance().requestPermission(8, new PermissionManager.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // The scanner's result comes back to the hosting Activity's
                                    // onActivityResult with request code 101, and getContext()
                                    // must be an Activity for the cast.
                                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                                    ((Activity) getContext()).startActivityForResult(intent, 101);
                                }
                            });
                        }

                        // Runs after every item, including scan, so the sheet closes while the
                        // permission request or scanner opens.
                        if (actionMenu != null) {
                            actionMenu.dismiss();
                        }
                    }
                })
                .build(getContext());

        // The sheet's cancel action also dismisses it.
        actionMenu.getContentView().addCancelListener(new ActionSheetView.CancelListener() {
            @Override
            public void onCancel() {
                if (actionMenu != null) {
                    actionMenu.dismiss();
                }
            }
        });

        actionMenu.show();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        titleBar.measure(width, 0);

        ViewUtils.measureExactly(qrButton, (MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(24), MeasureSpec.EXACTLY)), MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(24), MeasureSpec.EXACTLY));

        ViewUtils.measureExactly(cardView, width - padding * 2, 0);

        setMeasuredDimension(width, height);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The icon sits 24dp in from the right edge and 40dp from the top.
        ViewUtils.layoutAt(qrButton, getMeasuredWidth() - qrButton.getMeasuredWidth() - ViewUtils.dpToPx(24),ViewUtils.dpToPx(40));
        // The card starts 90dp below the title bar's measured height.
        ViewUtils.layoutAt(cardView, padding, titleBar.getMeasuredHeight() + ViewUtils.dpToPx(90));
    }

}
