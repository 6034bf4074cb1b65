/*
 * Text view that loads the signed-in user's experience each time it is attached and shows it as
 * "经验值 N". The load goes asynchronously through FansGroupManager, and the text is set by posting
 * back to the view.
 */
package cn.fenbedex.fensib.home.user.achievement;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.home.user.fansgroup.ExperienceInfo;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;

/**
 * The "我的成就" row's summary: the signed-in user's experience total, loaded each time the row
 * is attached. It stays empty while signed out or when the scores can't be loaded.
 */
public class AchievementView extends TextView {

    public AchievementView(Context context) {
        super(context);
        setTextSize(14);
        setSingleLine();
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int uid = AppConfig.getUid();
        // A uid of 0 or below counts as signed out and clears any earlier text.
        if (uid <= 0) {
            setText("");
            return;
        }
        FansGroupManager.getInstance().loadUserPoints(uid, new ValueResultCallback() {
            @Override
            public void onResult(Object result) {
                // A null result or a result of another type leaves whatever text is already shown.
                if (!(result instanceof ExperienceInfo)) {
                    return;
                }
                final int experience = ((ExperienceInfo) result).getExperience();
                // Posting sets the text on the UI thread, wherever the callback runs.
                post(new ActionCallback() {
                    @Override
                    public void execute() {
                        setText("经验值 " + experience);
                    }
                });
            }
        });
    }
}
