/*
 * Builds a floating card that previews one chat list item over a parent view, with a content view
 * chosen by the item's type, a close button and a jump button. The constructor picks ImageItemView
 * for "image" or ImageTextItemView for "image_text" and binds it once. For other types, content
 * stays null and attachTo does not add the card. attachTo adds the card as the parent's last child
 * and places it from the bottom. The close button removes it, and the jump button first sends the
 * item into the PrivateTalkView parent's conversation and then removes it. The card's onMeasure
 * and onLayout size it around the content plus padding and place the buttons relative to the
 * content.
 */
package cn.fenbedex.fensib.chat.bar;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import android.graphics.Bitmap;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.talk.private_talk.PrivateTalkView;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import unnamed.BitmapSizeCalculator;
import unnamed.ImageTintTransform;
import unnamed.ImageResizeTransform;
import unnamed.ViewUtils;

public class BarItemView extends FrameLayout {

    /**
     * Both content views implement this, so the constructor can fill whichever one it created with
     * the same item.
     */
    interface Binder2 {
        void bind(ChatListItem item);
    }

    private ImageView closeButton;
    private Binder2 content;
    private ChatListItem item;
    private ImageView jumpButton;

    /**
     * Inset of the content on each side: onMeasure adds it twice to each dimension and onLayout
     * places the content at (padding, padding). The close button is laid out at (0, 0), so it sits
     * on the content's top-left corner.
     */
    private int padding = ViewUtils.dpToPxRounded(9);

