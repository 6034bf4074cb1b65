/*
 * Builds a horizontal action bar for a group page, laid out by hand in onMeasure and onLayout: a
 * gift icon on the left, then either a sign-in day counter or a join button, and an add-friend
 * button on the right. The constructor creates every child view and then starts an asynchronous
 * friend-status request, whose reply sets the add-friend button's text, look and click action. For
 * an open group it also starts a daily sign-in request, and the returned count is animated into
 * the counter. The outer view, its inner counter and the async callbacks all share the themeColor
 * field. applyTheme must run after the counter exists, because it recolors the counter's digit
 * flippers, and the counter shows each decimal digit in a ViewFlipper holding one view per digit 0
 * to 9, so it counts up by advancing flippers rather than rewriting text.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.corelib.core.utils.PaintUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import unnamed.Analytics;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.UserManager;
import unnamed.ViewUtils;

/*
 * Fans group action bar: gift button, sign-in counter, join-group and add-friend buttons.
 */
public class FansGroupView extends FrameLayout {
    private ImageView giftImage;
    private TextView joinGroupButton;
    private TextView addFriendButton;
    private SignInCounterView signInView;

    /**
     * Fixed bar height of 36dp; onMeasure reports it whatever size the parent allows.
     */
    private int height;
    private int iconSize;
    /**
     * This is the height that the counter and both buttons are measured to; it is not used as a
     * margin.
     */
    private int topMargin;
    /**
     * Latest consecutive sign-in count from the daily sign-in reply; animateSignInCount compares
     * it with the model's level to choose between a one-step roll and a full redraw.
     */
    private int signInCount;
    private int buttonWidth;
    /**
     * Accent color that the inner counter reads while it is being built, before applyTheme
     * replaces it; the pending friend-request look and the counter animations use it afterwards.
     */
    private int themeColor = 0xff117bfd;
    private GroupInfoModel model;
    /**
     * Last friend status from the server; it stays 0 until the status request succeeds, and 0 is
     * also the status shown as pending.
     */
    private int status;

