/*
 * Displays one comment as a full row: avatar, author name and time on the left; floor label, like
 * icon and count on the right; the comment content below the time; and a divider at the bottom.
 * bind fills these views from a ChatSession and a floor number and sends avatar and name clicks to
 * the author's fans group page. The like toggle and the action popup work as in CommentItemView,
 * except that here the popup requires comment.receiver to be non-null. bind and setActionListener
 * must therefore be called before any click.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.group.combination.LinkSpans;
import cn.fenbedex.fensib.home.user.ImageFrame;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.widget.SelectPopup;
import cn.fenbedex.fensib.widget.WaAutoLinkTextView;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.fensib.R;
public class CommentRowView extends android.widget.FrameLayout
{
    private TextView nameText;

    private ImageFrame avatar;

    private TextView timeText;

    private TextView floorText;
    private TextView likeCountText;
    private IconButton likeIcon;

    private android.view.View contentView;

    private android.view.View divider;

    private int avatarSize;

    protected ChatSession comment;

    protected CommentCallback actionListener;

    protected ViewClickListener menuListener;

    public CommentRowView(@NonNull Context context)
    {
        super(context);
        setClickable(true);

        // The 34dp avatar size is used both to load the image and to measure the avatar.
        avatarSize = ViewUtils.dpToPx(34);

        nameText = new TextView(context);
        nameText.setTextSize(14);
        nameText.setTextColor(0xFF666666);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setText("");
        addView(nameText);

        avatar = new ImageFrame(context);
        addView(avatar);

        timeText = new TextView(context);
        timeText.setTextColor(0xFF999999);
        timeText.setTextSize(12);
        addView(timeText);

        floorText = new TextView(context);
        floorText.setTextSize(14);
        floorText.setTextColor(0xFFA6A6A6);
        addView(floorText);

        likeCountText = new TextView(context);
        likeCountText.setTextSize(14);
        likeCountText.setTextColor(0xFFA6A6A6);
        addView(likeCountText);

        likeIcon = new IconButton(context);
        likeIcon.setIconSize(14);
        likeIcon.setOnClickListener(new ViewClickListener()
        {
            @Override
            public void onViewClick(android.view.View view)
            {
                if (!UserManager.getInstance().hasSession())
                {
                    // Without a session the login prompt is shown and the like state stays
                    // unchanged.
                    UserManager.getInstance().promptLogin();
                    return;
                }

                // Flipping the like state moves endTime, the shown like count, by one in the same
                // direction and swaps the icon. The callback is notified before setNum redraws the
                // count.
                boolean newEnabled = !comment.enabled;

                if (newEnabled)
                {
                    likeIcon.setImageResource(R.drawable.chat_like_comment_enabled);

                    comment.endTime += 1;
                }
                else
                {
                    likeIcon.setImageResource(R.drawable.chat_like_comment_disabled);

                    comment.endTime -= 1;
                }
                comment.enabled = newEnabled;

                actionListener.onCommentChanged(comment, comment.enabled);

                setNum(comment.endTime);
            }
        });
        addView(likeIcon);

        divider = new android.view.View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        addView(divider);

        // Checks login, then the account, and only then builds the popup.
        menuListener = new ViewClickListener()
        {
            @Override
            public void onViewClick(android.view.View view)
            {
                //没登录提示
                if (!AppConfig.isLogin())
                {
                    UserManager.getInstance().promptLogin();
                    return;
                }

                //无帐号提示
                if (!UserManager.getInstance().isLoggedIn())
                {
                    UserManager.getInstance().openAccountPage();
                    return;
                }

                //弹出
                SelectPopup popup = new SelectPopup(getContext());

                List<String> selectList = new ArrayList<>();

                // The author gets copy and delete, a user for whom isBeanPendingUser holds gets
                // copy, delete and reply, and others get copy and reply. receiver is read without
                // a null check here.
                if (comment.receiver.getUserId() == AppConfig.getUid())
                {
                    popup.setList(new String[]{"复制", "删除"});

                    selectList.add("复制");
                    selectList.add("删除");
                }
                else if (FansGroupManager.getInstance().isBeanPendingUser())
                {
                    popup.setList(new String[]{"复制", "删除", "回复"});
                    selectList.add("复制");
                    selectList.add("删除");
                    selectList.add("回复");
                }
                else
                {
                    popup.setList(new String[]{"复制", "回复"});
                    selectList.add("复制");
                    selectList.add("回复");
                }

                // When an auto-link content view reports links, "open link" is appended after the
                // mirrored entries.
                if (contentView instanceof WaAutoLinkTextView
                        && ((WaAutoLinkTextView) contentView).hasLinks)
                {
                    String[] itemArray = new String[selectList.size()+1];
                    for (int i = 0; i < selectList.size(); i++)
                    {
                        itemArray[i] = selectList.get(i);
                    }

                    itemArray[selectList.size()] = "打开链接";

                    popup.setList(itemArray);

                }

                popup.setSelectListener(new SelectPopup.OnSelectListener()
                {
                    @Override
                    public void onItemSelected(int position, String item)
                    {

                        // Choices are matched by label text, so these strings must match the list
                        // entries exactly.
                        switch (item)
                        {
                            case "复制":
                                onCopy();
                                break;

                            case "删除":
                                actionListener.onCommentClick(comment);
                                break;

                            case "回复":
                                // The content view's click count from ClickGuard is stored on the
                                // comment before the reply callback runs.
                                comment.setCount(ClickGuard.getClickCount(contentView));
                                actionListener.onCommentLongClick(comment);

                                break;

                            case "打开链接":
                                ((WaAutoLinkTextView) contentView).openLink("");
                                break;

                            default:
                        }
                    }
                });

                popup.show();

            }
        };
    }

    /**
     * Expects comment.receiver to be non-null, because the name, the avatar and both click
     * handlers read it.
     */
    public void bind(ChatSession comment, int floor)
    {
        this.comment = comment;

        if (this.comment.enabled)
        {
            likeIcon.setImageResource(R.drawable.chat_like_comment_enabled);
        }
        else
        {
            likeIcon.setImageResource(R.drawable.chat_like_comment_disabled);
        }

        setNum(comment.endTime);

        // A blank nickname leaves the name view's current text in place; when the row is reused,
        // that is the text from an earlier bind.
        if (!StringUtils.isBlank(this.comment.receiver.getNickName()))
        {
            nameText.setText(this.comment.receiver.getNickName());
        }

        // A startTime of 0 is shown as "just now" (刚刚); any other value is formatted by
        // DateFormatter.
        if (this.comment.startTime == 0)
        {
            timeText.setText("刚刚");
        }
        else
        {
            timeText.setText(DateFormatter.format(this.comment.startTime, true));
        }

        // Floor 3 is shown as "3L".
        floorText.setText(floor + "L");

        avatar.loadImage(this.comment.receiver.getAvatar(), avatarSize);

        // The click handlers read CommentRowView.this.comment at click time, so they follow the
        // comment from the latest bind; each bind replaces them.
        avatar.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View v)
            {
                ProfileApi.openFansGroup(getContext(), CommentRowView.this.comment.receiver.getUserId());
            }
        });

        nameText.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View v)
            {
                ProfileApi.openFansGroup(getContext(), CommentRowView.this.comment.receiver.getUserId());
            }
        });
    }

    public void setActionListener(CommentCallback listener)
    {
        actionListener = listener;
    }

    /**
     * Formats as in CommentItemView: hidden at or below zero, shown in units of 10000 above 10000
     * (12345 shows "1万"), and the plain number otherwise.
     */
    private void setNum(long num)
    {
        if (num <= 0)
        {
            likeCountText.setVisibility(GONE);
        }
        else
        {
            likeCountText.setVisibility(VISIBLE);
            if (num > 10000)
            {
                likeCountText.setText("" + (num/10000) + "万");
            }
            else
            {
                likeCountText.setText("" + num);
            }

            likeCountText.requestLayout();
        }

    }

    public void setContentView(android.view.View view)
    {
        if (contentView != null)
        {
            removeView(contentView);
        }
        contentView = view;
        addView(contentView);
    }

    /**
     * Appends the nickname and spans it from start to start plus its length, orange or teal
     * depending on actionListener.isItemEnabled. It returns that length so the caller can move
     * start on.
     */
    protected int appendUserSpan(WaUserInfoModel model, android.text.SpannableStringBuilder builder, int start)
    {
        builder.append(model.getNickName());
        if (actionListener.isItemEnabled(model.getUserId()))
        {
            builder.setSpan(new LinkSpans.OrangeProfileSpan(model.getUserId()), start, start + model.getNickName().length(), android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        else
        {
            builder.setSpan(new LinkSpans.TealProfileSpan(model.getUserId()), start, start + model.getNickName().length(), android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return model.getNickName().length();
    }


    protected int appendLinkSpan(String message, android.text.SpannableStringBuilder builder, int start, ViewClickListener listener)
    {
        // An empty or null message returns 0 without appending anything or adding a span.
        // Otherwise start must equal the builder's length before the append, and the returned
        // length advances it.
        if (TextUtils.isEmpty(message))
        {
            return 0;
        }
        builder.append(message);
        builder.setSpan(new LinkSpans.CallbackSpan(listener), start, start + message.length(), android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return message.length();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);

        likeCountText.measure(0, 0);
        ViewUtils.setSquareSize(likeIcon, ViewUtils.dpToPx(30));

        int likeHeight = likeIcon.getMeasuredHeight();


        if (contentView != null)
        {
            // The content width is the row width minus the like count, the icon and 36dp. The row
            // height starts as the larger of the content plus 12dp, or the 30dp icon.
            contentView.measure(MeasureSpec.makeMeasureSpec(width - likeCountText.getMeasuredWidth() - likeIcon.getMeasuredWidth() - ViewUtils.dpToPx(36), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            likeHeight = Math.max(contentView.getMeasuredHeight() + ViewUtils.dpToPx(6) * 2, likeHeight);
        }


        ViewUtils.measureExactly(avatar, avatarSize, avatarSize);
        // The height then adds the avatar, the name line and one default padding. At 1 px per dp,
        // with content 40, name 19 and padding 16, the total is max(52, 30) + 34 + 19 + 16 = 121.
        // The time and floor texts are measured but add nothing.
        likeHeight += avatar.getMeasuredHeight();

        nameText.measure(0, 0);
        likeHeight += nameText.getMeasuredHeight();


        timeText.measure(0, 0);
        floorText.measure(0, 0);

        int finalHeight = likeHeight + ViewUtils.getDefaultPadding();

        // The divider height is the 16dp size divided by 16 with integer division, so 48 px gives
        // 3 and 40 px gives 2; it stays about 1dp and rounds down.
        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPx(16) / 16);

        setMeasuredDimension(width, finalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Order matters here. The name uses the avatar's right edge, the time uses the name's
        // bottom, the like count uses the icon's left edge and the content uses the time's bottom,
        // so each view must be laid out before the one that reads it.
        int sidePadding = ViewUtils.getDefaultPadding();

        int nameLayoutTop = ViewUtils.dpToPx(19);

        ViewUtils.layoutAt(avatar, sidePadding, nameLayoutTop);

        int timeLayoutLeft = avatar.getRight() + ViewUtils.dpToPx(8);

        ViewUtils.layoutAt(nameText, timeLayoutLeft, nameLayoutTop);

        int contentLayoutTop = nameText.getBottom();

        ViewUtils.layoutAt(timeText, timeLayoutLeft, contentLayoutTop);

        // The icon's right edge is 8dp from the row's right edge, and the icon is aligned with the
        // avatar through alignVertically. The count sits just left of the icon, 5dp below the
        // icon's top.
        int x = getMeasuredWidth() - likeIcon.getMeasuredWidth() - ViewUtils.dpToPx(8);

        ViewUtils.alignVertically(likeIcon, avatar, x);

        x = likeIcon.getLeft() - likeCountText.getMeasuredWidth();

        ViewUtils.layoutAt(likeCountText, x, likeIcon.getTop() + ViewUtils.dpToPxRounded(5));

        // The content starts 9dp below the time and shares the left edge of the name and time,
        // which is the avatar's right edge plus 8dp.
        int contentViewTop = timeText.getBottom() + ViewUtils.dpToPx(9);
        int contentLeft = timeText.getLeft();
        if (contentView != null)
        {
            ViewUtils.layoutAt(contentView, contentLeft, contentViewTop);
        }

        // floorText is aligned with the avatar through alignHorizontally, using the content's top.
        ViewUtils.alignHorizontally(floorText, avatar, contentViewTop);


        // The divider is placed at the very bottom, starting one default padding from the left.
        ViewUtils.layoutAt(divider, ViewUtils.getDefaultPadding(), getMeasuredHeight() - divider.getMeasuredHeight());
    }

    /**
     * Empty hook run by the copy menu entry; subclasses can override it.
     */
    protected void onCopy()
    {

    }
}
