/*
 * Chat background settings page: a white vertical column with a title bar and two picker rows.
 * Each row click goes to MediaUploader.pickImageWithCrop, and the message delivered through onFail
 * is forwarded to the ImageSelectListener as the selected image; onReceive is left empty. The
 * first row checks camera permission before picking and the second does not. addItem and
 * addLastItem set the first and end flags that SettingItemView reads for its top gap and divider
 * widths.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;

//聊天背景设置页面
public class ChatBackgroundView extends LinearLayout {
    //titlebar
    private SimpleTitleBar titleBar;
    //从相册中选择或者拍一张
    private TextSettingItemView cameraItem, albumItem;
    /**
     * Receives the picker's result message; while it is null, results are dropped.
     */
    private ImageSelectListener imageSelectListener;



    public ChatBackgroundView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);

        /* set titleBar */
        titleBar = new SimpleTitleBar(context);
        titleBar.setTitle("聊天背景");
        addView(titleBar);

        /*addItem*/
        cameraItem = new TextSettingItemView(context);
        addItem("从相册中选择",cameraItem);

        cameraItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission this tap only asks for camera and storage permissions
                // with request code 8 and starts no picker, so the user has to tap again once they
                // are granted. The context must be an Activity for the cast to succeed.
                if (!hasPermission(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions((Activity) ChatBackgroundView.this.getContext(),new String[]{
                            Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },8);
                }else {
                    MediaUploader.getInstance().pickImageWithCrop(getContext(), new MessageListener() {
                        @Override
                        public void onReceive(String message) {

                        }

                        @Override
                        public void onFail(String message) {
                            // The message delivered to onFail is the one passed on as the selected
                            // image.
                            if (imageSelectListener != null) {
                                imageSelectListener.onImageSelected(message);
                            }
                        }

                        @Override
                        public boolean isConnected() {
                            // This picker call reports itself as connected; the second row's call
                            // reports false.
                            return true;
                        }
                    },"bg_sss",false);
                }
            }
        });

        albumItem = new TextSettingItemView(context);
        // addLastItem marks this as the closing row, so its bottom divider runs the full width.
        addLastItem("拍一张",albumItem);
        albumItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row calls the picker without any permission check.
                MediaUploader.getInstance().pickImageWithCrop(getContext(), new MessageListener() {
                    @Override
                    public void onReceive(String message) {

                    }

                    @Override
                    public void onFail(String message) {
                        if (imageSelectListener != null) {
                            imageSelectListener.onImageSelected(message);
                        }
                    }

                    @Override
                    public boolean isConnected() {
                        return false;
                    }
                },"bg_s_t",false);
            }
        });

    }

    private boolean hasPermission(@NonNull String permission) {//检测某个权限
        return ActivityCompat.checkSelfPermission(getContext(),permission) == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Marks the row as the first of a group: SettingItemView then adds a 6dp gap and shows the top
     * divider, and the bottom divider is inset by 16dp.
     */
    private void addItem(String title, SettingItemView itemView) {
        itemView.setTitle(title);
        itemView.setFirst(true);
        itemView.setEnd(false);
        addView(itemView);
    }

    public void setImageSelectListener(ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }

    /**
     * Marks the row as the last of a group: no top gap or top divider, and a full-width bottom
     * divider.
     */
    private void addLastItem (String title, SettingItemView itemView) {
        itemView.setTitle(title);
        itemView.setFirst(false);
        itemView.setEnd(true);
        addView(itemView);
    }

    /**
     * Implemented by the host to receive the picker's result message as a file path.
     */
    public interface ImageSelectListener {
        void onImageSelected(String filePath);
    }
}
