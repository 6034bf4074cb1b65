/*
 * Lets the user pick or shoot images for a caller-chosen purpose and routes the result. The caller
 * passes a type, a flag, a query and a crop switch as extras. Once permission 3 is granted,
 * launchPicker configures a PickerBuilder for that type and opens the image grid with request code
 * 100. onActivityResult then does one of four things, depending on the type: report a path to
 * MediaUploader under the flag, post an Event on MainThreadEventBus, upload the image and submit
 * its URL, or set an activity result. Lab images take an extra round trip through the preview
 * screen under request code 1003.
 */
package cn.fenbedex.fensib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.CoreLog;

import unnamed.ConfigSwitch;
import unnamed.Event;
import unnamed.MainThreadEventBus;
import unnamed.ExitTransition;
import unnamed.HttpClient;
import cn.fenbedex.corelib.core.Logger;
import unnamed.ClickGuard;
import unnamed.PickerBuilder;
import unnamed.MediaUploader;
import unnamed.UserManager;

public class WaPictureSelectActivity extends Activity {


    /**
     * Purpose codes passed in the "type" extra and matched by value in launchPicker and
     * onActivityResult; TYPE_AVATAR (11) is also the default when the extra is absent.
     */
    public static int  TYPE_AVATAR = 11;
    public static int  TYPE_SINGLE_IMAGE = 15;
    public static int  TYPE_GROUP_AVATAR = 13;
    public static int TYPE_SHARE_IMAGE = 14;
    public static int TYPE_TAKE_PHOTO = 16;
    public static int TYPE_COVER_IMAGE = 17;
    public static int TYPE_PLAIN_IMAGE = 18;
    public static int TYPE_LAB_IMAGE = 19;
    public static int TYPE_TAKE_PHOTO_CROP = 20;
    public static int TYPE_LIMITED_MULTI = 21;
    public static int TYPE_BACKGROUND_IMAGE = 22;
    public static int TYPE_GROUP_AVATAR_CROP = 23;
    public static int TYPE_MOMENT_IMAGE = 24;
    public static int TYPE_WEB_AVATAR = 25;
    public static int TYPE_WEB_IMAGE = 26;
    /**
     * TYPE_VIDEO_COVER has no branch in launchPicker or onActivityResult, so the grid opens with
     * no PickerBuilder applied and a selection just finishes without reporting anything.
     */
    public static int TYPE_VIDEO_COVER = 27;
    public static int TYPE_MULTI_SELECT = 28;
    public static int TYPE_RESULT_ONLY = 29;

    /**
     * Last result list from the picker; it is null until the first result arrives and is handed to
     * the grid as its "IMAGES" extra.
     */
    private ArrayList<ImageItem> selectedItems = null;
    private int type = TYPE_AVATAR;
    private boolean crop;
    /**
     * Caller-supplied id, 0 when absent, under which MediaUploader.onUploadResult reports the
     * picked path for the web and multi-select types.
     */
    private long flag;
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getIntExtra("type", TYPE_AVATAR);
        flag = getIntent().getLongExtra("flag", 0);
        query = getIntent().getStringExtra("query");
        // crop defaults to true and only reaches the take-photo and web builders, which take it as
        // an argument.
        crop = getIntent().getBooleanExtra("crop", true);
        // The picker opens only after permission 3 is granted; a denial finishes the activity
        // without any result.
        PermissionManager.getInstance().requestPermissionFrom(3, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                launchPicker();
            }

