/*
 * Full-screen QR card page: a title bar, a share icon near the top right, and a QrCodeCardView for
 * the signed-in user filling the space below the bar. Tapping the icon opens a sheet dialog with
 * three actions, matched by their labels: save the card's content view as a poster, save it and
 * then share the saved file, or request a permission and start a scanner activity for a result.
 * The sheet is dismissed after any item is picked and on cancel.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;
import cn.fenbedex.fensib.widget.ActionSheetView;
import cn.fenbedex.fensib.widget.SheetDialog;

import cn.fenbedex.fensib.widget.TitleBar;
public class ShareCardView extends ViewGroup {

    private FluentImageView backButton;
    private TitleBar titleBar;

    private QrCodeCardView cardView;
    private SheetDialog shareDialog;
    private int padding;

    public ShareCardView(Context context) {
        super(context);
        setBackgroundColor(0xFFEDEDED);

        padding = ViewUtils.dpToPx(24);

        titleBar = new TitleBar(context);
        titleBar.setTitle("二维码名片");
        addView(titleBar);

        backButton = new FluentImageView(context);
        backButton.setImageResource(R.drawable.share_menu);
        backButton.setOnTap(new Runnable() {
            @Override public void run() {
                showShareMenu();
            }
        });
        // Index 0 means the icon is drawn first, beneath later children where their bounds
        // overlap.
        addView(backButton, 0);

        cardView = new QrCodeCardView(getContext(), AppConfig.getUid());
        addView(cardView);
    }

    private void showShareMenu(){
        List<String> items = new ArrayList<>();
        items.add("保存到手机");
        items.add("分享二维码");
        items.add("扫描二维码");

        // A new dialog is built on every tap, and the field always points to the latest one, which
        // the listeners below dismiss.
        shareDialog = new SheetDialog.SheetBuilder()
                .setItems(items)
                .setTouchDismiss(true)
                .setItemClickListener(new SheetDialog.ItemClickListener() {

                    @Override public void onItemClick(String text, int position, int cardPosition) {
                        // Items are matched by their label text, so a label changed above must be
                        // changed in its branch too.
                        if ("保存到手机".equals(text)){
                            AppUiManager.getInstance().savePoster(cardView.getContentView());
                        } else if ("分享二维码".equals(text)){
                            // savePoster returns the saved file's path; the share is then posted
                            // 200 ms later through postTaskDelayed.
                            final String path = AppUiManager.getInstance().savePoster(cardView.getContentView());

                            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                                @Override public void execute() {
                                    SocialShareHelper.getInstance().shareImageFile(path);
                                }
                            }, 200L);
                        } else if ("扫描二维码".equals(text)){
                            PermissionManager.getInstance().requestPermission(8, new PermissionManager.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    Intent scanIntent = new Intent(getContext(), CaptureActivity.class);
                                    // The cast requires this view's context to be an Activity; any
                                    // other context throws ClassCastException.
                                    Activity activity = (Activity)getContext();
                                    // The scan result comes back to that activity's
                                    // onActivityResult with request code 101.
                                    activity.startActivityForResult(scanIntent, 101);
                                }
                            });
                        }

                        // The dialog is dismissed for every item, including the scan case, where
                        // the permission callback may run after the dismissal.
                        if (shareDialog != null){
                            shareDialog.dismiss();
                        }
                    }
                })
                .build(getContext());

        shareDialog.getContentView().addCancelListener(new ActionSheetView.CancelListener() {
            @Override public void onCancel() {
                if (shareDialog != null){
                    shareDialog.dismiss();
                }
            }
        });
        shareDialog.show();
    }


    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        titleBar.measure(width, 0);
        ViewUtils.measureExactly(backButton, MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(24), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(24), MeasureSpec.EXACTLY));

        // The card gets all the height left below the title bar.
        ViewUtils.measureExactly(cardView, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0,0);
        // The icon sits 24dp from the right edge and 40dp from the top; at 3x on a 1080px width
        // that is x = 1080 - 72 - 72 = 936 and y = 120.
        ViewUtils.layoutAt(backButton, getMeasuredWidth() - backButton.getMeasuredWidth() - ViewUtils.dpToPx(24), ViewUtils.dpToPx(40));

        ViewUtils.layoutAt(cardView, 0, titleBar.getMeasuredHeight());
    }
}
