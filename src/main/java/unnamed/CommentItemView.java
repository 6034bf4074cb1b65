/*
 * Displays one comment: a replaceable content view on the left and a like icon with its count on
 * the right. The like icon toggles comment.enabled, moves comment.endTime up or down by one as the
 * shown like count, and reports the change through CommentCallback. menuListener builds a popup
 * whose entries depend on who wrote the comment and whether the content has links, then routes the
 * choice back to the callback or to onCopy. setCommentModel and setActionListener must both be
 * called before either listener fires, because both listeners dereference comment and
 * actionListener. The span helpers build clickable nickname and link text for the content.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.group.combination.LinkSpans;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.widget.SelectPopup;
import cn.fenbedex.fensib.widget.WaAutoLinkTextView;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.fensib.R;
public class CommentItemView extends FrameLayout
{
    private TextView countText;
    private IconButton likeIcon;
    private android.view.View contentView;


    protected ChatSession comment;

    protected CommentCallback actionListener;

    protected ViewClickListener menuListener;

    public CommentItemView(@NonNull Context context)
    {
        super(context);
        setClickable(true);


        countText = new TextView(context);
        countText.setTextSize(14);
        countText.setTextColor(0xFFA6A6A6);
        addView(countText);

        likeIcon = new IconButton(context);
        likeIcon.setIconSize(14);
        likeIcon.setOnClickListener(new ViewClickListener()
        {
            @Override
            public void onViewClick(View v)
            {
                //如果没有登陆,提示登陆
                if (!UserManager.getInstance().hasSession())
                {
                    // Without a session the login prompt is shown and the like state stays
                    // unchanged.
                    UserManager.getInstance().promptLogin();
                    return;
                }
                // Flips the like state. Enabling adds one to endTime and disabling subtracts one,
                // so a count of 5 becomes 6 or 4, and the icon is swapped to match.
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

                // The callback sees the new state before setNum redraws the count text.
                actionListener.onCommentChanged(comment, comment.enabled);

                setNum(comment.endTime);
            }
        });
        addView(likeIcon);

        // Two gates run in order: without a login the login prompt is shown, and with a login but
        // no account the account page opens. Only after both pass is the popup built.
        menuListener = new ViewClickListener()
        {
            @Override
            public void onViewClick(View v)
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

                // selectList mirrors the array given to setList, so the open-link entry can be
                // appended below without rebuilding the choices.
                List<String> selectList = new ArrayList<>();

                // The comment's author (receiver id equal to the current uid) gets copy and
                // delete. A user for whom isBeanPendingUser is true gets copy, delete and reply,
                // and everyone else gets copy and reply. A null receiver falls through to the
                // later branches.
                if (comment.receiver != null && comment.receiver.getUserId() == AppConfig.getUid())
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

                // Only an auto-link text view that reports links adds "open link" as the last
                // entry, giving for example copy, reply, open link.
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

                        // Choices are matched by label, not by position, so these labels must stay
                        // identical to the ones put in the list.
                        switch (item)
                        {
                            case "复制":
                                onCopy();
                                break;

                            case "删除":
                                actionListener.onCommentClick(comment);
                                break;

                            case "回复":
                                // Before the reply callback, the content view's click count from
                                // ClickGuard is stored on the comment.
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
     * Updates only the like icon and count from the comment. The content view is set separately
     * through setContentView.
     */
    public void setCommentModel(ChatSession comment)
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
    }

    public void setActionListener(CommentCallback listener)
    {
        actionListener = listener;
    }

    private void setNum(long num)
    {
        // A count of zero or below hides the text. Above 10000 the count is shown in units of
        // 10000 using integer division, so 25000 shows "2万" while exactly 10000 shows "10000".
        if (num <= 0)
        {
            countText.setVisibility(GONE);
        }
        else
        {
            countText.setVisibility(VISIBLE);
            if (num > 10000)
            {
                countText.setText("" + (num/10000) + "万");
            }
            else
            {
                countText.setText("" + num);
            }

            // The text width changes with the number, so layout is requested to recompute the
            // right-side placement.
            countText.requestLayout();
        }

    }

    public void setContentView(android.view.View view)
    {
        // Holds one content view at a time: the previous one is removed before the new one is
        // added.
        if (contentView != null)
        {
            removeView(contentView);
        }
        contentView = view;
        addView(contentView);
    }

    /**
     * start must be the builder's length before the append so the span covers exactly the
     * nickname. With "ab" already present and nickname "Tom", the span runs from 2 to 5 and 3 is
     * returned so the caller can advance start. The span colour depends on
     * actionListener.isItemEnabled for that user.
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


    /**
     * Has the same contract as appendUserSpan, but the span calls listener. The returned length
     * moves the caller's start past the message.
     */
    protected int appendLinkSpan(String message, android.text.SpannableStringBuilder builder, int start, ViewClickListener listener)
    {
        builder.append(message);
        builder.setSpan(new LinkSpans.CallbackSpan(listener), start, start + message.length(), android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return message.length();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);

        countText.measure(0, 0);
        ViewUtils.setSquareSize(likeIcon, ViewUtils.dpToPx(30));


        int likeHeight = likeIcon.getMeasuredHeight();
        if (contentView != null)
        {
            // The content width is what remains after the count text, the 30dp icon and 36dp of
            // spacing: at 1 px per dp, width 360 with a count 20 wide leaves 360 - 20 - 30 - 36 =
            // 274. The height is the larger of the content plus 6dp above and below, or the icon.
            // heightMeasureSpec is not consulted.
            contentView.measure(MeasureSpec.makeMeasureSpec(width - countText.getMeasuredWidth() - likeIcon.getMeasuredWidth() - ViewUtils.dpToPx(36), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            likeHeight = Math.max(contentView.getMeasuredHeight() + ViewUtils.dpToPx(6) * 2, likeHeight);
        }



        setMeasuredDimension(width, likeHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int sidePadding = ViewUtils.getDefaultPadding();

        int nameLayoutTop = ViewUtils.dpToPx(6);
        if (contentView != null)
        {
            ViewUtils.layoutAt(contentView, sidePadding, nameLayoutTop);
        }

        // The icon sits 8dp from the right edge at the top. The count text is placed just left of
        // it and aligned to it with alignVertically.
        int x = getMeasuredWidth() - likeIcon.getMeasuredWidth() - ViewUtils.dpToPx(8);

        ViewUtils.layoutAt(likeIcon, x, 0);

        x -= countText.getMeasuredWidth();

        ViewUtils.alignVertically(countText, likeIcon, x);

    }

    /**
     * Empty hook run by the copy menu entry; subclasses can override it.
     */
    protected void onCopy()
    {

    }
}
