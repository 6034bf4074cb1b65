/*
 * Builds the app's root view as a fixed stack of layers and sends each show or dismiss request to
 * the matching layer. The constructor adds the layers in drawing order. It starts with an
 * invisible holder and the message view at the bottom, then the stack, media, page-stack, popup
 * and dialog layers, and ends with the mask, animation, hint, loading-tip and toast layers; views
 * added later, such as the guide view and the top popup container, go above all of these. Back and
 * dismiss methods check a layer's children from the last-added one down. They return false when
 * the layer has nothing to close, so a caller can try the next layer. The dialog and toast layers
 * only ever receive SlidePanelLayout panels, and their scans cast every child to that type.
 * Measuring tracks height changes, which tells layout when to refresh the cached screen location,
 * and touch dispatch records the raw down point and the sideways travel of each gesture.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.DataType;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.BaseRootLayout;
import cn.fenbedex.corelib.core.ui.MaskFrameLayout;
import cn.fenbedex.corelib.core.ui.PopupContainer;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.recommend.RecommendManager;
import cn.fenbedex.fensib.framework.media.VideoPlayer;
import cn.fenbedex.fensib.home.user.fansgroup.WaFansGroupGuideSettingView;
import cn.fenbedex.fensib.home.user.ugc.UgcPublishMenu;
import cn.fenbedex.fensib.home.user.ugc.WaShareToGroupView;

import java.util.ArrayList;

import org.json.JSONObject;

import cn.fenbedex.fensib.framework.webview.WebPageView;
import android.view.View.MeasureSpec;
public class FeatureOverlayView extends BaseRootLayout implements ViewHost {

    /**
     * Raw x of the latest touch-down. The up or cancel event that follows uses it to measure how
     * far the finger moved sideways.
     */
    private int downX;
    /**
     * Persisted boolean kept under the key show_create_dialog. The constructor creates it with
     * false as its default.
     */
    public BooleanPreference showDialogPref;

    public void onForeground() {
    }

    public void onBackground() {
    }

    /**
     * The holder is INVISIBLE rather than GONE, so views placed in it are still measured and laid
     * out but never drawn. It is also the first child, and so the bottom layer.
     */
    public FrameLayout getInvisibleView() {
        return this.invisibleView;
    }

    /**
     * Runs the team-joined request at most once per stored flag. When the response's result object
     * carries err_code 0, a JoinTeamView is shown on the dark overlay mask, and tapping the mask
     * fades it out.
     */
    public void checkTeamJoined() {
        BooleanPreference uhe = new BooleanPreference(this.getContext(), "has_enter_invite_code", false);
        if (uhe.getValue()) {
            return;
        }
        // The flag is set before the request goes out, so a failed request or an empty answer is
        // not retried on later calls.
        uhe.setValue(true);
        HttpClient.get("https://chatbot.api.example/app/user/team/joined/check?uid=" + AppConfig.getUid()
                + "&token=" + AppConfig.getToken(), new HttpClient.Callback() {

            @Override
            public void done(Exception error, String response) {
                // An unparsable or null response, or a missing result object, throws inside this
                // block and ends in the empty catch, so nothing is shown.
                try {
                    JSONObject e = new JSONObject(response);
                    JSONObject result = e.optJSONObject("result");
                    // optInt returns 0 when the key is absent, so a result object without err_code
                    // counts as a match and still shows the view.
                    if (result.optInt("err_code") == 0) {
                        // The listener is set before the content is shown, so the first tap on the
                        // mask around the view starts the animated hide.
                        overlayMask.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                hideMaskAnimated();
                            }
                        });
                        JoinTeamView mv = new JoinTeamView(FeatureOverlayView.this.getContext());
                        mv.setOnFinish(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                        showMaskContent(mv, true);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Same as hideMaskAnimated but drops its boolean, so callers cannot tell whether there was
     * anything on the mask to hide.
     */
    public void dismissMask() {
        hideMaskAnimated();
    }


    /**
     * Created lazily by ensureGuideView and null until then.
     */
    private DebugItemListener guideView;

    /**
     * Runs the first-start bookkeeping and the user refresh on every attach, not only the first
     * one.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.initOnAttach(this.getContext());
    }
    /**
     * Both education first-start flags default to true. initOnAttach flips them to false on the
     * first attach that finds them set.
     */
    private Preference eduFirstStartPref = new Preference(DataType.BOOLEAN, "is_education_first_start", true);
    private Preference edu0917FirstStartPref = new Preference(DataType.BOOLEAN, "is_0917_education_first_start", true);
    private Preference showBeginnerPref = new Preference(DataType.BOOLEAN, "show_beginner_", false);

    /**
     * Handles the user refresh result in two steps. The current user is copied into AppConfig
     * whenever AppConfig has none, even when the result is null. Only a non-null result goes on to
     * restyle the status bar.
     */
    private void initOnAttach(Context context) {
        if (this.edu0917FirstStartPref.getBooleanValue()) {
            this.edu0917FirstStartPref.setValue(Boolean.valueOf(false));

        }
        if (this.eduFirstStartPref.getBooleanValue()) {
            this.eduFirstStartPref.setValue(Boolean.valueOf(false));

        }
        UserManager.getInstance()
                .refreshUser(true, new ValueResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!AppConfig.hasUser()) {
                            AppConfig.setUser(UserManager.getInstance()
                                    .getCurrentUser());
                        }
                        if (result == null) {
                            return;
                        }
                        FeatureOverlayView.this.applyStatusBarStyle();
                    }
                });

    }

    private LoginLayout loadingView;
    private ContentFrame hideContentView;
    private FrameContainer sysPopupLayout;
    private PopupContainer popupContainer;
    private PopupContainer topPopupContainer;
    /**
     * Holds only SlidePanelLayout panels. Every dismiss method here casts each child to that type
     * while scanning from the top.
     */
    private FrameLayout dialogLayer;
    private FrameLayout bottomLayer;
    private ArrayList<Object> pendingObjects = new ArrayList<>();
    public HiddenFrameLayout stackView;
    private PageStackLayout featureView;
    private FrameLayout mediaLayout;
    private View dimView;
    private MaskFrameLayout overlayMask;
    private FrameLayout invisibleView;
    /**
     * Loading overlay driven by showLoadingTip and hideLoadingTip. It is GONE while idle.
     */
    private FadeMaskView loadingTip;
    private CardPresenter.Builder cardPresenter;
    private MainLayout messageView;
    private FrameLayout animationLayer;
    /**
     * One shared task, so each new toast can cancel the hide still pending for the previous toast
     * before posting its own.
     */
    private ActionCallback hideToastTask;
    /**
     * Set by onMeasure when the height differs from the previous pass. onLayout reads it to decide
     * whether the cached screen location must be recomputed.
     */
    private boolean sizeChanged;
    /**
     * Height from the previous measure pass. It starts at 0, so the first pass with a non-zero
     * height counts as a change.
     */
    private int lastHeight;
    /**
     * Holds only SlidePanelLayout toasts. findToast and dismissToast cast every child to that
     * type.
     */
    private FrameLayout toastLayer;

    /**
     * Child order here is drawing order, because later children of a layout are drawn above
     * earlier ones. Each view is new, so the addView override simply appends it and does not move
     * it.
     */
    public FeatureOverlayView(Context context) {
        super(context, StatusBarUtils.isImmersive());
        invisibleView = new FrameLayout(context);
        invisibleView.setVisibility(View.INVISIBLE);
        addView(invisibleView);

        messageView = new MainLayout(context);
        eduFirstStartPref.getBooleanValue();
        addView(this.messageView);

        this.stackView = new HiddenFrameLayout(context);
        addView(this.stackView);

        // Media layer with its own measure and layout rules. Children that are not VideoPlayer
        // instances are not measured by it at all.
        this.mediaLayout = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // VideoPlayer children are stretched to the full width, and their height is scaled
                // from their previous measured size to keep the aspect ratio. For example, 400x300
                // at w = 1080 gives 1080x810. The scaling depends on the child already having a
                // measured width.
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);
                for (int i = 0; i < this.getChildCount(); i++) {
                    View cur = this.getChildAt(i);
                    if(cur instanceof VideoPlayer) {
                        int curWidth = cur.getMeasuredWidth();
                        int maxWidth = cur.getWidth();
                        UiUtils.measureExactly(cur, w, (int)(cur.getMeasuredHeight() / (float)curWidth * w));
                    }
                }
                // The layer takes the spec sizes as they come, whatever the spec mode. An
                // UNSPECIFIED spec therefore yields whatever size value it carries.
                this.setMeasuredDimension(w, h);
            }

            // A lone child is pinned to the left edge and centred vertically. For example, an 810
            // px player in a 1920 px tall layer gets top (1920 - 810) / 2 = 555. With zero or
            // several children, the FrameLayout rules apply.
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                View cur = null;
                if(this.getChildCount() == 1) {
                    cur = this.getChildAt(0);
                    UiUtils.layoutAt(cur, 0, (this.getMeasuredHeight() - cur.getMeasuredHeight()) / 2);
                } else {
                    super.onLayout(changed, l, t, r, b);
                }
            }
        };
        addView(this.mediaLayout);

        // The login layer starts hidden. showLoading later makes it visible and moves it above
        // every other layer.
        this.loadingView = new LoginLayout(context);
        this.loadingView.setVisibility(View.GONE);
        addView(this.loadingView);

        // Black layer that starts fully transparent, so it draws nothing until its alpha is
        // raised.
        this.dimView = new View(context);
        this.dimView.setBackgroundColor(Color.BLACK);
        this.dimView.setAlpha(0.0F);
        addView(this.dimView);

        // The page stack stays GONE, and takes no part in layout, until showFeature pushes the
        // first page.
        this.featureView = new PageStackLayout(context);
        this.featureView.setVisibility(View.GONE);
        addView(this.featureView);

        // The main popup layer is built with the status-bar height among its params.
        // getTopPopupContainer builds its later twin the same way.
        PopupContainer.Params popupParams = new PopupContainer.Params(0, 0, UiUtils.getStatusBarHeight(context), 0);
        this.popupContainer = new PopupContainer(context, popupParams);
        addView(this.popupContainer);

        this.sysPopupLayout = new FrameContainer(context);
        this.addView(this.sysPopupLayout);

        this.dialogLayer = new FrameLayout(context);
        this.addView(this.dialogLayer);

        this.bottomLayer = new FrameLayout(context);
        this.addView(this.bottomLayer);

        // The mask is clickable, so touches on it stop there and do not reach the layers below. It
        // stays hidden until showMaskContent fills it.
        this.overlayMask = new MaskFrameLayout(context);
        this.overlayMask.setClickable(true);
        this.overlayMask.setVisibility(View.GONE);
        this.addView(this.overlayMask);

        this.cardPresenter = new CardPresenter.Builder(this.messageView).bind(this.messageView);
        this.animationLayer = new FrameLayout(context);
        this.addView(this.animationLayer);
        this.hideToastTask = new ActionCallback() {
            @Override
            public void onAction() {
                FeatureOverlayView.this.dismissToast();
            }
        };
        this.hideContentView = new ContentFrame(context);
        this.addView(this.hideContentView);
        // Hint label with white centred text on a rounded 13 dp background, hidden at first.
        // onMeasure and onLayout size and place it themselves rather than leaving it to the
        // general rules.
        int padding = ViewUtils.dpToPx(8);
        this.hintView = new TextView(this.getContext());
        this.hintView.setTextColor(Color.WHITE);
        this.hintView.setGravity(Gravity.CENTER);
        this.hintView.setTextSize(14.0F);
        this.hintView.setPadding(padding, 0, padding, 0);
        this.addView(this.hintView);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius((float)ViewUtils.dpToPx(13));
        background.setColor(-983040);
        this.hintView.setBackground(background);
        this.hintView.setVisibility(View.GONE);
        this.loadingTip = new FadeMaskView(this.getContext());
        this.loadingTip.setVisibility(View.GONE);
        this.addView(this.loadingTip);
        this.toastLayer = new FrameLayout(this.getContext());
        this.addView(this.toastLayer);
        this.refreshSystemUi();
        AppUiManager.getInstance().setRootLayout(this);
        RecommendManager.getInstance().setEnabled(true);
        this.showDialogPref = new BooleanPreference(this.getContext(), "show_create_dialog", false);
        // The team check runs 1000 ms later on the home view on screen: a view replaced by then
        // (WaMainActivity rebuilds it once the unread count answers) leaves it to its successor.
        AppUiManager.getInstance().postDelayed(new ActionCallback() {
            @Override
            public void onAction() {
                if (!FeatureOverlayView.this.isAttachedToWindow()) return;
                FeatureOverlayView.this.checkTeamJoined();
            }
        }, 1000L);
    }

    public void showLoadingTip() {
        this.loadingTip.setVisibility(View.VISIBLE);
        this.loadingTip.showLoading();
    }

    /**
     * Returns at once when the tip is already GONE. Otherwise the tip stays visible through its
     * hide animation and goes GONE only when the callback fires.
     */
    public void hideLoadingTip() {
        if (this.loadingTip.getVisibility() == View.GONE) {
            return;
        }
        this.loadingTip.hideWithCallback(new ExceptionCallback() {
            @Override
            public void onComplete(Exception error) {
                FeatureOverlayView.this.loadingTip.setVisibility(View.GONE);
            }
        });
    }

    public void setMessageAlpha(int alpha) {
        if (this.messageView != null) {
            this.messageView.setContentAlpha(alpha);
        }
    }

    /**
     * Back handling for the stack layer. An empty layer returns false so the caller can try
     * another layer. A FloatingPanel on top decides for itself, and any other top view is removed.
     */
    public boolean handleStackBack() {
        if (this.stackView.getChildCount() == 0) {
            return false;
        } else {
            View lastView = this.stackView.getChildAt(this.stackView.getChildCount() - 1);
            if (lastView instanceof FloatingPanel) {
                return ((FloatingPanel)lastView).handleBack();
            } else {
                return this.removeStackView(lastView);
            }
        }
    }

    /**
     * Returns true whenever the layer has any child, even if the given view is not among them. It
     * returns false only for an empty layer.
     */
    public boolean removeStackView(View view) {
        if (this.stackView.getChildCount() == 0) {
            return false;
        } else {
            this.stackView.removeView(view);
            return true;
        }
    }

    /**
     * The new popup becomes the last child, so it is the first view handleSysPopupBack deals with.
     */
    public void addSysPopup(View view) {
        this.sysPopupLayout.addView(view);
    }

    /** Overlays such as the publish menu sit in the system popup layer; back closes them first. */
    public void addOverlay(View view) {
        addSysPopup(view);
    }

    public boolean removeOverlay(View view) {
        return removeSysPopup(view);
    }

    /**
     * Checks direct children only, so a view nested deeper inside a popup reads as absent.
     */
    public boolean containsSysPopup(View view) {
        return this.sysPopupLayout.indexOfChild(view) != -1;
    }

    /**
     * Handles only the topmost popup on each back press. The three known popup types close through
     * their own methods. Any other view is removed from the layer at once.
     */
    public boolean handleSysPopupBack() {
        if (this.sysPopupLayout.getChildCount() == 0) {
            return false;
        } else {
            View topView = this.sysPopupLayout.getChildAt(this.sysPopupLayout.getChildCount() - 1);
            if (topView instanceof UgcPublishMenu) {
                ((UgcPublishMenu)topView).hide();
                return true;
            } else if (topView instanceof WaShareToGroupView) {
                ((WaShareToGroupView)topView).dismiss();
                return true;
            } else {
                if (topView instanceof WaFansGroupGuideSettingView) {
                    ((WaFansGroupGuideSettingView)topView).close();
                    return true;
                }
                return this.removeSysPopup(topView);
            }
        }
    }

    /**
     * Same rule as removeStackView: it returns true for any non-empty layer, even when the view is
     * not a child.
     */
    public boolean removeSysPopup(View view) {
        if (this.sysPopupLayout.getChildCount() == 0) {
            return false;
        } else {
            this.sysPopupLayout.removeView(view);
            return true;
        }
    }

    /**
     * Requests the dark status bar once the status refresh completes. initOnAttach calls this only
     * when the user refresh returned a result.
     */
    private void applyStatusBarStyle() {
        UserManager.getInstance().refreshStatus(true, new ActionCallback() {
            @Override
            public void onAction() {
                FeatureOverlayView.this.setIphoneStatusBarDark(true);
            }
        });
    }

    /**
     * Shows a 120 x 164 dp reward card centred in this view for 1.6 s, then removes it and calls
     * back with null. Removal and the callback hang on the end and cancel events of the
     * translation animator.
     */
    public void showTaskReward(final ValueResultCallback callback, int reward) {
        int width = ViewUtils.dpToPxRounded(120);
        int height = ViewUtils.dpToPxRounded(164);
        class TaskRewardView extends FrameLayout {
            private TextView titleView;
            private TextView valueView;
            private ImageView iconView;

            public TaskRewardView(Context context) {
                super(context);
                this.setBackgroundResource(R.drawable.bg_overlay_reward_card);
                this.titleView = new TextView(this.getContext());
                this.titleView.setTextSize(14.0F);
                this.titleView.setTextColor(Color.WHITE);
                this.titleView.setText("任务奖励");
                this.addView(this.titleView);
                this.valueView = new TextView(this.getContext());
                this.valueView.setTextSize(40.0F);
                this.valueView.setTextColor(-8394);
                this.valueView.setGravity(Gravity.CENTER);
                // The reward is shown with a leading plus, so a reward of 50 reads "+50".
                this.valueView.setText("+" + reward);
                this.addView(this.valueView);
                this.iconView = new ImageView(this.getContext());
                this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                this.iconView.setImageResource(R.drawable.ic_task_reward_coin);
                this.addView(this.iconView);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A spec of 0 is UNSPECIFIED with size 0, so the title takes its natural size. The
                // value text is forced to the card width so
                // its centre gravity spans the card.
                this.titleView.measure(0, 0);
                this.valueView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
                // The icon is fixed at 100 x 70 dp, and the card keeps its 120 x 164 dp size
                // whatever specs it is given.
                ViewUtils.measureExactly(this.iconView, ViewUtils.dpToPxRounded(100), ViewUtils.dpToPxRounded(70));
                this.setMeasuredDimension(width, height);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                ViewUtils.layoutAt(this.titleView, (this.getMeasuredWidth() - this.titleView.getMeasuredWidth()) / 2, ViewUtils.dpToPxRounded(8));
                ViewUtils.layoutAt(this.valueView, (this.getMeasuredWidth() - this.valueView.getMeasuredWidth()) / 2, this.titleView.getBottom() + ViewUtils.dpToPxRounded(3));
                ViewUtils.layoutAt(this.iconView, (this.getMeasuredWidth() - this.iconView.getMeasuredWidth()) / 2, this.valueView.getBottom() + ViewUtils.dpToPxRounded(6));
            }
        }

        final TaskRewardView rv = new TaskRewardView(this.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Equal margins on both sides centre the card. They use this view's measured size at call
        // time, so a call before the first measure gives negative margins.
        int left = (this.getMeasuredWidth() - width) / 2;
        int top = (this.getMeasuredHeight() - height) / 2;
        lp.setMargins(left, top, left, top);
        this.animationLayer.addView(rv, lp);
        ObjectAnimator rewardValueAnimator = new ObjectAnimator();
        rewardValueAnimator.setPropertyName("translationY");
        // Eleven keyframes split the interpolated fraction into ten equal parts. In the first part
        // the card rises from 40 dp below its place, it holds through the next eight, and in the
        // last part it rises 40 dp past its place.
        rewardValueAnimator.setFloatValues(new float[]{(float)ViewUtils.dpToPxRounded(40), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, (float)ViewUtils.dpToPxRounded(-40)});
        rewardValueAnimator.setDuration(1600L);
        rewardValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rewardValueAnimator.setTarget(rv);
        ObjectAnimator alphaAnimator = new ObjectAnimator();
        alphaAnimator.setPropertyName("alpha");
        // Alpha uses the same eleven-keyframe split, so the card fades in while it rises into
        // place and fades out during the final rise.
        alphaAnimator.setFloatValues(new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F});
        alphaAnimator.setDuration(1600L);
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.setTarget(rv);
        // Both animators have the same duration and interpolator and start together, so their
        // keyframes stay in step.
        rewardValueAnimator.start();
        alphaAnimator.start();
        // The listener is attached after start(), and it still gets the end or cancel event of
        // this run.
        rewardValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FeatureOverlayView.this.animationLayer.removeView(rv);
                if (callback != null) {
                    callback.onResult(null);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                FeatureOverlayView.this.animationLayer.removeView(rv);
                if (callback != null) {
                    callback.onResult(null);
                }

            }
        });
    }

    /**
     * Same motion and timing as showTaskReward, applied to a 60 dp square card with a 30 dp icon,
     * centred in this view the same way.
     */
    public void showIconBadge(final ValueResultCallback callback, int centerX, int centerY) {
        int width = ViewUtils.dpToPxRounded(60);
        int height = ViewUtils.dpToPxRounded(60);
        class IconBadgeView extends FrameLayout {
            private ImageView iconView;

            public IconBadgeView(Context context) {
                super(context);
                this.setBackgroundResource(R.drawable.bg_overlay_reward_card);
                this.iconView = new ImageView(this.getContext());
                this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                this.iconView.setImageResource(R.drawable.ic_overlay_icon_badge);
                this.addView(this.iconView);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                ViewUtils.measureExactly(this.iconView, ViewUtils.dpToPxRounded(30), ViewUtils.dpToPxRounded(30));
                this.setMeasuredDimension(width, height);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Centres the icon in the card. For example, 60 dp and 30 dp leave 15 dp on each
                // side.
                ViewUtils.layoutAt(this.iconView, (this.getMeasuredWidth() - this.iconView.getMeasuredWidth()) / 2, (this.getMeasuredHeight() - this.iconView.getMeasuredHeight()) / 2);
            }
        }

        final IconBadgeView iv = new IconBadgeView(this.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int left = (this.getMeasuredWidth() - width) / 2;
        int top = (this.getMeasuredHeight() - height) / 2;
        lp.setMargins(left, top, left, top);
        this.animationLayer.addView(iv, lp);
        ObjectAnimator rewardValueAnimator = new ObjectAnimator();
        rewardValueAnimator.setPropertyName("translationY");
        rewardValueAnimator.setFloatValues(new float[]{(float)ViewUtils.dpToPxRounded(40), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, (float)ViewUtils.dpToPxRounded(-40)});
        rewardValueAnimator.setDuration(1600L);
        rewardValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rewardValueAnimator.setTarget(iv);
        ObjectAnimator alphaAnimator = new ObjectAnimator();
        alphaAnimator.setPropertyName("alpha");
        alphaAnimator.setFloatValues(new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F});
        alphaAnimator.setDuration(1600L);
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.setTarget(iv);
        rewardValueAnimator.start();
        alphaAnimator.start();
        rewardValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FeatureOverlayView.this.animationLayer.removeView(iv);
                if (callback != null) {
                    callback.onResult(null);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                FeatureOverlayView.this.animationLayer.removeView(iv);
                if (callback != null) {
                    callback.onResult(null);
                }

            }
        });
    }

    /**
     * Each call picks its own tint and size. Red is fixed at 255, while green and blue each run
     * from 0 to 254, because Math.random() stays below 1 and the cast truncates; for example,
     * draws of 0.2 and 0.6 give green 51 and blue 153. The scale runs from 0.5 up to, but not
     * including, 1.0.
     */
    public void showRandomFloatingImage(int centerX, int centerY) {
        this.animateFloatingImage(R.drawable.ic_overlay_floating_heart, Color.argb(255, 255, (int)(Math.random() * 255.0D), (int)(Math.random() * 255.0D)), (float)(Math.random() * 0.5D + 0.5D), new ValueResultCallback() {
            @Override
            public void onResult(Object result) {
            }
        }, centerX, centerY);
    }

    /**
     * A colour of 0 skips the tint, so the drawable keeps its own colours and is shown at full
     * scale.
     */
    public void showPlainFloatingImage(ValueResultCallback callback, int centerX, int centerY) {
        this.animateFloatingImage(R.drawable.ic_overlay_floating_heart, 0, 1.0F, callback, centerX, centerY);
    }

    /**
     * Same float at full scale, tinted with a fixed colour.
     */
    public void showTintedFloatingImage(ValueResultCallback callback, int centerX, int centerY) {
        this.animateFloatingImage(R.drawable.ic_overlay_floating_heart, -11432, 1.0F, callback, centerX, centerY);
    }

    /**
     * Floats an image up a curved path from the given point while it grows, fades and tilts, all
     * over one second, then removes it and calls back with null. A random side decides whether the
     * curve bows left or right, and the rotation mirrors with it.
     */
    public void animateFloatingImage(int drawableResId, int color, float scale, final ValueResultCallback callback, int centerX, int centerY) {
        ImageView iv = new ImageView(this.getContext());
        // Any colour except 0 is applied as a colour filter over the drawable.
        if (color != 0) {
            iv.setColorFilter(color);
        }

        iv.setImageResource(drawableResId);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With wrap-content size and no gravity, the image sits at the layer's top-left until the
        // path animator moves it.
        this.animationLayer.addView(iv, lp);
        Path path = new Path();
        int side;
        if (Math.random() > 0.5D) {
            side = -1;
        } else {
            side = 1;
        }

        path.moveTo((float)centerX, (float)centerY);
        // The path drives the view's x and y, which are its left and top edges. For example, with
        // side 1, a start of (500, 800) and 1 px per dp, the control point is (480, 750) and the
        // end is (505, 690).
        path.quadTo((float)(centerX - side * UiUtils.dpToPx(this.getContext(), 20)), (float)(centerY - UiUtils.dpToPx(this.getContext(), 50)), (float)(centerX + side * UiUtils.dpToPx(this.getContext(), 5)), (float)(centerY - UiUtils.dpToPx(this.getContext(), 110)));
        AnimatorSet animatorSet = new AnimatorSet();
        // Both end and cancel remove the image and call back, so the image does not stay in the
        // layer after an interrupted run.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FeatureOverlayView.this.animationLayer.removeView(iv);
                if (callback != null) {
                    callback.onResult(null);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                FeatureOverlayView.this.animationLayer.removeView(iv);
                if (callback != null) {
                    callback.onResult(null);
                }

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Scale runs from 80% to 100% of the chosen scale. A scale of 0.5, for example, grows from
        // 0.4 to 0.5.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iv, SCALE_X, new float[]{scale * 0.8F, scale * 1.0F});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iv, SCALE_Y, new float[]{scale * 0.8F, scale * 1.0F});
        // Alpha falls from 0.8 to 0, so the image has vanished when it is removed.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iv, ALPHA, new float[]{0.8F, 0.0F});
        // With side 1 the image turns from 5 to -15 degrees, and side -1 mirrors this to -5 and
        // 15.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(iv, ROTATION, new float[]{(float)(side * 5), (float)(side * -15)});
        // The Path overloads of ObjectAnimator exist only from API 21. Older devices run the other
        // four animators, and the image stays at its layout position.
        if (Build.VERSION.SDK_INT >= 21) {
            ObjectAnimator pathAnimator = ObjectAnimator.ofFloat(iv, "x", "y", path);
            animatorSet.playTogether(new Animator[]{scaleXAnimator, scaleYAnimator, alphaAnimator, pathAnimator, rotationAnimator});
        } else {
            animatorSet.playTogether(new Animator[]{scaleXAnimator, scaleYAnimator, alphaAnimator, rotationAnimator});
        }

        // The set's duration replaces each child animator's own, so all of them run for one
        // second.
        animatorSet.setDuration(1000L);
        animatorSet.start();
    }

    /**
     * The page stack starts GONE, so showing the first page also makes the stack visible. The
     * handler goes into the stack along with the view.
     */
    public void showFeature(View view, BackPressHandler.Callback viewHandler) {
        this.featureView.setVisibility(View.VISIBLE);
        this.featureView.push(view, viewHandler);
    }

    /** Shows a popup view (the share-to-group sheet) in the system popup layer; back closes it. */
    public void pushView(View view) {
        addSysPopup(view);
    }

    /** Pushes a page onto the page stack; it closes on back like any other page. */
    public void pushView(View view, boolean animate) {
        // Pages pushed this way always get a CollectionSourceOption as their back handler.
        showFeature(view, new BackPressHandler.CollectionSourceOption());
    }

    public boolean dismissFeature(boolean animate) {
        return this.featureView.pop();
    }

    public View getTopFeatureView() {
        return this.featureView.getTopContent();
    }

    /**
     * The position is passed to popTo unchanged, so its meaning is whatever PageStackLayout gives
     * it.
     */
    public boolean dismissFeatureAt(int position) {
        return this.featureView.popTo(position);
    }

    public boolean dismissFeatureOfType(Class targetClass) {
        return this.featureView.popUntilInstance(targetClass);
    }

    public boolean containsFeatureOfType(Class targetClass) {
        return this.featureView.popFromInstance(targetClass);
    }

    public boolean dismissAllFeatures() {
        return this.featureView.clearAll(true);
    }

    /**
     * Opens the view in a new dialog-layer panel whose horizontal gesture is off and whose touch
     * bounds are bound's four edges. As the newest panel, it is the one dismissTopPanel closes
     * first.
     */
    public void showCardAt(View view, RectF bound, SlidePanelLayout.PanelListener panelListener) {
        SlidePanelLayout panel = new SlidePanelLayout(this.getContext());
        panel.setEnableXGesture(false);
        panel.setTouchBounds(bound.left, bound.top, bound.right, bound.bottom);
        this.dialogLayer.addView(panel);
        panel.setContentView(view);
        panel.setCallback(panelListener);
        panel.setVisibility(View.VISIBLE);
        panel.open();
    }

    /**
     * Uses a 2000 ms hide delay.
     */
    public void showToast(View toastView) {
        this.showToastFor(toastView, 2000);
    }

    /**
     * Reuses an existing toast panel if there is one: a toast-mode panel only has its content
     * swapped, and otherwise a new panel is created. The pending hide is always cancelled first,
     * so a toast shown 1.5 s into a 2 s toast gets its own full delay.
     */
    public void showToastFor(View toastView, int delayMillis) {
        SlidePanelLayout view = this.findToast();
        if (view == null) {
            SlidePanelLayout toast = new SlidePanelLayout(this.getContext());
            this.toastLayer.addView(toast);
            toast.setContentView(toastView);
            toast.setVisibility(View.VISIBLE);
            toast.open();
        } else {
            view.setContentView(toastView);
        }

        AppUiManager.getInstance().removeCallback((Runnable)this.hideToastTask);
        // A persistent toast stays until the next one replaces it.
        if (toastView instanceof ToastView && ((ToastView) toastView).persistent) {
            return;
        }
        AppUiManager.getInstance().postDelayed(this.hideToastTask, (long)delayMillis);
    }

    /**
     * Scans from the topmost child down and returns the first panel in either toast mode, or null
     * when there is none.
     */
    public SlidePanelLayout findToast() {
        for(int i = this.toastLayer.getChildCount() - 1; i >= 0; --i) {
            SlidePanelLayout view = (SlidePanelLayout)this.toastLayer.getChildAt(i);
            if (view.getMode() == SlidePanelLayout.DisplayMode.TOAST || view.getMode() == SlidePanelLayout.DisplayMode.CENTER_TOAST) {
                return view;
            }
        }

        return null;
    }

    /**
     * Uses the same top-down scan as findToast. The first toast-mode panel found is passed to
     * showRandomly, and the method returns true.
     */
    public boolean dismissToast() {
        for(int i = this.toastLayer.getChildCount() - 1; i >= 0; --i) {
            SlidePanelLayout view = (SlidePanelLayout)this.toastLayer.getChildAt(i);
            if (view.getMode() == SlidePanelLayout.DisplayMode.TOAST || view.getMode() == SlidePanelLayout.DisplayMode.CENTER_TOAST) {
                view.showRandomly();
                return true;
            }
        }

        return false;
    }

    /**
     * Same steps as showContentPanel, putting a new panel above every existing panel in the dialog
     * layer.
     */
    public void showPanel(View panelView, SlidePanelLayout.PanelListener panelListener) {
        SlidePanelLayout panel = new SlidePanelLayout(this.getContext());
        this.dialogLayer.addView(panel);
        panel.setContentView(panelView);
        panel.setCallback(panelListener);
        panel.setVisibility(View.VISIBLE);
        panel.open();
    }

    /**
     * Closes only the topmost panel in DIALOG mode, with a deferred close. Panels of other modes
     * above it are skipped, not closed.
     */
    public boolean dismissDialog() {
        for(int i = this.dialogLayer.getChildCount() - 1; i >= 0; --i) {
            SlidePanelLayout view = (SlidePanelLayout)this.dialogLayer.getChildAt(i);
            if (view.getMode() == SlidePanelLayout.DisplayMode.DIALOG) {
                view.closeDeferred();
                return true;
            }
        }

        return false;
    }

    /**
     * Closes whatever is on top: the dialog layer's topmost panel, which is drawn above the page
     * stack, or else the page stack's top page.
     */
    public boolean dismissDialog(boolean animate) {
        if (this.dismissTopPanel()) {
            return true;
        }
        return this.dismissFeature(animate);
    }

    /** Closes the dialog layer's topmost panel not already closing, whatever its mode; false when there is none. */
    public boolean dismissTopPanel() {
        int count = this.dialogLayer.getChildCount();
        // Panels already closing are stepped over from the top. For example, with four panels
        // where the top two are closing, count ends at 2 and the second panel from the bottom is
        // closed.
        while (count > 0 && ((SlidePanelLayout) this.dialogLayer.getChildAt(count - 1)).closing) {
            count--;
        }
        if (count == 0) {
            return false;
        }
        ((SlidePanelLayout)this.dialogLayer.getChildAt(count - 1)).closeDeferred();
        return true;
    }

    /**
     * Same as dismissDialog(true): it closes the top dialog-layer panel, or else the top page.
     */
    public boolean closeTopPanel() {
        return this.dismissDialog(true);
    }

    /**
     * Same scan as dismissDialog, but it matches HALF mode.
     */
    public boolean dismissHalfPanel() {
        for(int i = this.dialogLayer.getChildCount() - 1; i >= 0; --i) {
            SlidePanelLayout view = (SlidePanelLayout)this.dialogLayer.getChildAt(i);
            if (view.getMode() == SlidePanelLayout.DisplayMode.HALF) {
                view.closeDeferred();
                return true;
            }
        }

        return false;
    }

    public void showContentPanel(View panelView, SlidePanelLayout.PanelListener panelListener) {
        SlidePanelLayout panel = new SlidePanelLayout(this.getContext());
        this.dialogLayer.addView(panel);
        panel.setContentView(panelView);
        panel.setCallback(panelListener);
        panel.setVisibility(View.VISIBLE);
        panel.open();
    }

    /**
     * The panel loads its content from the url instead of being given a view.
     */
    public void showTextPanel(String url, SlidePanelLayout.PanelListener panelListener) {
        SlidePanelLayout panel = new SlidePanelLayout(this.getContext());
        this.dialogLayer.addView(panel);
        panel.loadUrl(url);
        panel.setCallback(panelListener);
        panel.setVisibility(View.VISIBLE);
        panel.open();
    }

    /**
     * Loads the url in toast form and sets the background colour while the panel is visible,
     * before it opens.
     */
    public void showTextPanelWithBackground(String url, int bgColor, SlidePanelLayout.PanelListener panelListener) {
        SlidePanelLayout panel = new SlidePanelLayout(this.getContext());
        this.dialogLayer.addView(panel);
        panel.loadUrlAsToast(url);
        panel.setCallback(panelListener);
        panel.setVisibility(View.VISIBLE);
        panel.setBackground(bgColor);
        panel.open();
    }

    public void showTextPanelDefault(String url, SlidePanelLayout.PanelListener panelListener) {
        this.showTextPanelWithBackground(url, -1, panelListener);
    }

    /**
     * Unlike the other mode scans, this one calls close rather than closeDeferred on the FULL
     * panel it finds.
     */
    public boolean dismissFullPanel() {
        for(int i = this.dialogLayer.getChildCount() - 1; i >= 0; --i) {
            SlidePanelLayout view = (SlidePanelLayout)this.dialogLayer.getChildAt(i);
            if (view.getMode() == SlidePanelLayout.DisplayMode.FULL) {
                view.close();
                return true;
            }
        }

        return false;
    }

    public void clearBottomLayer() {
        this.bottomLayer.removeAllViews();
    }

    /**
     * Checks only direct children of the page stack, so a WebPageView wrapped inside another view
     * is not paused.
     */
    public void pauseWebViews() {
        for(int i = 0; i < this.featureView.getChildCount(); ++i) {
            View child = this.featureView.getChildAt(i);
            if (child instanceof WebPageView) {
                ((WebPageView)child).getWebView().onPause();
            }
        }

    }

    /**
     * Mirror of pauseWebViews over the same direct children.
     */
    public void resumeWebViews() {
        for(int i = 0; i < this.featureView.getChildCount(); ++i) {
            View child = this.featureView.getChildAt(i);
            if (child instanceof WebPageView) {
                ((WebPageView)child).getWebView().onResume();
            }
        }

    }

    /**
     * Created at most once. Added after construction, it sits above every layer that existed at
     * that point.
     */
    public void ensureGuideView() {
        if (this.guideView == null) {
            this.guideView = new DebugItemListener(this.getContext());
            this.addView(this.guideView);
        }

    }

    public void setHideViewContent(View contentView) {
        this.hideContentView.setContent(contentView);
    }

    // A view that is already a child is re-added one position below its current index
    @Override
    public void addView(View child) {
        // For example, a child at index 5 is removed and reinserted at 4, trading places with the
        // view below it.
        int i = this.indexOfChild(child);
        if (i < 0) {
            super.addView(child);
        } else {
            super.removeView(child);
            super.addView(child, i - 1);
        }

    }

    /**
     * Sets the flag only in immersive mode, but always requests a new layout.
     */
    @Override
    public void refreshSystemUi() {
        if (StatusBarUtils.isImmersive()) {
            this.setSystemUiVisibility(1024);
        }
        requestLayout();

    }

    public void setIphoneStatusBarDark(boolean darkMode) {
        StatusBarUtils.refreshStatusBar();
    }

    /**
     * Clears any running mask animation, empties the mask and shows it before adding the new
     * content. darkBg chooses between a tinted background and a fully transparent one.
     */
    public void showMaskContent(View contentView, boolean darkBg) {
        if (this.overlayMask != null) {
            this.overlayMask.clearAnimation();
            this.overlayMask.removeAllViews();
            this.overlayMask.setVisibility(View.VISIBLE);
        }

        if (darkBg) {
            this.overlayMask.setBackgroundColor(1712920857);
        } else {
            this.overlayMask.setBackgroundColor(0);
        }

        FrameLayout.LayoutParams paramsLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsLp.gravity = 17;
        this.overlayMask.addView(contentView, paramsLp);
    }

    /**
     * Immediate counterpart to hideMaskAnimated: it makes the same checks and the same onHidden
     * call, but empties and hides the mask at once. Only the first child is checked.
     */
    public boolean clearMaskNow() {
        View content = this.overlayMask.getChildAt(0);
        if (content != null && this.isMaskVisible()) {
            if (content instanceof DialogView) {
                ((DialogView)content).onHidden();
            }

            this.overlayMask.removeAllViews();
            this.overlayMask.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when the mask is hidden or empty. Otherwise onHidden runs first, the mask
     * fades over 200 ms while its content plays its own exit animation, and the mask is emptied
     * and hidden when the fade ends.
     */
    public boolean hideMaskAnimated() {
        View content = this.overlayMask.getChildAt(0);
        if (content != null && this.isMaskVisible()) {
            if (content instanceof DialogView) {
                ((DialogView)content).onHidden();
            }

            AlphaAnimation alphaAnimation = null;
            // From API 19 the fade uses FadeAnimation, which only stores its endpoints on top of
            // AlphaAnimation.
            if (Build.VERSION.SDK_INT >= 19) {
                alphaAnimation = new FadeAnimation(1.0F, 0.0F);
            } else {
                alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            }

            alphaAnimation.setDuration(200L);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If showMaskContent put new content in during the fade, the first child is no
                    // longer the faded one, so the new content is left alone.
                    if (FeatureOverlayView.this.overlayMask.getChildAt(0) != content) {
                        return;
                    }
                    FeatureOverlayView.this.overlayMask.removeAllViews();
                    FeatureOverlayView.this.overlayMask.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.overlayMask.startAnimation((Animation)alphaAnimation);
            content.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.mask_content_exit));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when the mask does not exist. Otherwise it compares the mask's visibility with
     * 0.
     */
    public boolean isMaskVisible() {
        return this.overlayMask == null ? false : this.overlayMask.getVisibility() == 0;
    }

    /** Shows the login layer above the tabs. */
    public void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        // bringToFront moves the login layer to the last child index, so it is drawn above the
        // toast layer and everything else added so far.
        this.loadingView.bringToFront();
    }

    public void hideLoading() {
        if(this.loadingView.getVisibility() == View.VISIBLE) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    public PopupContainer getPopupContainer() {
        return this.popupContainer;
    }

    public FrameContainer getSysPopupLayout() {
        return this.sysPopupLayout;
    }

    /**
     * Created on the first call, with the same params as the main popup layer, and appended above
     * every layer present at that moment. Later calls return the same container.
     */
    public PopupContainer getTopPopupContainer() {
        if (this.topPopupContainer == null) {
            PopupContainer.Params layoutParams = new PopupContainer.Params(0, 0, UiUtils.getStatusBarHeight(this.getContext()), 0);
            this.topPopupContainer = new PopupContainer(this.getContext(), layoutParams);
            this.addView(this.topPopupContainer);
        }

        return this.topPopupContainer;
    }

    /**
     * Null until the first layout. After that it is the screen position cached by onLayout, which
     * is recomputed only after a height change.
     */
    public Point getLocation() {
        return this.location;
    }

    /**
     * Records touch positions before normal dispatch and never consumes an event itself. Case 0
     * stores the raw down point. Cases 1 and 3 pass the sideways distance since then to
     * ClickGuard; for example, a down at x 300 and an up at x 340 report 40.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case 0:
                this.downX = (int)event.getRawX();
                // rawPoint is updated in place, so the Point returned by getRawPoint changes with
                // each new touch-down.
                this.rawPoint.x = (int)event.getRawX();
                this.rawPoint.y = (int)event.getRawY();
                break;
            case 1:
                ClickGuard.recordMove(Math.abs((int)event.getRawX() - this.downX));
                break;
            case 3:
                ClickGuard.recordMove(Math.abs((int)event.getRawX() - this.downX));
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Children tagged fullscreen are measured exactly to the screen size, whatever this view's own
     * size. All other children are measured within this view's specs, including their margins.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        for(int i = 0; i < this.getChildCount(); ++i) {
            final View child = this.getChildAt(i);
            if ("fullscreen".equals(child.getTag())) {
                Logger.log("dev: fullscreen measure");
                ViewUtils.measureExactly(child, ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
            } else {
                this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }

        // Only heights are compared, so a change in width alone leaves the flag false. For
        // example, a height going from 2000 to 1200 sets it true, and the next layout refreshes
        // location.
        this.sizeChanged = true;
        if (this.lastHeight == height) {
            this.sizeChanged = false;
        }

        this.lastHeight = height;
        this.setMeasuredDimension(width, height);
        // The hint is measured again last, replacing the loop's result with its natural width and
        // an exact 26 dp height.
        this.hintView.measure(0, MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(26), MeasureSpec.EXACTLY));
    }

    private Point location;
    /**
     * Shared Point updated in place on every touch-down and handed out as is by getRawPoint.
     */
    private Point rawPoint = new Point();
    /**
     * Label that onMeasure and onLayout size and place themselves after the general pass.
     */
    private TextView hintView;

    // Lays out children by gravity like FrameLayout, skipping views tagged "fullscreen"
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = this.getChildCount();
        int parentLeft = 0;
        // Offsets are relative to this view, so children are placed in a box from 0 to the width
        // and 0 to the height, with no padding applied.
        int parentRight = r - l;
        int parentBottom = b - t;
        int parentTop = 0;

        for(int i = 0; i < count; ++i) {
            final View child = this.getChildAt(i);
            if (!"fullscreen".equals(child.getTag()) && child.getVisibility() != View.GONE) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                int gravity = lp.gravity;
                // An unset gravity falls back to START|TOP.
                if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                    gravity = Gravity.START | Gravity.TOP;
                }

                // The layout direction is left-to-right, so START resolves to LEFT.
                int absoluteGravity = Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR);
                int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int childLeft = 0;
                int childTop = 0;
                switch(absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        // For example, a width of 1080, a child of 200 and no margins give left
                        // (1080 + 0 - 200) / 2 + 0 = 440.
                        childLeft = (parentRight + parentLeft - width) / 2 + parentLeft + lp.leftMargin - lp.rightMargin;
                        break;
                    case 2:
                    case 4:
                    default:
                        childLeft = parentLeft + lp.leftMargin;
                        break;
                    case Gravity.LEFT:
                        childLeft = parentLeft + lp.leftMargin;
                        break;
                    case Gravity.RIGHT:
                        // A right-aligned child ends at the right edge minus its right margin. For
                        // example, 1080 - 200 - 0 = 880.
                        childLeft = parentRight - width - lp.rightMargin;
                }

                switch(verticalGravity) {
                    case Gravity.CENTER_VERTICAL:
                        // For example, a height of 2000, a child of 400 and no margins give top
                        // (2000 + 0 - 400) / 2 + 0 = 800.
                        childTop = (parentBottom + parentTop - height) / 2 + parentTop + lp.topMargin - lp.bottomMargin;
                        break;
                    case Gravity.TOP:
                        childTop = parentTop + lp.topMargin;
                        break;
                    case Gravity.BOTTOM:
                        childTop = parentBottom - height - lp.bottomMargin;
                        break;
                    default:
                        childTop = parentTop + lp.topMargin;
                }

                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }

        // location is computed on the first layout and again after any measure that saw a new
        // height. Otherwise the cached point is reused.
        if (this.location == null || this.sizeChanged) {
            this.location = UiUtils.getLocationOnScreen(this);
        }
        // Final placement of the hint, overriding the general pass: centred horizontally, with its
        // bottom 64 dp above this view's bottom. For example, at 3 px per dp and a height of 2000,
        // the top is 2000 - 78 - 192 = 1730.
        ViewUtils.layoutAt(hintView, (getMeasuredWidth() - hintView.getMeasuredWidth()) / 2,
                getMeasuredHeight() - hintView.getMeasuredHeight() - ViewUtils.dpToPx(64));
    }

    /**
     * Returns the shared Point itself, so callers see it change on the next touch-down.
     */
    public Point getRawPoint() {
        return this.rawPoint;
    }

    /**
     * AlphaAnimation subclass that keeps copies of its start and end alpha. The fade itself is
     * plain AlphaAnimation behaviour.
     */
    private class FadeAnimation extends AlphaAnimation {
        private float fromAlpha;
        private float toAlpha;

        public FadeAnimation(float fromAlpha, float toAlpha) {
            super(fromAlpha, toAlpha);
            this.fromAlpha = fromAlpha;
            this.toAlpha = toAlpha;
        }
    }

}
