/*
 * Renders a shared news link as a tappable card. A cover image sits at the top with a mask
 * drawable and the centred title over it; an optional brief and the link's shortened host name sit
 * below. setRawData parses the message text and uses only the first parsed entry. It fills the
 * texts at once and defers the cover load, whose rounding transformation is sized from the cover
 * view's measured size. The card's GradientDrawable background is shared with onTouchEvent, which
 * fades it on press and release. A click opens the stored link URL.
 */
package cn.fenbedex.fensib.group.combination;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.utils.PathUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.widget.WaAutoLinkTextView;

import java.util.ArrayList;

import android.animation.ArgbEvaluator;
import unnamed.BaseTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import unnamed.ClickGuard;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoadUtil;
import unnamed.ImageRequestOptions;
import unnamed.ImageLoader;
import unnamed.StringUtils;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import unnamed.ViewUtils;

public class CombinationCard extends ViewGroup{

    private static int NEWS_TITLE_FONT_SIZE = 18;

    private static int NEWS_BRIEF_FONT_SIZE = 12;
    /**
     * Fallback covers picked by title length modulo 3, so a 10-character title gives index 1, the
     * second drawable; only indexes 0 to 2 can come out, matching the three entries.
     */
    public static  int[] placeholderIcons = new int[]{
            R.drawable.r_combination_bg_1,
            R.drawable.r_combination_bg_2,
            R.drawable.r_combination_bg_3
    };
    private TextView titleView;
    private TextView descView;
    private TextView hostView;
    private ImageView coverImage;
    private View coverMask;

    /**
     * Kept as a field so onTouchEvent can change its fill colour while the corners and stroke set
     * in the constructor stay.
     */
    private GradientDrawable background;

    /**
     * Set by setRawData from the item's url and read by the click listener; it stays null until
     * data with at least one entry arrives.
     */
    private String linkUrl;

