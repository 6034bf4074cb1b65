/*
 * Shows a user's gender and level badges side by side, recomputing both from the model each time
 * setData is called. Both icons start hidden, and each is shown only when setData finds an image
 * for it.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import unnamed.ViewUtils;

/**
 * Small badges shown after a user's name: the gender icon (none for gender 0) and the level
 * icon, drawable "level" + level, when the app has one for that level.
 */
public class GroupBadgeView extends LinearLayout {

    private final ImageView genderView;
    private final ImageView levelView;

    public GroupBadgeView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int size = ViewUtils.dpToPx(14);
        genderView = new ImageView(context);
        genderView.setVisibility(GONE);
        addView(genderView, new LayoutParams(size, size));

        levelView = new ImageView(context);
        levelView.setVisibility(GONE);
        LayoutParams levelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        levelParams.leftMargin = ViewUtils.dpToPx(4);
        levelView.setAdjustViewBounds(true);
        addView(levelView, levelParams);
    }

    public void setData(WaUserInfoModel user) {
        // A null user hides both badges rather than leaving the previous user's icons.
        if (user == null) {
            genderView.setVisibility(GONE);
            levelView.setVisibility(GONE);
            return;
        }
        // Gender 1 and 2 pick the male and female icons; any other value, including 0, hides the
        // icon.
        switch (user.getGender()) {
            case 1:
                genderView.setImageResource(R.drawable.profile_icon_male);
                genderView.setVisibility(VISIBLE);
                break;
            case 2:
                genderView.setImageResource(R.drawable.profile_icon_female);
                genderView.setVisibility(VISIBLE);
                break;
            default:
                genderView.setVisibility(GONE);
                break;
        }

        // Looks the drawable up by name at run time, e.g. level 3 gives "level3". getIdentifier
        // returns 0 when no such drawable exists, and levels of 0 or below skip the lookup and
        // also yield 0.
        int resId = user.getLevel() > 0
                ? getResources().getIdentifier("level" + user.getLevel(), "drawable", getContext().getPackageName())
                : 0;
        if (resId != 0) {
            levelView.setImageResource(resId);
            levelView.setVisibility(VISIBLE);
        } else {
            levelView.setVisibility(GONE);
        }
        // The badges' visibility and the level image's width can change, so layout is asked for
        // again.
        requestLayout();
    }
}
