/*
 * Shows a fixed-height bar with a 24dp avatar for each selected group, followed by a single-line
 * search input. When there are no avatars, a search icon is shown before the input instead. Typing
 * is debounced: every change cancels and reposts searchRunnable 300ms later, and that runnable
 * sends the current text to searchCallback. Each avatar stores its model as a view tag; tapping it
 * removes the avatar and reports the model through selectCallback. Avatars are tracked in
 * itemViews and matched by groupId.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;

import unnamed.ImageLoader;
import unnamed.ViewUtils;

/**
 *
 * 选择圈子栏
 */
public class SelectedGroupBar extends FrameLayout {
    /**
     * The height is fixed at 48dp regardless of the height the parent measure spec offers.
     */
    private int height;
    private EditText searchInput;
    private ResultCallback<String>  searchCallback;
    private ResultCallback<GroupInfoModel>  selectCallback;
    /**
     * Avatars are kept in insertion order, which is also their left-to-right layout order.
     */
    private ArrayList<ImageView> itemViews = new ArrayList<>();
    private ImageView searchIcon;
    private View divider;
    private boolean inPublish = false;

    public SelectedGroupBar(Context context, ResultCallback<String>  searchCallback,
                            ResultCallback<GroupInfoModel> selectCallback) {
        super(context);

        this.searchCallback = searchCallback;
        this.selectCallback = selectCallback;
        height = ViewUtils.dpToPxRounded(48);


        this.divider = new View(getContext());
        divider.setBackgroundColor(0xfff1f3f5);
        // The divider stays hidden until setIsInPublish(true) is called.
        divider.setVisibility(GONE);
        addView(divider);

        this.searchIcon = new ImageView(getContext());
        searchIcon.setImageResource(R.drawable.ic_topic_search);
        addView(searchIcon);

        this.searchInput = new EditText(getContext());
        this.searchInput.setHint("搜索圈子");
        this.searchInput.setBackgroundColor(Color.TRANSPARENT);
        this.searchInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.searchInput.setTextColor(0xff424242);
        this.searchInput.setTextSize(15);
        this.searchInput.setHintTextColor(0xffa6a6a6);
        this.searchInput.setPadding(0, 0, 0, 0);
        this.searchInput.setSingleLine();
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is the debounce. Typing "a" and then "ab" within 300ms cancels the first
                // post, so only one search runs, for "ab".
                removeCallbacks(searchRunnable);
                postDelayed(searchRunnable, 300);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addView(this.searchInput);
    }

    /**
     * Field initialisers run before the constructor body, so this runnable already exists when the
     * text listener can fire.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchCallback.onResult(null, searchInput.getText().toString());
        }
    };


    public void setIsInPublish(boolean inPublish) {
        this.inPublish = inPublish;
        // Passing false hides nothing again and does not reset the background.
        if(inPublish) {
            this.divider.setVisibility(View.VISIBLE);
            this.setBackgroundColor(0xffffffff);
        }
    }

    public void addModel(GroupInfoModel model) {
        final BorderedImageView imageView = new BorderedImageView(getContext());
        // The handler reads the model back from the view tag, removes its own avatar, and only
        // then notifies selectCallback.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupInfoModel model = (GroupInfoModel) imageView.getTag(R.id.main_and_tag);
                removeModel(model);
                selectCallback.onResult(null, model);
            }
        });
        // The "random" entry shows a fixed drawable with no border instead of loading an avatar.
        if(model.groupId.equals("random")) {
            ImageLoader.with(getContext()).
                    load(R.drawable.fensi_logo_about)
                    .into(imageView);
            imageView.setShowBorder(false);
        } else {
            imageView.loadImage(model.avatar, ViewUtils.dpToPxRounded(24));
        }

        // model.theme must be non-null at this point.
        imageView.setBorderColor(0, model.theme.getHighlightColor());
        imageView.setTag(R.id.main_and_tag, model);

        addView(imageView);
        itemViews.add(imageView);

        // The search icon is hidden as soon as there is at least one avatar.
        searchIcon.setVisibility(GONE);
    }

    /**
     * Only the first avatar with a matching groupId is removed. With no match, the only effect is
     * the icon check that follows.
     */
    public void removeModel(GroupInfoModel model) {
        for (int i = 0; i < itemViews.size(); i++) {
            ImageView itemView = itemViews.get(i);
            GroupInfoModel itemModel = (GroupInfoModel) itemView.getTag(R.id.main_and_tag);

            if(itemModel.groupId.equals(model.groupId)) {
                removeView(itemView);
                itemViews.remove(itemView);
                break;
            }
        }

        if (itemViews.size() == 0) {
            searchIcon.setVisibility(VISIBLE);
        }
    }

    public void clearModels() {
        for (int i = 0; i < itemViews.size(); i++) {
            ImageView imageView = itemViews.get(i);
            removeView(imageView);
        }
        itemViews.clear();
        searchIcon.setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = this.height;
        // The divider is 1dp tall and spans the full width at the top.
        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPxRounded(1));
        ViewUtils.setSquareSize(searchIcon, ViewUtils.getDefaultPadding());
        // This is the default input width, used when there are no avatars. The input starts at 2.5
        // paddings from the left, so subtracting 3 paddings leaves half a padding on the right.
        ViewUtils.measureExactly(searchInput, width - ViewUtils.getDefaultPadding() * 3,
                ViewUtils.dpToPx(22));

        for (int i = 0; i < itemViews.size(); i++) {
            ImageView imageView = itemViews.get(i);
            ViewUtils.setSquareSize(imageView, ViewUtils.dpToPxRounded(24));
        }

        if(itemViews.size() > 0) {
            // With n avatars, the width left for the input is the width minus 2 paddings, an 8dp
            // gap, n times 24dp and (n-1) times 4dp. At density 3 with n=2, that is width - 2p -
            // 24 - 144 - 12 px.
            int preMeasureWidth = width
                    - ViewUtils.getDefaultPadding() * 2
                    - ViewUtils.dpToPxRounded(8)
                    - itemViews.size() * ViewUtils.dpToPxRounded(24)
                    - (itemViews.size() - 1) * ViewUtils.dpToPxRounded(4);
            ViewUtils.measureExactly(searchInput, preMeasureWidth, ViewUtils.dpToPx(22));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(divider, 0, 0);
        if (itemViews.size() == 0) {
            int x = ViewUtils.getDefaultPadding();
            // The icon is a square whose side equals the default padding, so this centres it
            // vertically.
            int y = (height - ViewUtils.getDefaultPadding()) / 2;
            ViewUtils.layoutAt(searchIcon, x, y);

            x += ViewUtils.getDefaultPadding() +
                    ViewUtils.getDefaultPadding() / 2;
            y = (height - searchInput.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(searchInput, x, y);
        } else {
            int x = ViewUtils.getDefaultPadding();

            for (int i = 0; i < itemViews.size(); i++) {
                ImageView imageView = itemViews.get(i);
                int y = (height - imageView.getMeasuredHeight()) / 2;

                ViewUtils.layoutAt(imageView, x, y);
                x += imageView.getMeasuredWidth() + ViewUtils.dpToPxRounded(4);
            }

            // After the loop, x already includes a trailing 4dp step, so the input starts 12dp
            // after the last avatar.
            x += ViewUtils.dpToPxRounded(8);

            int y = (height - searchInput.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(searchInput, x, y);
        }
    }
}
