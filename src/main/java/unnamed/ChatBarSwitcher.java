/*
 * Switches a chat input area between a fake action bar and the real input bar, depending on a chat
 * item and on whether the user has joined its group. setRecommendModel supplies the item and hides
 * the whole view when the item is null. A click that arrives before any item exists is stored in
 * pendingClick and replayed once an item is set. setInputViewClick checks membership, reports
 * typing and then calls showFakeBar, which swaps the two bars' visibility and focuses the real
 * bar's input when that bar becomes visible.
 */
package unnamed;

import android.view.View;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.ChatEventListener;
import cn.fenbedex.fensib.chat.bar.ChatInputBar;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.card_feature.recommend.RecommendManager;

public class ChatBarSwitcher extends android.widget.FrameLayout implements ChatEventListener<cn.fenbedex.fensib.common.ChatItem>
{
    private boolean showingFakeBar;

    private CommentActionBar fakeChatBar;
    private ChatInputBar realChatBar;

    private View divider;
    private int dividerMargin;

    private int barHeight;


    /**
     * Both bars get the parent's specs unchanged, but the switcher's own height is always
     * barHeight whatever the parent allows. The divider is given the full width and dividerMargin.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);

        fakeChatBar.measure(widthMeasureSpec, heightMeasureSpec);
        realChatBar.measure(widthMeasureSpec, heightMeasureSpec);

        ViewUtils.measureExactly(divider, width, dividerMargin);

        setMeasuredDimension(width, barHeight);
    }

    // 取伪bar的时候隐藏真的bar,返回后显示并focus
    public void setInputViewClick(boolean goToInput)
    {
        if (recommendModel == null)
        {
            // No item yet: the click is recorded so setRecommendModel can replay it, and the model
            // is not dereferenced.
            pendingClick = true;
            return;
        }

        if (!joined)
        {
            // Users outside the group get a toast asking them to join and are sent to the group
            // page, and no typing is reported.
            AppUiManager.getInstance().showStatusToast("请先加入该圈子");
            FansGroupManager.getInstance().openGroup(getContext(), recommendModel.user);
            return;
        }

        RecommendManager.getInstance().setTyping(false);

        EventTracker.getInstance().trackEvent("typing", recommendModel.id);

        RecommendManager.getInstance().notifyTyping("" + recommendModel.id);

        showFakeBar(goToInput);
    }

    public CommentActionBar getFakeChatBar()
    {
        return fakeChatBar;
    }

    public ChatInputBar getRealChatBar()
    {
        return realChatBar;
    }

    private ChatEventListener chatBarListener;

    public void setChatBarInterface(ChatEventListener chatBarListener)
    {
        this.chatBarListener  =chatBarListener;
    }

    public void setRecommendModel(ChatItem recommendModel)
    {
        if (recommendModel == null)
        {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        this.recommendModel = recommendModel;

        fakeChatBar.setModel(this.recommendModel);

        if (pendingClick)
        {
            // The deferred click is replayed with false, which shows the real bar and focuses it
            // whatever argument the first call had. The flag is cleared only after the replay.
            setInputViewClick(false);
            pendingClick = false;
        }
    }

    private ChatItem recommendModel;

    @Override
    public void onItemChosen(cn.fenbedex.fensib.common.ChatItem item)
    {

    }

    @Override
    public boolean interceptSend()
    {
        return false;
    }

    private CommentActionBar.ActionClickListener fakeActionListener;

    public void showFakeBar(boolean goToInput)
    {
        // Returns when the requested state equals the current one, so the real bar is focused only
        // on a change away from the fake bar. Since showingFakeBar starts false, a first call with
        // false does nothing.
        if (showingFakeBar == goToInput)
        {
            return;
        }

        showingFakeBar = goToInput;

        if (showingFakeBar)
        {
            fakeChatBar.setVisibility(android.view.View.VISIBLE);
            realChatBar.setVisibility(android.view.View.GONE);
        }
        else
        {
            fakeChatBar.setVisibility(android.view.View.GONE);
            realChatBar.setVisibility(android.view.View.VISIBLE);

            realChatBar.focusInput();

        }
    }


    public void setHint(String hint)
    {
        realChatBar.setHint(hint);
    }

    public void setFakeAcitionInterface(CommentActionBar.ActionClickListener listener)
    {
        fakeActionListener = listener;
    }

    private boolean pendingClick;

    private boolean joined;  //是否已经加入圈子
    public void setDidJoin(boolean joined)
    {
        this.joined = joined;
    }

    protected ChatBarSwitcher()
    {
        super(null);
    }
}