            @Override
            public void onDenied() {
                finish();
            }
        }, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so PermissionManager can invoke the callback registered in onCreate.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void launchPicker() {
        Intent imagePickerIntent = new Intent(this, ImageGridActivity.class);
        // Stays null for any type without a branch below, in which case the grid opens
        // unconfigured.
        PickerBuilder builder = null;

        // This chain and the next are separate ifs, but because the type codes are distinct, at
        // most one branch across both assigns the builder.
        if (type == TYPE_AVATAR) {
            builder = new PickerBuilder(this).forAvatar();
            builder.apply(query);

        } else if (type == TYPE_GROUP_AVATAR) {
            builder = new PickerBuilder(this).forGroupAvatar();
            builder.apply(query);
        } else if (type == TYPE_SHARE_IMAGE) {
            builder = new PickerBuilder(this).forShareImage();
            builder.apply(query);

        }

        if (type == TYPE_SINGLE_IMAGE) {
            builder = new PickerBuilder(this).forAvatar();
            builder.apply(query);
        } else if (type == TYPE_TAKE_PHOTO || type == TYPE_RESULT_ONLY) {
            // TYPE_TAKE_PHOTO and TYPE_RESULT_ONLY share the camera builder and the TAKE extra;
            // they differ only in onActivityResult, where TYPE_RESULT_ONLY posts the whole list
            // and TYPE_TAKE_PHOTO posts the first path.
            builder = new PickerBuilder(this).forTakePhoto(crop);
            builder.apply(query);
            imagePickerIntent.putExtra("TAKE", true);  //拍照
        } else if (type == TYPE_COVER_IMAGE) {
            builder = new PickerBuilder(this).forCoverImage();
            builder.apply(query);
        } else if (type == TYPE_PLAIN_IMAGE) {
            builder = new PickerBuilder(this).forAvatar();
            builder.apply(query);
        } else if (type == TYPE_LAB_IMAGE) {
            builder = new PickerBuilder(this).forShareImage();
            builder.apply(query);
        } else if (type == TYPE_TAKE_PHOTO_CROP) {
            builder = new PickerBuilder(this).forAvatar();
            builder.apply(query);
        } else if (type == TYPE_LIMITED_MULTI || type == TYPE_MULTI_SELECT) {
            // The "limit" extra caps the selection and defaults to 1 when absent.
            int limit = getIntent().getIntExtra("limit", 1);
            builder = new PickerBuilder(this).forMultiSelect(limit);
            builder.apply(query);
        } else if (type == TYPE_BACKGROUND_IMAGE) {
            builder = new PickerBuilder(this).forBackgroundImage();
            builder.apply(query);
        } else if (type == TYPE_GROUP_AVATAR_CROP) {
            builder = new PickerBuilder(this).forGroupAvatarCrop();
            builder.apply(query);
        } else if (type == TYPE_MOMENT_IMAGE) {
            builder = new PickerBuilder(this).forMomentImage();
            builder.apply(query);
        } else if (type == TYPE_WEB_AVATAR) {
            builder = new PickerBuilder(this).forWebImage(crop);
            builder.apply(query);
        } else if (type == TYPE_WEB_IMAGE) {
            builder = new PickerBuilder(this).forWebImage(crop);
            builder.apply(query);
            // Only TYPE_WEB_IMAGE sets WEB_IMAGE; TYPE_WEB_AVATAR otherwise uses the same builder.
            imagePickerIntent.putExtra("WEB_IMAGE", true);
        }
        imagePickerIntent.putExtra("IMAGES", selectedItems);

        // onActivityResult checks request code 100 to accept grid results and to decide whether
        // lab images still need the preview step.
        startActivityForResult(imagePickerIntent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS carries a selection, 1006 means the default avatar was chosen, and any
        // other code, including a cancel, just finishes.
        if (resultCode == com.lzy.imagepicker.ImagePicker.RESULT_CODE_ITEMS) {
            // 1003 is the preview screen launched below for TYPE_LAB_IMAGE. Missing data or any
            // other request code only shows a toast and leaves the activity open.
            if (data != null && (requestCode == 100 || requestCode == 1003)) {
                selectedItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Web types report only the first item's path under the caller's flag
                // and then finish. An empty selection reports nothing.
                if (type == TYPE_WEB_AVATAR || type == TYPE_WEB_IMAGE) {
                    if (!selectedItems.isEmpty()) {
                        MediaUploader.getInstance().onUploadResult(flag, selectedItems.get(0).path);
                    }
                    finish();
                    return;
                }
                // The whole list goes out in one Event, but the flag callback fires only for
                // exactly one item; picking 3 images posts the Event and reports no path.
                if (type == TYPE_LIMITED_MULTI || type == TYPE_MULTI_SELECT || type == TYPE_RESULT_ONLY) {
                    Event event = new Event();
                    event.type = type;
                    event.items = selectedItems;
                    MainThreadEventBus.getInstance().post(event);
                    if (selectedItems.size() == 1) {
                        MediaUploader.getInstance().onUploadResult(flag, selectedItems.get(0).path);
                    }
                    finish();
                    return;
                }

                // One Event is shared by all loop passes so TYPE_LAB_IMAGE can accumulate paths
                // into it.
                Event event = new Event();
                int i = 0;
                for (ImageItem imageItem : selectedItems) {
                    Logger.log("yyy", imageItem.name + ":" + imageItem.path);
                    // Every type except TYPE_LAB_IMAGE acts on the first item only; later items
                    // are just logged.
                    if (i == 0) {
                        if (type == TYPE_AVATAR) {
                            // The local file URI goes into the profile at once. A
                            // NullPointerException from that update is swallowed so the upload
                            // below still runs, and submitAvatarUrl later passes the uploaded URL
                            // to updateProfile.
                            try {
                                UserManager.getInstance().updateProfile("file://" + imageItem.path, true);
                            } catch (NullPointerException npe) {
                            }

                            uploadPicture(imageItem.path);
                        } else if (type == TYPE_GROUP_AVATAR) {
                            // Group avatars go to MediaUploader.uploadIcon and post no Event here.
                            cropPicture(imageItem.path);
                        } else if (type == TYPE_SHARE_IMAGE) {
                            // This local flag shadows the field but reads the same extra, and it
                            // is attached only when non-zero. The result reaches the caller
                            // through the finish call after the loop.
                            long flag = getIntent().getLongExtra("flag", 0);
                            Intent intent = new Intent(this, WaMainActivity.class);
                            intent.putExtra("path", imageItem.path);
                            if (flag != 0) {
                                intent.putExtra("flag", flag);
                            }
                            setResult(Activity.RESULT_OK, intent);
                        }

                        if (type == TYPE_SINGLE_IMAGE) {
                            event.type = TYPE_SINGLE_IMAGE;
                            event.path = imageItem.path;
                            MainThreadEventBus.getInstance().post(event);
                        } else if (type == TYPE_TAKE_PHOTO) {
                            event.type = TYPE_TAKE_PHOTO;
                            event.path = imageItem.path;
                            MainThreadEventBus.getInstance().post(event);
                        } else if (type == TYPE_COVER_IMAGE) {
                            event.type = TYPE_COVER_IMAGE;
                            event.path = imageItem.path;
                            MainThreadEventBus.getInstance().post(event);
                            try {
                                UserManager.getInstance().updateProfile("file://" + imageItem.path, true);
                            } catch (NullPointerException npe) {
                            }

                            uploadPicture(imageItem.path);

                        } else if (type == TYPE_PLAIN_IMAGE) {
                            event.type = TYPE_PLAIN_IMAGE;
                            event.path = imageItem.path;
                            MainThreadEventBus.getInstance().post(event);
                        } else if (type == TYPE_TAKE_PHOTO_CROP) {
                            event.type = TYPE_TAKE_PHOTO_CROP;
                            event.path = imageItem.path;
                            MainThreadEventBus.getInstance().post(event);
                        } else if (type == TYPE_BACKGROUND_IMAGE) {
                            event.type = TYPE_BACKGROUND_IMAGE;
                            event.path = imageItem.path;
                            MainThreadEventBus.getInstance().post(event);

                            uploadPicture(imageItem.path);

                            try {
                                UserManager.getInstance().updateProfileField("file://" + imageItem.path);
                            } catch (NullPointerException e) {
                            }
                        } else if (type == TYPE_GROUP_AVATAR_CROP) {
                            event.type = TYPE_GROUP_AVATAR_CROP;
                            event.path = imageItem.path;
                            MainThreadEventBus.getInstance().post(event);
                            CoreLog.log("dev: pictureselectActivity:select group avatar");
                        } else if (type == TYPE_MOMENT_IMAGE) {
                            event.type = TYPE_MOMENT_IMAGE;
                            event.path = imageItem.path;
                            MainThreadEventBus.getInstance().post(event);
                        }

                    }

                    // Lab images are handled on every item, not just the first.
                    if (type == TYPE_LAB_IMAGE) {
                        CoreLog.log("dev: lab image: request code:" + requestCode);
                        CoreLog.log("dev: lab image: result code:" + resultCode);
                        boolean fromPreviewActivity = data.getExtras().getBoolean("from_preview");  //默认为false
                        // On the first pass, a result straight from the grid opens the preview
                        // under 1003 and returns without finishing, so this activity stays to
                        // receive the preview's result. On the second pass, from 1003, the paths
                        // are collected.
                        if (requestCode == 100 && !fromPreviewActivity) {
                            Intent intent = new Intent(this, ImagePreviewActivity.class);
                            intent.putExtra("selected_image_position", 0);
                            String taked_image_path = com.lzy.imagepicker.ImagePicker.getInstance().getTakeImagePath();
                            // A non-null taked_image_path is appended to the selected images before
                            // that list is handed to the preview.
                            if (taked_image_path != null) {
                                ImageItem imageItem_temp = new ImageItem();
                                imageItem_temp.path = taked_image_path;
                                // Appends to the picker's shared selection list itself, so the
                                // preview shows the camera shot as one more item.
                                com.lzy.imagepicker.ImagePicker.getInstance().getSelectedImages().add(imageItem_temp);
                            }
                            intent.putExtra("extra_image_items", com.lzy.imagepicker.ImagePicker.getInstance().getSelectedImages());
                            intent.putExtra("isOrigin", false);
                            intent.putExtra("extra_from_items", true);
                            startActivityForResult(intent, 1003);
                            return;
                        }
                        event.type = TYPE_LAB_IMAGE;
                        event.path = imageItem.path;
                        // Paths accumulate across passes, and the Event is posted once, on the
                        // last index; with 3 items it is posted at i = 2 holding all three paths.
                        if (event.items == null) {
                            event.items = new ArrayList<String>();
                        }
                        event.items.add(imageItem.path);
                        if (i == selectedItems.size() - 1 ) {
                            MainThreadEventBus.getInstance().post(event);
                        }

                    }
                    i++;
                }
                // Ends every RESULT_CODE_ITEMS branch that did not return early, which also
                // delivers any result set for TYPE_SHARE_IMAGE.
                finish();
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }

        } else if (resultCode == 1006) {
            //如果是用默认头像
            if (requestCode == 100) {
                if (type == TYPE_AVATAR) {
                    UserManager.getInstance().updateProfile("http://image.example/avatar/default_avatar.png", true);
                    submitAvatarUrl("http://image.example/avatar/default_avatar.png");
                }
            }
            finish();
        } else {
            finish();
        }
    }

    /**
     * Submits the uploaded URL unless ClickGuard.isEmpty reports it empty, in which case nothing
     * is sent to the server.
     */
    private void uploadPicture(String path) {
        MediaUploader.getInstance().uploadImage(path, new MediaUploader.UrlCallback() {
            @Override
            public void onResult(final String url) {
                if (ClickGuard.isEmpty(url)) {
                    return;
                }

                submitAvatarUrl(url);
            }
        });
    }

    /**
     * Applies a remote image URL to the local profile and posts it with the user's uid.
     * TYPE_BACKGROUND_IMAGE uses the background endpoint and the "image" key; every other type
     * uses the avatar endpoint and "avatar_url". The null callback means the server's reply is not
     * examined.
     */
    private void submitAvatarUrl(String imgUrl) {
        if (imgUrl == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        int uid = AppConfig.getUid();
        try {
            jo.put("uid", uid);
            String url;
            if (type == TYPE_BACKGROUND_IMAGE) {
                url = "https://api.example/profile/user/background/post";
                UserManager.getInstance().updateProfileField(imgUrl);

                jo.put("image", imgUrl);
            } else {
                url = "https://api.example/profile/user/avatar/post";
                UserManager.getInstance().updateProfile(imgUrl, false);

                jo.put("avatar_url", imgUrl);
            }
            HttpClient.post(url, jo.toString(), (HttpClient.Callback) null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void cropPicture(String path) {
        MediaUploader.getInstance().uploadIcon(path);
    }


    @Override
    public void finish() {
        // isFinishing() is false only before the first super.finish, so a repeated finish() does
        // not replay the exit transition.
        if (ConfigSwitch.isEnabled() && !isFinishing()) {
            ExitTransition.from(this).play();
        }
        super.finish();
    }
}