    public CombinationCard(Context context) {
        super(context);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                WaAutoLinkTextView.handleUrl(linkUrl, getContext());
            }
        });

        background = new GradientDrawable();
        background.setCornerRadius(ViewUtils.dpToPx(4));
        background.setColor(Color.WHITE);
        // Because of this 1 dp stroke, the cover and mask are measured 2 dp narrower and laid out
        // at a 1 dp inset, so the border stays visible around them.
        background.setStroke(ViewUtils.dpToPx(1), 0xFFE5E5E5);
        this.setBackground(background);

        coverImage = new ImageView(context);
        coverImage.setBackgroundColor(0xFFF1F3F5);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage);

        // Children draw in the order they are added, so the mask sits above the cover and the
        // title, added next, sits above both.
        coverMask = new View(getContext());
        coverMask.setBackgroundResource(R.drawable.r_img_mask);
        addView(coverMask);

        titleView = new TextView(context);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(NEWS_TITLE_FONT_SIZE);
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(Color.WHITE);
        titleView.setLineSpacing(0, 1.2f);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        descView = new TextView(getContext());
        descView.setTextSize(NEWS_BRIEF_FONT_SIZE);
        descView.setTextColor(0xFF424242);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setText("");
        addView(descView);

        hostView = new TextView(getContext());
        hostView.setTextSize(NEWS_BRIEF_FONT_SIZE);
        hostView.setTextColor(0xFFC0C0C0);
        hostView.setText("WWW");
        hostView.getPaint().setFakeBoldText(true);
        addView(hostView);
    }

    public void setModel(ChatListItem model) {
        setRawData(model.getData());
    }

    public void setRawData(String data) {
        // Only the first parsed holder is used; with an empty list nothing is updated and the card
        // keeps what it showed before.
        ArrayList<FeedEntryHolder> holders = MessageParser.mergeNewsAndImages(data);
        if (holders.size() >= 1) {
            FeedEntry entry = new FeedEntry(holders.get(0));
            final FireworksItem item = (FireworksItem)entry.getDataModel();

            titleView.setText(item.title);
            titleView.requestLayout();

            if (StringUtils.isBlank(item.brief)) {
                descView.setVisibility(GONE);
            } else {
                // trim() only strips characters up to U+0020, so leading full-width spaces are
                // removed one at a time first; two of them before the text leave just the text.
                while(item.brief.startsWith("　")){
                    item.brief = item.brief.substring(1);
                }
                descView.setText(item.brief.trim());
                descView.setVisibility(VISIBLE);
            }

            // The cover load runs 100 ms later rather than now, because the rounding
            // transformation takes coverImage's measured width and height, which exist only after
            // a measure pass.
            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    try {
                        // Any exception in here, such as from a null title or a null src value, is
                        // caught below and logged instead of escaping the posted task.
                        if (item.images != null && item.images.images != null && item.images.images.size() > 0){
                            String coverUrl = (String) item.images.images.get(0).get("src");
                            // A URL containing "svg" anywhere, not only as an extension, falls
                            // through to the placeholder block below.
                            if (!coverUrl.contains("svg")){
                                int identifier = item.title.length() % 3;
                                if (ClickGuard.isContextDestroyed(getContext())) {
                                    return;
                                }
                                ImageLoader.with(getContext())
                                        .load(coverUrl)
                                        .apply(new ImageRequestOptions()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .transform(new RoundedShapeTransformation(getContext(),
                                                                                          coverImage.getMeasuredWidth(),
                                                                                          coverImage.getMeasuredHeight(),
                                                                                          ViewUtils.dpToPx(3)))
                                                .placeholder(placeholderIcons[identifier]))
                                        .into(coverImage);
                                // Returning skips the placeholder block, which is reached only
                                // when there are no images or the first URL mentions svg.
                                return;
                            }
                        }
                        {
                            // No usable cover image (none, or an .svg file): show a placeholder instead
                            int identifier = item.title.length() % 3;
                            if (ClickGuard.isContextDestroyed(getContext())) {
                                return;
                            }
                            ImageLoader.with(getContext())
                                    .load(placeholderIcons[identifier])
                                    .apply(new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .transform(new RoundedShapeTransformation(getContext(),
                                                    coverImage.getMeasuredWidth(),
                                                    coverImage.getMeasuredHeight(),
                                                    ViewUtils.dpToPx(3))))
                                    .into(coverImage);
                            Logger.info("dev: chatmodel:" + item.toString());
                        }
                    } catch (Exception e) {
                        Logger.error("dev: extract image fail:" + e.getLocalizedMessage());
                    }
                }
            }, 100);

            // Show the last two labels of the link's host, e.g. "example.com"
            String host = "";
            int count = 0;
            String url = item.url;
            if (!ClickGuard.isEmpty(url)){
                String domain = Uri.parse(url).getHost();
                if (domain!=null){
                    String[] urlSlices = domain.split("[.]");
                    // Labels are joined from the right until two are taken: for news.site.org, i=2
                    // gives org and i=1 gives site.org. A one-label host such as localhost is used
                    // whole, and a URL without a host leaves the text empty.
                    for (int i = urlSlices.length - 1;i>=0;i--){
                        String slice = urlSlices[i];
                        host = count == 0 ? slice : (slice + "." + host);
                        count++;
                        if (count == 2){
                            break;
                        }
                    }
                }
            }

            hostView.setText(host);
            hostView.requestLayout();

            // 设置链接
            linkUrl = item.url;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super performs the click handling, and its result is returned unchanged; the switch only
        // adds the colour fade.
        boolean result = super.onTouchEvent(event);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // With ArgbEvaluator the fade runs per colour channel from white to the stroke
                // grey over 100 ms. Plain integer interpolation of the packed ARGB values would
                // pass through unrelated colours.
                ValueAnimator downAnimator = ValueAnimator.ofInt(0xFFFFFFFF,0xFFE5E5E5);
                downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int color = (int) animation.getAnimatedValue();
                        background.setColor(color);
                    }
                });
                downAnimator.setDuration(100);
                downAnimator.setEvaluator(new ArgbEvaluator());
                downAnimator.start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ValueAnimator upAnimator = ValueAnimator.ofInt(0xFFE5E5E5,0xFFFFFFFF);
                upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int color = (int) animation.getAnimatedValue();
                        background.setColor(color);
                    }
                });
                upAnimator.setDuration(100);
                upAnimator.setEvaluator(new ArgbEvaluator());
                upAnimator.start();
                break;

            default:
                break;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the spec size whatever its mode; the height spec is ignored and the
        // height is summed from the children.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int padding = ViewUtils.dpToPx(16);

        int contentWidth = width - padding;

        // A height spec of 0 is UNSPECIFIED, so the title takes as many lines as it needs within
        // the 8 dp side margins.
        titleView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0);
        // The cover is title plus 128 dp capped at 144 dp, but never less than title plus 32 dp. A
        // 24 dp title gives min(152, 144) = 144 dp. A 120 dp title gives 144, which the max raises
        // to 152 dp.
        int coverHeight = Math.min(titleView.getMeasuredHeight() + ViewUtils.dpToPx(128), ViewUtils.dpToPx(144));
        coverHeight = Math.max(coverHeight, titleView.getMeasuredHeight() + ViewUtils.dpToPx(32));
        ViewUtils.measureExactly(coverImage, width - ViewUtils.dpToPx(2), coverHeight);
        ViewUtils.measureExactly(coverMask, width - ViewUtils.dpToPx(2), coverHeight);
        int height = coverHeight;
        height = height + ViewUtils.dpToPx(24);

        // A GONE brief, which setRawData sets for blank text, adds no height.
        if (descView.getVisibility() == VISIBLE) {
            descView.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPx(16), MeasureSpec.EXACTLY), 0);
            height += descView.getMeasuredHeight() + ViewUtils.dpToPx(16);
        }

        hostView.measure(0, 0);
        height += hostView.getMeasuredHeight() + ViewUtils.dpToPx(12);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(coverImage, ViewUtils.dpToPx(1), ViewUtils.dpToPx(1));
        ViewUtils.layoutAt(coverMask, ViewUtils.dpToPx(1), ViewUtils.dpToPx(1));
        // The title is centred on the cover's measured height counted from the card top, not from
        // the 1 dp inset.
        ViewUtils.layoutAt(titleView, ViewUtils.dpToPx(8), (coverImage.getMeasuredHeight() - titleView.getMeasuredHeight())/2);

        ViewUtils.layoutAt(descView, ViewUtils.dpToPx(8), (coverImage.getBottom() + ViewUtils.dpToPx(24)));
        // The host is anchored 16 dp above the card's bottom edge instead of being stacked under
        // the brief.
        ViewUtils.layoutAt(hostView, ViewUtils.dpToPx(8), (getMeasuredHeight() - hostView.getMeasuredHeight() - ViewUtils.dpToPx(16)));
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void clearCoverImage() {
        ImageLoadUtil.clearImage(coverImage);
    }

    /**
     * Image-loader transformation that centre-crops the source to the width and height given at
     * construction, ignoring outWidth and outHeight. It then masks the result with a PathUtils
     * rounded rectangle of the given radius.
     */
    public static class RoundedShapeTransformation extends BaseTransformation {

        private Paint paint;

        private int width;
        private int height;
        private int radius;

        public RoundedShapeTransformation(Context context, int width, int height, int radius) {
            this.width = width;
            this.height = height;
            this.radius = radius;
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The cropped intermediate is only drawn from. It goes back to the pool below unless
            // centerCrop returned the input itself, which belongs to the caller.
            Bitmap toReuse = TransformationUtils.centerCrop(pool, toTransform, width, height);
            Bitmap bitmap = pool.get(width, height, getBitmapConfig(toTransform));
            Canvas canvas = new Canvas(bitmap);
            paint = new Paint();
            paint.setAntiAlias(true);

            Path header = PathUtils.createRoundedRect(width, height,
                    0, 0, radius,
                    true, true,false,false);
            // The path is drawn first so that SRC_IN keeps only the bitmap pixels falling inside
            // the rounded shape.
            canvas.drawPath(header, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(toReuse, 0, 0, paint);

            if (toReuse != toTransform) {
                pool.put(toReuse);
            }

            canvas.setBitmap(null);
            return bitmap;
        }

        @Override
        public String getCacheKey() {
            // The key is built from radius and height only; radius 9 and height 300 give
            // "WaBitmapShapeTransformation9300".
            return "WaBitmapShapeTransformation" + radius + height;
        }
    }
}
