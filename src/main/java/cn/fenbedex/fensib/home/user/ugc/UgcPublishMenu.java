/*
 * Full-screen publish menu shown as an overlay: a translucent mask, seven publish buttons laid out
 * around a centred video button, a drafts button and a bottom icon. show stores a finish callback
 * and runs animateIn, which adds the menu to the app container. A button click, or a tap on the
 * menu itself, runs animateOut, which calls the finish callback at once and, 300 ms later, removes
 * the overlay and runs the follow-up action. The animating flag makes overlapping open and close
 * requests return early. Each button's follow-up goes through openEditor with its own mode string.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

import unnamed.Analytics;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

import cn.fenbedex.fensib.group.combination.activity.ActionButton;
// 发表菜单
public class UgcPublishMenu extends ViewGroup {

    /**
     * Full-size black backdrop at 0xcc alpha. It has no listener of its own, so taps on it reach
     * the menu's click listener, which hides the menu.
     */
    private View mask;

    private PublishButton imageButton;
    private PublishButton repostButton;
    private PublishButton textButton;
    private PublishButton voiceButton;
    private PublishButton videoButton;
    private PublishButton colorPaperButton;
    private PublishButton toolsBoxButton;

    /**
     * Not animated by animateIn or animateOut; it appears and disappears with the overlay itself.
     */
    private ActionButton draftButton;
    private View bottomIcon;

    private View danmuContainer;

    // 回调函数
    private ExceptionCallback finishCallback;
    // 动画状态
    private boolean animating = false;

    /**
     * The model is captured by every button handler and passed unchanged to openEditor.
     */
    public UgcPublishMenu(Context context, final GroupInfoModel model, boolean isDraft) {
        super(context);
        initViews(model);
    }

    private void initViews(final GroupInfoModel model) {
        mask = new View(getContext());
        mask.setBackgroundColor(0xcc000000);
        addView(mask);

        // Clicks on the menu area that no child takes close it with no follow-up action.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        imageButton = new PublishButton(getContext(), R.drawable.ic_publish_image, "图片");
        // Every publish button follows this pattern: the editor opens only in the exit callback,
        // after the overlay is removed. The analytics event is sent on each click, even when
        // animateOut returns early because an animation is running, and in that case no editor
        // opens.
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(new ExceptionCallback() {
                    @Override
                    public void onResult(Exception e) {
                        openEditor(model, "image");
                    }
                });

                Analytics.getInstance().onEvent(getContext(), "publish_pictures_click");
            }
        });
        addView(imageButton);

        textButton = new PublishButton(getContext(), R.drawable.ic_publish_text, "文字");
        textButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(new ExceptionCallback() {
                    @Override
                    public void onResult(Exception e) {
                        openEditor(model, "text");
                    }
                });
                Analytics.getInstance().onEvent(getContext(), "publish_words_click");
            }
        });
        addView(textButton);

        videoButton = new PublishButton(getContext(), R.drawable.ic_publish_video, "视频");
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(new ExceptionCallback() {
                    @Override
                    public void onResult(Exception e) {
                        openEditor(model, "video");
                    }
                });
                Analytics.getInstance().onEvent(getContext(), "publish_video_click");
            }
        });
        addView(videoButton);

        toolsBoxButton = new PublishButton(getContext(), R.drawable.ic_publish_toolbox, "百宝箱");
        // This button and voiceButton use ViewClickListener with onViewClick instead of
        // OnClickListener; the flow is otherwise the same.
        toolsBoxButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                animateOut(new ExceptionCallback() {
                    @Override
                    public void onResult(Exception e) {
                        openEditor(model, "tools_box");
                    }
                });
                Analytics.getInstance().onEvent(getContext(), "publishjewel_case_click");
            }
        });
        addView(toolsBoxButton);

        voiceButton = new PublishButton(getContext(), R.drawable.ic_publish_voice, "声音");
        voiceButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                animateOut(new ExceptionCallback() {
                    @Override
                    public void onResult(Exception e) {
                        openEditor(model, "voice");
                    }
                });
                Analytics.getInstance().onEvent(getContext(), "publish_voice_click");
            }
        });
        addView(voiceButton);

        repostButton = new PublishButton(getContext(), R.drawable.ic_publish_repost, "转帖");
        repostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(new ExceptionCallback() {
                    @Override
                    public void onResult(Exception e) {
                        openEditor(model, "import");
                    }
                });
                Analytics.getInstance().onEvent(getContext(), "publish_repost_click");
            }
        });
        addView(repostButton);

        colorPaperButton = new PublishButton(getContext(), R.drawable.ic_publish_color_paper, "彩笺");
        colorPaperButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(new ExceptionCallback() {
                    @Override
                    public void onResult(Exception e) {
                        openEditor(model, "colored_card");
                    }
                });
                Analytics.getInstance().onEvent(getContext(), "publish_color_paper_click");
            }
        });
        addView(colorPaperButton);

        // Opens the editor in "draft" mode the same way; onMeasure fixes it at 100 x 32 dp.
        draftButton = new ActionButton(getContext());
        draftButton.setText("草稿箱");
        draftButton.setTextSize(14);
        draftButton.setBackgroundResource(R.drawable.bg_publish_draft_button);
        draftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(new ExceptionCallback() {
                    @Override
                    public void onResult(Exception e) {
                        openEditor(model, "draft");
                    }
                });
                Analytics.getInstance().onEvent(getContext(), "publish_draft_click");
            }
        });
        addView(draftButton);

        bottomIcon = new View(getContext());
        bottomIcon.setBackgroundResource(R.drawable.ic_publish_menu_bottom);
        addView(bottomIcon);
    }

    // 打开编辑器
    private void openEditor(GroupInfoModel model, String mode) {
        // A logged-out user gets the login screen instead; the menu has already been removed by
        // then, so neither the editor nor the menu is shown.
        if (!UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().showLogin();
            return;
        }
        // The editor is shown through AppUiManager with its own callback before setType receives
        // the mode string chosen by the button.
        WaEditUGCView editor = new WaEditUGCView(getContext(), model);
        AppUiManager.getInstance().showViewWithListener(editor, editor.getUGCViewCallback());
        editor.setType(mode);
    }

    // 显示菜单，添加遮罩
    public void show(ExceptionCallback callback) {
        // The stored callback is never cleared, so every animateOut call that gets past the
        // animating check runs it with null.
        finishCallback = callback;
        animateIn();
    }

    // 开启动画
    public void animateIn() {
        // Ignored while an open or close is running.
        if (animating) {
            return;
        }
        animating = true;
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        mask.startAnimation(alphaAnimation);
        // Each button gets its own animation instance, so each draws its own random start delay
        // and the buttons rise staggered.
        imageButton.startAnimation(createEnterAnimation());
        repostButton.startAnimation(createEnterAnimation());
        voiceButton.startAnimation(createEnterAnimation());
        toolsBoxButton.startAnimation(createEnterAnimation());
        textButton.startAnimation(createEnterAnimation());
        videoButton.startAnimation(createEnterAnimation());
        colorPaperButton.startAnimation(createEnterAnimation());

        AppUiManager.getInstance().container.addOverlay(this);

        // The lock clears after 300 ms, while a button slide can last up to 599 ms (500 ms plus a
        // start delay of at most 99 ms), so a close can begin before the buttons settle.
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                animating = false;
            }
        }, 300);
    }

    public void hide() {
        animateOut(null);
    }

    // 关闭菜单，移除遮罩
    public void animateOut(final ExceptionCallback callback) {
        if (animating) {
            return;
        }
        animating = true;
        // Runs before the exit animations start, so the owner learns of the close at once, not
        // after removal.
        if (finishCallback != null) {
            finishCallback.onResult(null);
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        // Fill-after keeps the mask at zero alpha once the fade ends, until the delayed removal
        // runs.
        alphaAnimation.setFillAfter(true);
        mask.startAnimation(alphaAnimation);
        imageButton.startAnimation(createExitAnimation());
        repostButton.startAnimation(createExitAnimation());
        voiceButton.startAnimation(createExitAnimation());
        toolsBoxButton.startAnimation(createExitAnimation());
        textButton.startAnimation(createExitAnimation());
        videoButton.startAnimation(createExitAnimation());
        colorPaperButton.startAnimation(createExitAnimation());

        // 300 ms covers the longest button exit: a 200 ms slide plus a start delay of at most 99
        // ms. The follow-up, such as opening the editor, runs only after the overlay is removed,
        // and the lock is released last.
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                AppUiManager.getInstance().container.removeOverlay(UgcPublishMenu.this);
                if (callback != null) {
                    callback.onResult(null);
                }
                animating = false;
            }
        }, 300);
    }

    // 创建菜单入场动画
    private TranslateAnimation createEnterAnimation() {
        // Slides up from 300 dp below the laid-out position; the overshoot interpolator with
        // tension 1 carries it a little past before it settles.
        TranslateAnimation enter = new TranslateAnimation(0, 0, ViewUtils.dpToPx(300), 0);
        enter.setInterpolator(new OvershootInterpolator(1));
        // 0 to 99 ms, since the cast truncates 100 * Math.random(), which is below 100.
        enter.setStartOffset((long) (100 * Math.random()));
        enter.setDuration(500);
        return enter;
    }

    // 创建菜单退场动画
    private TranslateAnimation createExitAnimation() {
        // Slides 300 dp down; fill-after keeps the button there until the overlay is removed.
        TranslateAnimation exit = new TranslateAnimation(0, 0, 0, ViewUtils.dpToPx(300));
        exit.setStartOffset((long) (100 * Math.random()));
        exit.setDuration(200);
        exit.setFillAfter(true);
        return exit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(mask, width, height);

        // measure(0, 0) passes unspecified specs; PublishButton ignores them and sizes itself 60 x
        // 88 dp.
        imageButton.measure(0, 0);
        textButton.measure(0, 0);
        videoButton.measure(0, 0);
        toolsBoxButton.measure(0, 0);
        voiceButton.measure(0, 0);
        repostButton.measure(0, 0);
        colorPaperButton.measure(0, 0);

        ViewUtils.measureExactly(draftButton, ViewUtils.dpToPxRounded(100), ViewUtils.dpToPxRounded(32));

        ViewUtils.measureExactly(bottomIcon, ViewUtils.dpToPx(18), ViewUtils.dpToPx(18));

        // The menu always takes the full size offered by its parent.
        setMeasuredDimension(width, height);
    }

    /**
     * Placements depend on earlier ones: every button is offset from videoButton's left and top,
     * voiceButton and repostButton copy the top of their left-hand partner, and draftButton is
     * placed from bottomIcon's top, so this order must stay. bottomIcon's bottom edge sits 21 dp
     * above the menu bottom and draftButton's bottom edge 46 dp above bottomIcon's top.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The mask was measured to the full menu size, so placing it at the origin covers the
        // menu.
        ViewUtils.layoutAt(mask, 0, 0);

        // With colorPaperButton visible the six other buttons ring videoButton; otherwise
        // colorPaperButton is not placed and five buttons surround it. On a 640 dp tall menu
        // videoButton's top is (640 - 88) / 2 - 24 = 252 dp, and imageButton's top is 252 - 108 =
        // 144 dp.
        if (colorPaperButton.getVisibility() == VISIBLE) {
            // 摆放视频按钮(靠中)
            ViewUtils.layoutAt(videoButton, (getMeasuredWidth() - videoButton.getMeasuredWidth()) / 2,
                    (getMeasuredHeight() - videoButton.getMeasuredHeight()) / 2 - ViewUtils.dpToPx(24));

            // 摆放图片、声音、转帖、文字、彩笺、百宝箱
            ViewUtils.layoutAt(imageButton, videoButton.getLeft(),
                    videoButton.getTop() - ViewUtils.dpToPx(108));
            // The upper side pair sits 96 dp left and right of videoButton and 46 dp above its
            // top; voiceButton reuses textButton's top so the row stays level.
            ViewUtils.layoutAt(textButton, videoButton.getLeft() - ViewUtils.dpToPx(96),
                    videoButton.getTop() - ViewUtils.dpToPxRounded(46));
            ViewUtils.layoutAt(voiceButton, videoButton.getLeft() + ViewUtils.dpToPx(96),
                    textButton.getTop());

            // The lower side pair sits 58 dp below videoButton's top, 96 dp out to each side.
            ViewUtils.layoutAt(colorPaperButton, videoButton.getLeft() - ViewUtils.dpToPx(96),
                    videoButton.getTop() + ViewUtils.dpToPxRounded(58));
            ViewUtils.layoutAt(repostButton, videoButton.getLeft() + ViewUtils.dpToPx(96),
                    colorPaperButton.getTop());

            // Closes the ring directly below videoButton, mirroring imageButton's 108 dp.
            ViewUtils.layoutAt(toolsBoxButton, videoButton.getLeft(),
                    videoButton.getTop() + ViewUtils.dpToPxRounded(108));
        } else {
            // 摆放视频按钮(靠中)
            ViewUtils.layoutAt(videoButton, (getMeasuredWidth() - videoButton.getMeasuredWidth()) / 2,
                    (getMeasuredHeight() - videoButton.getMeasuredHeight()) / 2 - ViewUtils.dpToPx(24));

            // 摆放图片、声音、转帖、文字、百宝箱
            ViewUtils.layoutAt(imageButton, videoButton.getLeft(),
                    videoButton.getTop() - ViewUtils.dpToPx(108));
            // Without colorPaperButton the upper side pair rises only 32 dp above videoButton's
            // top.
            ViewUtils.layoutAt(textButton, videoButton.getLeft() - ViewUtils.dpToPx(96),
                    videoButton.getTop() - ViewUtils.dpToPx(32));
            ViewUtils.layoutAt(voiceButton, videoButton.getLeft() + ViewUtils.dpToPx(96),
                    textButton.getTop());
            // The lower pair moves in to 64 dp each side and 74 dp down, filling the place
            // colorPaperButton would take.
            ViewUtils.layoutAt(toolsBoxButton, videoButton.getLeft() - ViewUtils.dpToPx(64),
                    videoButton.getTop() + ViewUtils.dpToPx(74));
            ViewUtils.layoutAt(repostButton, videoButton.getLeft() + ViewUtils.dpToPx(64),
                    toolsBoxButton.getTop());
        }

        // bottomIcon
        ViewUtils.layoutAt(bottomIcon, (getMeasuredWidth() - bottomIcon.getMeasuredWidth()) / 2,
                getMeasuredHeight() - ViewUtils.dpToPx(21) - bottomIcon.getMeasuredHeight());

        // draftButton
        ViewUtils.layoutAt(draftButton, (getMeasuredWidth() - draftButton.getMeasuredWidth()) / 2,
                bottomIcon.getTop() - draftButton.getMeasuredHeight() - ViewUtils.dpToPxRounded(46));
    }

    public void setDanmuCotainer(View danmuContainer) {
        this.danmuContainer = danmuContainer;
    }

    /**
     * Fixed-size tile of an icon above a centred label, sized the same whatever specs its parent
     * passes.
     */
    class PublishButton extends ViewGroup {

        private ImageView icon;
        private TextView label;

        public PublishButton(Context context, int resId, String text) {
            super(context);

            icon = new ImageView(getContext());
            icon.setImageResource(resId);
            addView(icon);

            label = new TextView(getContext());
            label.setTextColor(0xccffffff);
            label.setTextSize(12);
            label.setGravity(Gravity.CENTER);
            label.setText(text);
            addView(label);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width doubles as the icon side, so the label gets 88 - 60 = 28 dp.
            int width = ViewUtils.dpToPx(60);
            int height = ViewUtils.dpToPx(88);

            ViewUtils.measureExactly(icon, width, width);
            ViewUtils.measureExactly(label, width, height - width);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(icon, 0, 0);
            // The label starts at the icon's bottom edge, so the icon must be placed first.
            ViewUtils.layoutAt(label, 0, icon.getBottom());
        }
    }

}
