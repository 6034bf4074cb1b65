/*
 * Shows a modal notice as a translucent full-size backdrop with a white panel centred on it. The
 * panel holds a title, a body text with two inline links and a confirm button. Each link pushes a
 * bundled HTML page onto the caller's page stack, and the confirm button runs the caller's
 * listener. The outer view gives the panel two thirds of its width, the panel works out its own
 * height from the wrapped body text, and the outer onLayout then centres it.
 */
package cn.fenbedex.fensib.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.webview.WebPageView;
import unnamed.PageStackLayout;
import unnamed.ViewUtils;

@SuppressWarnings("FieldCanBeLocal")
public class PrivacyPolicyView extends FrameLayout {
    private PrivacyPolicyPanel contentView;
    public PrivacyPolicyView(@NonNull Context context, PageStackLayout pageStackLayout,OnClickListener onClickListener) {
        super(context);
        // 0x50000000 is black at low alpha, so the screen underneath stays visible but dimmed.
        setBackgroundColor(0x50000000);
        contentView = new PrivacyPolicyPanel(getContext(),pageStackLayout, onClickListener);
        addView(contentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The panel is offered two thirds of this view's width and the full height, but its own
        // onMeasure ignores the height and reports body height plus 100dp; e.g. on a 1080px-wide
        // screen the panel is 720px wide.
        ViewUtils.measureExactly(contentView,measuredWidth * 2 / 3,MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(measuredWidth,measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the panel on both axes from the measured sizes; with a 1080px width and a 720px
        // panel, the left edge is 180.
        ViewUtils.layoutAt(contentView, (getMeasuredWidth() - contentView.getMeasuredWidth()) / 2,(getMeasuredHeight() - contentView.getMeasuredHeight()) / 2);
    }

    class PrivacyPolicyPanel extends FrameLayout {
        private TextView titleView, bodyView, confirmButton;
        public PrivacyPolicyPanel(@NonNull Context context,PageStackLayout pageView,OnClickListener clickListener) {
            super(context);
            setBackgroundColor(0xffffffff);

            titleView = new TextView(context);
            titleView.setTextSize(15f);
            titleView.setTextColor(0xff555555);
            titleView.setText("个人信息保护指引");
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            addView(titleView);

            bodyView = new TextView(context);
            bodyView.setTextSize(13f);
            bodyView.setTextColor(0xff555555);
            // The span ranges set below are character offsets into this exact text, so changing
            // any wording before the bracketed titles moves the links off them.
            String string = "1.在浏览使用时，我们会收集、使用设备识别信息用于推荐。\n" +
                    "2.我们会申请位置权限，用户帮助你选择位置是提示你当前的位置，不会收集你的精确位置。\n" +
                    "3.你可以查看完整版《用户协议》和《隐私权声明》以便了解我们收集、使用、共享、储存的情况，以及对信息的保护措施。\n \n" +
                    "如果你同意请点击下面的按钮已接受我们的服务";

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(string);
            // Link over 《用户协议》
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Loads a bundled asset page and passes the app name from resources as the app
                    // query parameter.
                    String url = "file:///android_asset/userAgreement.html?app="+getResources().getString(R.string.app_name);
                    WebPageView wv = new WebPageView(getContext());
                    wv.loadUrl(url);
                    pageView.push(wv, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The super call applies the default link colour and underline; this overrides
                    // them with blue and no underline.
                    ds.setColor(0xff3223ff);
                    ds.setUnderlineText(false);
                }
            }, 82, 88, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Link over 《隐私权声明》
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = "file:///android_asset/privacyRight.html?app="+getResources().getString(R.string.app_name);
                    WebPageView wv = new WebPageView(getContext());
                    wv.loadUrl(url);
                    pageView.push(wv, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff3223ff);
                    ds.setUnderlineText(false);
                }
            }, 89, 96, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it
            // the links are drawn but do nothing.
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
            bodyView.setText(builder);
            addView(bodyView);

            confirmButton = new TextView(context);
            confirmButton.setTextSize(14f);
            confirmButton.setTextColor(0xff26b8f2);
            confirmButton.setText("我知道了");
            confirmButton.setGravity(Gravity.CENTER);
            // The panel only forwards the caller's listener, so closing the notice is left to
            // whoever built it.
            confirmButton.setOnClickListener(clickListener);
            addView(confirmButton);

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Leaves 16dp on each side, matching the x offset used in onLayout.
            int contentWidth = measuredWidth - ViewUtils.dpToPx(32);
            ViewUtils.measureExactly(titleView,contentWidth,ViewUtils.dpToPx(50));
            // The width is fixed but the height is unspecified, so the body grows to fit all its
            // lines and the panel height follows from it.
            bodyView.measure(MeasureSpec.makeMeasureSpec(contentWidth,MeasureSpec.EXACTLY),MeasureSpec.UNSPECIFIED);
            ViewUtils.measureExactly(confirmButton,contentWidth,ViewUtils.dpToPx(50));
            // The 100dp covers the 50dp title row and the 50dp button row around the body.
            setMeasuredDimension(measuredWidth,bodyView.getMeasuredHeight() + ViewUtils.dpToPx(100));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            int layoutWidth = ViewUtils.dpToPx(16);
            int y = 0;
            ViewUtils.layoutAt(titleView,layoutWidth,y);
            // The body starts 48dp down, so it overlaps the bottom 2dp of the 50dp title row; the
            // button then sits directly below the body.
            y += ViewUtils.dpToPx(48);
            ViewUtils.layoutAt(bodyView,layoutWidth,y);
            y += bodyView.getMeasuredHeight();
            ViewUtils.layoutAt(confirmButton,layoutWidth,y);
        }
    }
}
