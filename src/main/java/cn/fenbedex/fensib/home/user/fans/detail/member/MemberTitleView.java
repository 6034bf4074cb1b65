/*
 * Rounded, colored badge that shows a member's title and is hidden when there is none. bindTitle
 * sets the text, background color and visibility from a WaMemberTitleModel and stores the user id.
 * A click opens a title web page for that user and group, but only after it passes a series of
 * guards.
 */
package cn.fenbedex.fensib.home.user.fans.detail.member;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;

import unnamed.ClickGuard;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class MemberTitleView extends TextView {

    private GradientDrawable background;
    private final int padding = ViewUtils.dpToPx(4);

    private WaMemberTitleModel title;
    private long userId;

    public MemberTitleView(Context context, final String groupId) {
        super(context);

        background = new GradientDrawable();
        // The corner radius reuses the 4dp padding value.
        background.setCornerRadius(padding);

        setTextSize(13);
        setTextColor(0xffffffff);
        setGravity(Gravity.CENTER);
        setPadding(padding, 0, padding, 0);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards run in order, and any one that fails drops the click silently:
                // too-frequent taps, a blocked context, no login, a missing group id, or an
                // unbound user id of 0.
                if (ClickGuard.isFrequent()) {
                    return;
                }

                if (ClickGuard.isBlocked(getContext())) {
                    return;
                }

                if (!AppConfig.isLogin()) {
                    return;
                }

                if (ClickGuard.isEmpty(groupId) || userId == 0) {
                    return;
                }

                // The page receives the tapped user, the group and the viewer's own uid as query
                // parameters.
                AppUiManager.getInstance().showPage("http://www.app.example/page/title.html?uid="
                        + userId + "&group=" + groupId + "&my_uid=" + AppConfig.getUid());
            }
        });
    }

    public void bindTitle(WaMemberTitleModel titleModel, long userId) {
        this.title = titleModel;
        this.userId = userId;

        // A null model or an empty title hides the badge with GONE so it takes no space, but the
        // user id is still stored.
        if(titleModel == null || StringUtils.isEmpty(titleModel.mTitle)) {
            setVisibility(View.GONE);
        } else {
            setText(titleModel.mTitle);
            background.setColor(titleModel.getColor());
            setBackground(background);
            setVisibility(View.VISIBLE);
        }

        // The text or visibility may have changed the badge's size, so a new layout pass is
        // requested.
        requestLayout();
    }
}
