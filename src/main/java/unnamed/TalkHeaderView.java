/*
 * Shows a conversation's avatar or avatar group at a fixed square size with its name to the right,
 * truncated to one line. setTalkModel accepts either a single URL or a JSON array of them as the
 * avatar text.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.widget.AvatarGroupView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import cn.fenbedex.fensib.R;
public class TalkHeaderView extends FrameLayout {

    private int avatarSize = ViewUtils.dpToPx(40);
    private AvatarGroupView avatarView;
    private TextView nameView;

    public TalkHeaderView(@NonNull Context context) {
        super(context);

        avatarView = new AvatarGroupView(context, avatarSize);
        avatarView.setBackgroundColor(0xff00ff00);
        addView(avatarView);

        nameView = new TextView(context);
        nameView.setTextSize(14);
        nameView.setTextColor(0xff333333);
        nameView.setPadding(ViewUtils.dpToPx(8), 0, 0, 0);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);
    }

    public void setTalkModel(WaTalkModel talkModel) {
        // mAvatar must be non-null. Text starting with "http" is treated as one image URL and
        // loaded with a default placeholder; anything else is parsed as a JSON array of avatar
        // paths.
        if (talkModel.mAvatar.startsWith("http")) {
            String url = ImageUrlUtil.toFullUrl(talkModel.mAvatar);
            List<String> urls = new ArrayList<>();
            urls.add(url);
            avatarView.loadAvatars(urls, R.drawable.uni_avatar_default);
        }
        else {
            List<String> urls = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(talkModel.mAvatar);
                for (int i = 0; i < array.length(); i++) {
                    urls.add(ImageUrlUtil.toFullUrl(array.optString(i)));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // Text that is not a JSON array leaves urls empty, and setUrls still receives the
            // empty list.
            avatarView.setUrls(urls);
        }
        nameView.setText(talkModel.mName);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.setSquareSize(avatarView, avatarSize);
        // The name gets whatever width the avatar leaves: a 1080-pixel row with a 120-pixel avatar
        // gives it 960.
        ViewUtils.measureExactWidth(nameView, width - avatarView.getMeasuredWidth());
        setMeasuredDimension(width, avatarSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(avatarView, 0, 0);
        // The avatar is laid out first so its right edge is known when the name is positioned
        // after it.
        ViewUtils.alignVertically(nameView, this, avatarView.getRight());
    }
}