    public FansGroupView(@NonNull Context context, GroupInfoModel model) {
        super(context);
        this.model = model;
        this.height = ViewUtils.dpToPx(36);
        this.iconSize = ViewUtils.dpToPx(28);
        this.topMargin = ViewUtils.dpToPx(28);
        this.buttonWidth = ViewUtils.dpToPx(64);

        this.giftImage = new ImageView(context);
        this.giftImage.setImageResource(R.drawable.fans_group_sign_in_gift);
        this.giftImage.setVisibility(View.GONE);
        addView(giftImage);

        // Built from the model's level, so it shows the stored streak until a sign-in reply
        // changes it.
        this.signInView = new SignInCounterView(context, model.level);
        this.signInView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped first; if the readiness check then returns true,
                // the tap stops before the group notification opens.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ClickGuard.ensureReadyInformally(getContext())) {
                    return;
                }
                AppUiManager.getInstance().showGroupNotification(81052386L);
            }
        });
        addView(this.signInView);

        this.joinGroupButton = new TextView(context);
        this.joinGroupButton.setText("加圈子");
        this.joinGroupButton.setTextColor(Color.WHITE);
        this.joinGroupButton.setTextSize(14.f);
        this.joinGroupButton.setGravity(Gravity.CENTER);
        this.joinGroupButton.setVisibility(GONE);
        addView(this.joinGroupButton);

        this.addFriendButton = new TextView(context);
        this.addFriendButton.setText("加好友");
        this.addFriendButton.setTextColor(Color.WHITE);
        this.addFriendButton.setTextSize(14.f);
        this.addFriendButton.setGravity(Gravity.CENTER);
        this.addFriendButton.setVisibility(GONE);
        addView(this.addFriendButton);

        // Runs asynchronously: the visibility set below decides whether the button shows, and the
        // later reply sets its text and action or hides it.
        loadFriendStatus();

        if (model.isOpen) {
            showSignInButton();
        } else {
            showJoinGroupButton();
        }

        // The add-friend button shows only when there is a host and that host is not the signed-in
        // user.
        if (model.hasHost() && !model.isCurrentUserHost()) {
            this.addFriendButton.setVisibility(VISIBLE);
        } else {
            this.addFriendButton.setVisibility(GONE);
        }

        loadSignInInfo(model);
        // Must come after the counter is constructed, because applyColors walks the counter's
        // digit flippers.
        applyTheme(model.theme.getBgColor(), model.theme.getHighlightColor());

        // The host never sees their own sign-in counter.
        if(this.model.host != null && this.model.host.optInt("uid") == AppConfig.getUid()) {
            this.signInView.setVisibility(GONE);
        }
    }

    /**
     * Asks the server for the friendship between the signed-in user and the group host, then
     * configures the add-friend button from the returned status; it returns at once when the model
     * has no host.
     */
    public void loadFriendStatus() {
        if (!this.model.hasHost()) {
            return;
        }
        String requestUrl = "https://chatbot.api.service.example/arena/user/friend/status?uid=" + AppConfig.getUid() + "&other_uid=" + this.model.host.optInt("uid");
        HttpClient.get(requestUrl, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                // A failed or empty reply hides the button instead of leaving it half configured.
                if (e != null || result == null) {
                    addFriendButton.setVisibility(GONE);
                    return;
                }
                JSONObject object = ClickGuard.parseJson(result);
                int status = object.optInt("status");
                FansGroupView.this.status = status;
                switch (status) {
                    // Statuses -1 and 4 both offer a new friend request; a tap logs an analytics
                    // event and, if the account isn't ready, opens the account page instead of
                    // sending.
                    case -1:
                    case 4:
                        addFriendButton.setText("加好友");
                        addFriendButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.getInstance().onEvent(getContext(),"main_Add_friends_click");
                                if (!UserManager.getInstance().isAccountReady()) {
                                    UserManager.getInstance().openAccountPage();
                                } else {
                                    ProfileApi.sendFriendRequest(model.host.optInt("uid"), new ValueResultCallback<String>() {
                                        @Override
                                        public void onResult(String reason) {
                                            // A null reason means success: the button switches to
                                            // the same unclickable pending look as status 0. Any
                                            // other value is shown to the user as the toast text.
                                            if (reason == null) {
                                                AppUiManager.getInstance().showSuccessToast("请求发送成功");
                                                addFriendButton.setText("待通过");
                                                ViewUtils.setRoundedBackground(addFriendButton, themeColor, ViewUtils.dpToPxRounded(14));
                                                addFriendButton.setTextColor(themeColor);
                                                addFriendButton.setClickable(false);
                                            } else {
                                                AppUiManager.getInstance().showStatusToast(reason);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        break;
                    // Status 0 means a request is already pending, so the button shows '待通过'
                    // (pending) in theme colors and becomes unclickable.
                    case 0:
                        addFriendButton.setText("待通过");
                        ViewUtils.setRoundedBackground(addFriendButton, themeColor, ViewUtils.dpToPxRounded(14));
                        addFriendButton.setTextColor(themeColor);
                        addFriendButton.setClickable(false);
                        break;
                    // Status 1 means the two users are already friends, so the button is hidden.
                    case 1:
                        addFriendButton.setVisibility(GONE);
                        break;
                    // Status 3 means the host has sent this user a request, so a tap accepts it
                    // rather than sending a new one.
                    case 3:
                        addFriendButton.setText("加好友");
                        addFriendButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUiManager.getInstance().ensureReady()) {
                                    return;
                                }
                                ProfileApi.acceptFriendRequest(model.host.optInt("uid"), new ValueResultCallback<String>() {
                                    @Override
                                    public void onResult(String reason) {
                                        if (reason == null) {
                                            AppUiManager.getInstance().showSuccessToast("添加好友成功");
                                            // After a successful accept, the hiding goes through
                                            // the UI task queue.
                                            AppUiManager.getInstance().postTask(new UiTask() {
                                                @Override
                                                public void run() {
                                                    addFriendButton.setVisibility(GONE);
                                                }
                                            });
                                        } else {
                                            AppUiManager.getInstance().showStatusToast(reason);
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    // Any other status leaves the button with the text, look and visibility it
                    // already had.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returns the status stored by the friend-status callback, which is 0 before any reply
     * arrives.
     */
    public int getStatus() {
        return status;
    }

    /**
     * For an open group, performs today's sign-in and, when the reply's error code is 0, animates
     * the returned count into the counter after 500ms; closed groups are skipped.
     */
    public void loadSignInInfo(GroupInfoModel model) {
        if (model.isOpen) {
            FansGroupManager.getInstance().dailySignin(model.groupId, new ValueResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try {
                        // If the reply is null or has no 'error' object, this line throws and the
                        // catch below leaves everything unchanged. signInCount is stored before
                        // the code check, so it updates even when the code is non-zero.
                        JSONObject error = result.getJSONObject("error");
                        int code = error.optInt("err_code");
                        signInCount = result.optInt("signin_count");
                        if (code == 0) {
                            AppUiManager.getInstance().postTaskDelayed(new UiTask() {
                                @Override
                                public void run() {
                                    animateSignInCount();
                                }
                            }, 500);
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Fills the counter with the theme color and a contrasting text color, then 500ms later either
     * rolls the count up one step or redraws it.
     */
    public void animateSignInCount() {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(ViewUtils.dpToPxRounded(14));
        gd.setColor(themeColor);
        signInView.setBackground(gd);
        signInView.applyTextColor(ColorUtils.contrastTextColor(themeColor));

        AppUiManager.getInstance().postTaskDelayed(new UiTask() {
            @Override
            public void run() {
                // Example: with level 9 and count 10 the counter rolls one step, from 9 to 10,
                // adding a digit. With level 9 and count 7 the digits are rebuilt to show 7.
                if (signInCount > model.level) {
                    signInView.increment();
                } else if (signInCount <= model.level) {
                    signInView.updateCount(signInCount);
                }
            }
        }, 500);
    }

    public void setOnGiveGiftButtonClickListener(OnClickListener listener) {
        giftImage.setOnClickListener(listener);
    }

    public void setOnJoinGroupButtonClickListener(OnClickListener listener) {
        joinGroupButton.setOnClickListener(listener);
    }

    /**
     * After joining or leaving: the sign-in counter (with today's sign-in) for an open group,
     * the join button otherwise.
     */
    public void refresh(GroupInfoModel model) {
        // The new model is stored first because showSignInButton reads its host.
        this.model = model;
        if (model.isOpen) {
            showSignInButton();
            loadSignInInfo(model);
        } else {
            showJoinGroupButton();
        }
    }

    public void showJoinGroupButton() {
        joinGroupButton.setVisibility(VISIBLE);
        signInView.setVisibility(GONE);
    }

    /**
     * Even in an open group, the counter stays hidden when the host is the signed-in user.
     */
    public void showSignInButton() {
        joinGroupButton.setVisibility(GONE);
        if(this.model.host != null && this.model.host.optInt("uid") == AppConfig.getUid()) {
            this.signInView.setVisibility(GONE);
        } else {
            this.signInView.setVisibility(VISIBLE);
        }
    }

    public void hideAddFriendButton() {
        this.addFriendButton.setVisibility(GONE);
    }

    public void hideGiftButton() {
        this.giftImage.setVisibility(GONE);
    }

    public void hideSignInView() {
        this.signInView.setVisibility(GONE);
    }


    /**
     * Stores the highlight color for later pending looks and counter animations. It then gives
     * both buttons rounded backgrounds in that color with contrasting text, outlines the counter,
     * and tints and outlines the gift icon.
     */
    public void applyTheme(@ColorInt int containerBg, @ColorInt int themeColor) {
        this.themeColor = themeColor;
        ViewUtils.setRoundCorners(joinGroupButton, themeColor, ViewUtils.dpToPxRounded(14));
        joinGroupButton.setTextColor(ColorUtils.contrastTextColor(themeColor));

        ViewUtils.setRoundCorners(addFriendButton, themeColor, ViewUtils.dpToPxRounded(14));
        addFriendButton.setTextColor(ColorUtils.contrastTextColor(themeColor));

        signInView.applyColors(containerBg, themeColor);

        giftImage.setColorFilter(themeColor);
        GradientDrawable giftImageBg = new GradientDrawable();
        giftImageBg.setStroke(ViewUtils.dpToPxRounded(1), themeColor);
        giftImageBg.setCornerRadius(ViewUtils.dpToPxRounded(14));
        giftImage.setBackground(giftImageBg);
    }

    /**
     * Outlined pill showing a label, one rolling column per decimal digit, and '天' (days); it
     * reads the outer view's themeColor directly.
     */
    class SignInCounterView extends FrameLayout {
        /**
         * The count currently shown; increment inspects its old digits to decide how many columns
         * roll, and onMeasure sizes the pill from it.
         */
        private int signInDays = 0;
        private TextView labelView;
        private int digitSize;
        private ArrayList<ViewFlipper> flippers;
        private TextView dayLabel;

        public SignInCounterView(@NonNull Context context, int days) {
            super(context);
            this.signInDays = days;
            this.digitSize = ViewUtils.dpToPx(22);

            this.labelView = new TextView(context);
            // The label reads '签到' (sign in) for 0 or 1 days and '连签' (consecutive) above that;
            // increment and updateCount apply the same rule.
            if (days <= 1) {
                labelView.setText("签到");
            } else {
                labelView.setText("连签");
            }
            labelView.setTextSize(14.f);
            labelView.setTextColor(themeColor);
            labelView.setGravity(Gravity.CENTER);
            addView(this.labelView);

            this.dayLabel = new TextView(context);
            dayLabel.setText("天");
            dayLabel.setTextSize(14.f);
            dayLabel.setTextColor(themeColor);
            dayLabel.setGravity(Gravity.CENTER);
            addView(dayLabel);

            setDigits(days);

            applyBorder();
        }

        /**
         * Uses 14dp corners, whereas applyBorder uses 18dp. Every digit view in every flipper is
         * recolored, so the flippers must already exist.
         */
        public void applyColors(@ColorInt int containerBg, @ColorInt int themeColor) {
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(ViewUtils.dpToPxRounded(14));
            gd.setStroke(ViewUtils.dpToPxRounded(1), themeColor);
            setBackground(gd);
            labelView.setTextColor(themeColor);
            dayLabel.setTextColor(themeColor);
            for (ViewFlipper flipper : flippers) {
                for (int i = 0; i < flipper.getChildCount(); ++i) {
                    ((TextView) flipper.getChildAt(i)).setTextColor(themeColor);
                }
            }
        }

        /**
         * Restores the outlined look after an animation has filled the background.
         */
        public void applyBorder() {
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(ViewUtils.dpToPxRounded(18));
            gd.setStroke(ViewUtils.dpToPxRounded(1), themeColor);
            setBackground(gd);
        }

        public void applyTextColor(@ColorInt int color) {
            labelView.setTextColor(color);
            dayLabel.setTextColor(color);
            for (ViewFlipper flipper : flippers) {
                for (int i = 0; i < flipper.getChildCount(); ++i) {
                    ((TextView) flipper.getChildAt(i)).setTextColor(color);
                }
            }
        }

        /**
         * Builds one digit column from ten TextViews for 0 to 9, so a child's index equals its
         * digit, and starts it on the digit at position in daysStr.
         */
        private ViewFlipper createDigitFlipper(int position, String daysStr) {
            ViewFlipper flipper = new ViewFlipper(getContext());
            flipper.setBackground(null);

            // The outgoing digit slides up by its own height over 500ms.
            TranslateAnimation transAnimOut = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.f);
            AlphaAnimation alphaAnimOut = new AlphaAnimation(0.f, 0.f);
            AnimationSet animationSetOut = new AnimationSet(true);
            animationSetOut.addAnimation(transAnimOut);
            animationSetOut.addAnimation(alphaAnimOut);
            animationSetOut.setDuration(500);
            flipper.setOutAnimation(animationSetOut);

            // The incoming digit slides up from one height below while fading in.
            TranslateAnimation transAnimIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            AlphaAnimation alphaAnimIn = new AlphaAnimation(0.f, 1.f);
            AnimationSet animationSetIn = new AnimationSet(true);
            animationSetIn.addAnimation(transAnimIn);
            animationSetIn.addAnimation(alphaAnimIn);
            animationSetIn.setDuration(500);
            animationSetIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When a roll finishes, the outlined look and theme-colored text come back
                    // 500ms later.
                    resetAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            for (int j = 0; j < 10; ++j) {
                flipper.addView(createDigitView(j));
            }

            // daysStr must contain only digits; a '-' at this position would make parseInt throw.
            int firstDigit = Integer.parseInt(String.valueOf(daysStr.charAt(position)));
            flipper.setDisplayedChild(firstDigit);
            flipper.setInAnimation(animationSetIn);

            return flipper;
        }

        private TextView createDigitView(int digit) {
            TextView view = new TextView(getContext());
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(digit + "");
            view.setTextColor(themeColor);
            view.setTextSize(14.f);
            view.setGravity(Gravity.CENTER);
            return view;
        }


        /**
         * Creates one flipper per decimal digit, left to right: 105 gives three flippers showing
         * 1, 0 and 5. The list is replaced but old flippers stay in the layout, so callers remove
         * them first, as updateCount does.
         */
        private void setDigits(int days) {
            String daysStr = String.valueOf(days);
            flippers = new ArrayList<>();

            for (int i = 0; i < daysStr.length(); ++i) {
                ViewFlipper flipper = createDigitFlipper(i, daysStr);
                flippers.add(flipper);
                addView(flipper);
            }
        }

        /**
         * Redraws the count without a roll: it removes the old flippers, builds new ones for days,
         * sets text that contrasts with the filled background, and restores the outline 500ms
         * later.
         */
        public void updateCount(int days) {
            for (ViewFlipper flipper : flippers) {
                removeView(flipper);
            }
            signInDays = days;
            if (days <= 1) {
                labelView.setText("签到");
            } else {
                labelView.setText("连签");
            }
            setDigits(days);
            applyTextColor(ColorUtils.contrastTextColor(themeColor));
            resetAnimation();
        }

        /**
         * The delay keeps the filled look visible for 500ms before the outline returns.
         */
        public void resetAnimation() {
            AppUiManager.getInstance().postTaskDelayed(new UiTask() {
                @Override
                public void run() {
                    applyBorder();
                    applyTextColor(themeColor);
                }
            }, 500);
        }

        /**
         * Adds one by advancing flippers: each trailing 9 of the old value rolls to 0 together
         * with the digit to its left, and when every digit is 9 a new leading flipper is added.
         */
        public void increment() {
            String digits = String.valueOf(signInDays);
            int strLen = digits.length();

            // The old value's digits were captured above and drive the checks below; addDigit
            // reads the incremented value.
            signInDays++;

            if (signInDays <= 1) {
                labelView.setText("签到");
            } else {
                labelView.setText("连签");
            }

            // Example: 1999 matches '999' with length 4, so the last four columns roll to 2000. 99
            // matches '99' with length 2, so both columns roll to 00 and addDigit prepends a 1,
            // giving 100. 19 rolls its last two columns to 20.
            if (digits.endsWith("9999")) {
                if (strLen == 4) {
                    addDigit(strLen);
                } else {
                    rollAllDigits();
                }
            } else if (digits.endsWith("999")) {
                if (strLen == 3) {
                    addDigit(strLen);
                } else {
                    rollLastDigits(4);
                }
            } else if (digits.endsWith("99")) {
                if (strLen == 2) {
                    addDigit(strLen);
                } else {
                    rollLastDigits(3);
                }
            } else if (digits.endsWith("9")) {
                if (strLen == 1) {
                    addDigit(strLen);
                } else {
                    rollLastDigits(2);
                }
            } else {
                // With no trailing 9 only the units column moves, for example from 23 to 24.
                ViewFlipper flipper = flippers.get(flippers.size() - 1);
                flipper.showNext();
            }
        }

        /**
         * Flips the existing digits first, then inserts a flipper for the new leftmost position.
         * That flipper starts at the character at index 0 of the already incremented
         * `signInDays`.
         */
        private void addDigit(int strLen) {
            rollAllDigits();
            ViewFlipper flipper = createDigitFlipper(0, String.valueOf(signInDays));
            addView(flipper);
            // Inserting at index 0 keeps the list in left-to-right order, which onLayout relies on
            // for placement.
            flippers.add(0, flipper);
        }

        private void rollAllDigits() {
            for (ViewFlipper flipper : flippers) {
                flipper.showNext();
            }
        }

        /**
         * Advances the rightmost count columns; callers pass at most the number of digits.
         */
        private void rollLastDigits(int count) {
            for (int i = flippers.size() - count; i < flippers.size(); ++i) {
                flippers.get(i).showNext();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is the text '连签' plus the digits plus '天', measured with the label's
            // paint, with 18dp of padding on each side; the height is taken from the spec.
            int digitCount = PaintUtils.getTextWidth(labelView.getPaint(), "连签" + String.valueOf(signInDays) + "天");
            int width = digitCount + ViewUtils.dpToPx(18) * 2;
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Labels are measured at two-character width whichever label is showing; each digit
            // column gets the width of '8' and the 22dp digit height.
            ViewUtils.measureExactly(labelView, PaintUtils.getTextWidth(labelView.getPaint(), "连签"), digitSize);
            ViewUtils.measureExactly(dayLabel, PaintUtils.getTextWidth(labelView.getPaint(), "天"), digitSize);
            for (ViewFlipper flipper : flippers) {
                ViewUtils.measureExactly(flipper, PaintUtils.getTextWidth(labelView.getPaint(), "8"), digitSize);
            }

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The label sits 18dp in from the left edge, and every child is vertically centered on
            // a 22dp row.
            int leftSide = ViewUtils.dpToPx(18);
            int top0 = (getMeasuredHeight() - digitSize) / 2;
            ViewUtils.layoutAt(labelView, leftSide, top0);

            int right0 = getMeasuredWidth() - ViewUtils.dpToPx(18) - dayLabel.getMeasuredWidth();
            ViewUtils.layoutAt(dayLabel, right0, top0);

            // Digit columns follow the label in list order, each advancing by its measured width.
            int start = labelView.getRight();
            for (ViewFlipper flipper : flippers) {
                ViewUtils.layoutAt(flipper, start, top0);
                start += flipper.getMeasuredWidth();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width adds up the visible pieces: icon plus counter plus 10dp, or icon plus join
        // button plus 8dp, or the icon alone, then the add-friend button plus 8dp when it shows.
        // Example: with join and add-friend visible the width is 28 + 64 + 8 + 64 + 8 = 172dp.
        int width = 0;
        int height = this.height;

        ViewUtils.setSquareSize(giftImage, iconSize);

        if (signInView.getVisibility() != GONE) {
            // The counter ignores the width passed here and sizes itself from its text.
            ViewUtils.measureExactly(signInView, 0, topMargin);
        }

        ViewUtils.measureExactly(joinGroupButton, buttonWidth, topMargin);
        ViewUtils.measureExactly(addFriendButton, buttonWidth, topMargin);

        if (signInView.getVisibility() == VISIBLE) {
            width = iconSize + signInView.getMeasuredWidth() + ViewUtils.dpToPxRounded(10);
        } else {
            if (joinGroupButton.getVisibility() == VISIBLE) {
                width = iconSize + joinGroupButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(8);
            } else {
                width = iconSize;
            }
        }

        if (addFriendButton.getVisibility() == VISIBLE) {
            width += addFriendButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(8);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // (36dp − 28dp) / 2 gives about 4dp, which centers the 28dp children in the 36dp bar.
        int top0 = (height - iconSize) / 2;
        int left0 = 0;

        ViewUtils.layoutAt(giftImage, left0, top0);

        // Children are placed from the right edge: add-friend sits flush right with the counter
        // 8dp to its left; without add-friend the counter is flush right.
        if (addFriendButton.getVisibility() == VISIBLE) {
            int right0 = getMeasuredWidth() - addFriendButton.getMeasuredWidth();
            ViewUtils.layoutAt(addFriendButton, right0, top0);
            right0 -= ViewUtils.dpToPxRounded(8);
            left0 = right0 - signInView.getMeasuredWidth();
            ViewUtils.layoutAt(signInView, left0, top0);
        } else {
            left0 = getMeasuredWidth() - signInView.getMeasuredWidth();
            ViewUtils.layoutAt(signInView, left0, top0);
        }


        // The join button sits one buttonWidth to the left of where the counter's slot starts.
        left0 -= buttonWidth;

        ViewUtils.layoutAt(joinGroupButton, left0, top0);
    }
}
