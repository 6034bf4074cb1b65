package unnamed;

import android.app.Activity;

import com.lzy.imagepicker.ImagePicker;

/**
 * The picture picker's settings for each kind of pick (one picture or several, cropped or not),
 * written into the shared ImagePicker by apply.
 */
public class PickerBuilder {
    private final Activity activity;
    private boolean multiMode;
    private int limit = 1;
    private boolean crop;
    private boolean showCamera = true;

    public PickerBuilder(Activity activity) {
        this.activity = activity;
    }

    private PickerBuilder single(boolean crop) {
        this.multiMode = false;
        this.limit = 1;
        this.crop = crop;
        return this;
    }

    public PickerBuilder forAvatar() {
        return single(true);
    }

    public PickerBuilder forGroupAvatar() {
        return single(true);
    }

    public PickerBuilder forGroupAvatarCrop() {
        return single(true);
    }

    public PickerBuilder forCoverImage() {
        return single(true);
    }

    public PickerBuilder forShareImage() {
        return single(false);
    }

    public PickerBuilder forBackgroundImage() {
        return single(false);
    }

    public PickerBuilder forMomentImage() {
        return single(false);
    }

    public PickerBuilder forWebImage(boolean crop) {
        return single(crop);
    }

    public PickerBuilder forTakePhoto(boolean crop) {
        single(crop);
        showCamera = true;
        return this;
    }

    public PickerBuilder forMultiSelect(int limit) {
        this.multiMode = true;
        this.limit = Math.max(1, limit);
        this.crop = false;
        return this;
    }

    /**
     * Writes the settings into ImagePicker and clears its previous selection. A non-null query is
     * a MIME type prefix the listed pictures must have (e.g. "image/gif").
     */
    public void apply(String query) {
        ImagePicker picker = ImagePicker.getInstance();
        picker.setMultiMode(multiMode);
        picker.setSelectLimit(limit);
        picker.setCrop(crop);
        picker.setShowCamera(showCamera);
        picker.setMimeType(query);
        picker.clearSelectedImages();
    }

    public Activity getActivity() {
        return activity;
    }
}