    public BarItemView(@NonNull Context context, ChatListItem item) {
        super(context);

        // 拦截点击事件
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        this.item = item;
        // Type strings select the content view; an item of any other type gets no content, and
        // nothing is added or bound.
        if ("image".equals(item.getType())) {
            this.content = new ImageItemView (getContext());
        } else if ("image_text".equals(item.getType())) {
            this.content = new ImageTextItemView(getContext());
        }
        if (this.content != null) {
            this.addView((View) this.content);
            this.content.bind(this.item);
        }

        this.closeButton = new ImageView(context);
        this.closeButton.setImageResource(R.drawable.ic_archive_card_close);
        this.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal needs the current parent; a click after the card is already removed
                // finds none and does nothing.
                if (BarItemView.this.getParent() != null) {
                    BarItemView.this.detachFrom((ViewGroup) BarItemView.this.getParent());
                }
            }
        });
        this.addView(this.closeButton);

        this.jumpButton = new ImageView(context);
        // The image-text card uses its own jump icon; the icon's size is set later in onMeasure.
        if ("image_text".equals(this.item.getType())) {
            this.jumpButton.setImageResource(R.drawable.ic_chat_card_jump_2);
        } else {
            this.jumpButton.setImageResource(R.drawable.ic_chat_card_jump);
        }
        this.jumpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding happens only when the card's direct parent is a PrivateTalkView,
                // whose talkModel is passed along with the item; in any other parent the click
                // just removes the card.
                if (BarItemView.this.getParent() != null && BarItemView.this.getParent() instanceof PrivateTalkView) {
                    if ("image_text".equals(BarItemView.this.item.getType())) {
                        // Uses the already parsed model first and falls back to parsing the raw
                        // data string. If both fail, the click returns early and the card stays
                        // attached.
                        JSONObject object = (JSONObject) BarItemView.this.item.getDataModel();
                        if (object == null) {
                            try {
                                object = new JSONObject(BarItemView.this.item.getData());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (object == null) {
                            return;
                        }

                        // Each field is read with optString, so a missing key does not throw here.
                        PrivateTalkView.sendImageText(
                                object.optString("title"),
                                object.optString("sub_title"),
                                object.optString("url"),
                                object.optString("jump_key"),
                                object.optString("jump_type"),
                                ((PrivateTalkView) BarItemView.this.getParent()).talkModel);
                    } else if ("image".equals(BarItemView.this.item.getType())) {
                        // 转发出去一个消息
                        String uri = new ImageResult(BarItemView.this.item.getData()).getSrc(0);
                        // Only the first source of the image result is forwarded.
                        PrivateTalkView.sendImageTo(uri, ((PrivateTalkView) BarItemView.this.getParent()).talkModel);
                    }
                }

                // Both branches end here, so a forwarded card is removed from the screen.
                if (BarItemView.this.getParent() != null) {
                    BarItemView.this.detachFrom((ViewGroup) BarItemView.this.getParent());
                }
            }
        });
        this.addView(this.jumpButton);
    }

    /**
     * Does nothing if the card already has any parent or has no content view. The parent must already be measured. For
     * example, with a parent 1000px high, a card 108px high and bottomOffset 50, the top is placed
     * at 842.
     */
    public void attachTo(ViewGroup parent, int bottomOffset) {
        if (this.getParent() != null || this.content == null) {
            return;
        }

        // Adding at the child count puts the card last, so it draws over the parent's other
        // children.
        parent.addView(this, parent.getChildCount());
        // Specs of 0 are UNSPECIFIED mode, and onMeasure here ignores its specs anyway, so the
        // size comes from the content alone.
        this.measure(0, 0);
        // The left edge is fixed at 16dp; the top puts the card's bottom bottomOffset pixels above
        // the parent's measured bottom.
        ViewUtils.layoutAt(this, ViewUtils.dpToPxRounded(16), parent.getMeasuredHeight() - this.getMeasuredHeight() - bottomOffset);

        parent.invalidate();
    }

    public void detachFrom(ViewGroup parent) {
        parent.removeView(this);
    }

    /**
     * Sizes from the content, not from the given specs. An image card reserves extra width right
     * of the content for the jump button: if the close button measures 20dp, that is 90 + 20 + 16
     * + 18 = 144dp. An image-text card adds only padding, 300 + 18 = 318dp, because its jump
     * button sits inside the content. Height is content height plus padding, 90 + 18 = 108dp for
     * either card.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ((View) this.content).measure(0, 0);

        ViewUtils.setSquareSize(this.closeButton, ViewUtils.dpToPxRounded(20));

        int width = 0;
        if (this.content instanceof ImageItemView) {
            ViewUtils.setSquareSize(this.jumpButton, ViewUtils.dpToPxRounded(32));
            width = ((ImageItemView) this.content).getMeasuredWidth() + closeButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(16) + padding * 2;
        } else {
            ViewUtils.setSquareSize(this.jumpButton, ViewUtils.dpToPxRounded(24));
            width = ((View) this.content).getMeasuredWidth () + padding * 2;
        }
        this.setMeasuredDimension(width, ((View) this.content).getMeasuredHeight() + padding * 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt ((View) this.content, padding, padding);
        ViewUtils.layoutAt (this.closeButton, 0, 0);

        // For an image-text card, the jump button sits inside the content, 20dp from its right
        // edge. For an image card this is replaced by a position 8dp right of the content, in the
        // width onMeasure reserved.
        int x = ((View) this.content).getRight() - this.jumpButton.getMeasuredWidth() - ViewUtils.dpToPxRounded(20);
        if (this.content instanceof ImageItemView) {
            x = ((ImageItemView) this.content).getRight() + ViewUtils.dpToPxRounded(8);
        }
        ViewUtils.alignVertically(jumpButton, (View) this.content, x);
    }

    /**
     * Square image card: a 74dp image centered in a 90dp framed background.
     */
    class ImageItemView extends FrameLayout implements Binder2 {

        ImageView imageView;

        public ImageItemView(@NonNull Context context) {
            super(context);

            this.imageView = new ImageView(context);
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.setBackgroundResource(R.drawable.bg_chat_card_item);
            this.addView(this.imageView);
        }

        @Override
        public void bind(ChatListItem item) {
            // Loads only the first source of the item's image data.
            String url = new ImageResult(item.getData()).getSrc(0);

            // construct request options
            BitmapSizeCalculator calculator = new BitmapSizeCalculator(this.getContext());
            // The transformations run in the listed order: center crop first, then the tint and
            // resize transforms.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .centerCrop()
                    .transform(new MultiTransformation<Bitmap>(
                            new CenterCrop(),
                            new ImageTintTransform(this.getContext()),
                            new ImageResizeTransform(this.getContext(), calculator)));
            options.placeholder(R.drawable.def_square_image);

            // load into image view
            ImageLoader.with(this.getContext())
                    .load(url)
                    .apply(options)
                    .into(this.imageView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Fixed sizes whatever the parent's specs; once onLayout centers the image, the 16dp
            // difference leaves an 8dp frame on each side.
            ViewUtils.setSquareSize(this.imageView, ViewUtils.dpToPxRounded(74));
            this.setMeasuredDimension(ViewUtils.dpToPxRounded(90), ViewUtils.dpToPxRounded(90));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.centerOn(this.imageView, this);
        }
    }

    /**
     * Wide card with a cover image on the left and a title and subtitle stacked to its right.
     */
    class ImageTextItemView extends FrameLayout implements Binder2 {

        final int itemWidth = ViewUtils.dpToPxRounded(252);
        final int itemHeight = ViewUtils.dpToPxRounded(90);

        protected ImageView coverImage;
        protected TextView titleView;
        protected TextView subtitleView;

        public ImageTextItemView(Context context) {
            super(context);

            this.titleView = new TextView(context);
            this.titleView.setTextSize(16);
            this.titleView.setTextColor(0xff424242);
            this.titleView.setMaxLines(2);
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
            this.addView(this.titleView);

            this.subtitleView = new TextView(context);
            this.subtitleView.setTextColor(0xff666666);
            this.subtitleView.setTextSize(13);
            this.subtitleView.setSingleLine();
            this.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            this.addView(this.subtitleView);

            this.coverImage = new ImageView(context);
            this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.coverImage.setBackgroundColor(0xffcccccc);
            this.addView(this.coverImage);

            this.setBackgroundResource(R.drawable.bg_chat_card_item);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The card is 300dp wide. Text is measured at an exact 154dp width with an unspecified
            // height, so the two-line title and the single-line subtitle ellipsize within that
            // width.
            int measureWidth = ViewUtils.dpToPxRounded(300) ;
            int measureHeight = itemHeight;

            ViewUtils.setSquareSize(this.coverImage, ViewUtils.dpToPxRounded(66));

            int textWidth = ViewUtils.dpToPxRounded(154);
            this.titleView.measure(View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.EXACTLY), 0);
            this.subtitleView.measure(View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.EXACTLY), 0);

            this.setMeasuredDimension(measureWidth, measureHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.alignVertically(this.coverImage, this, ViewUtils.dpToPxRounded(12));
            // The combined height of title, 4dp gap and subtitle is subtracted from the card
            // height and halved to center the text block. For example, a 90px card with a 40px
            // title, a 20px subtitle and a 4px gap gives 64, so the title's top is at 13.
            int contentWidth = this.titleView.getMeasuredHeight() + this.subtitleView.getMeasuredHeight() + ViewUtils.dpToPxRounded(4);
            // Text starts 8dp right of the cover, which begins 12dp from the left edge and is 66dp
            // wide, so at 86dp.
            ViewUtils.layoutAt(this.titleView, this.coverImage.getRight() + ViewUtils.dpToPxRounded(8), (this.getMeasuredHeight() - contentWidth) / 2);
            ViewUtils.layoutAt(this.subtitleView, this.titleView.getLeft(), this.titleView.getBottom() + ViewUtils.dpToPxRounded(4));
        }

        @Override
        public void bind(ChatListItem item) {
            // Same fallback as the jump button: the parsed model first, then the raw data. If both
            // fail, the views keep their empty state and no image is loaded.
            JSONObject object = (JSONObject) item.getDataModel();
            if (object == null) {
                try {
                    object = new JSONObject(item.getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (object == null) {
                return;
            }

            this.titleView.setText(object.optString("title"));
            this.subtitleView.setText(object.optString("sub_title"));
            ImageLoader.with(this.getContext())
                    .load(object.optString("url"))
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(this.coverImage);
        }
    }
}
