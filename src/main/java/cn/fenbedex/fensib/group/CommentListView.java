/*
 * Stacks one comment view per entry of a ChatItem's subItems vertically, each measured at the full
 * width and as tall as it wants. setData throws away the old children and rebuilds them, using
 * compact row views when the bridge's useCompactImage flag is set and full item views otherwise,
 * with the concrete type picked from the listener id. Every row gets a callback that deletes the
 * comment, forwards a reply event through the ListBridge, posts a like over HTTP, or checks host
 * and auditor rights. setListBridge must be called before setData, which reads listBridge without
 * a null check, and a long click reads cardData.info, so setBasicCardData must also have run.
 */
package cn.fenbedex.fensib.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;

import java.util.HashMap;

import unnamed.AutoLinkCommentView;
import unnamed.ClickGuard;
import unnamed.CommentCallback;
import unnamed.CommentHeaderView;
import unnamed.CommentItemView;
import unnamed.CommentRowView;
import unnamed.ChatItem;
import unnamed.HttpClient;
import unnamed.ImageCommentView;
import unnamed.TextCommentView;
import unnamed.UserImageCommentView;
import unnamed.ViewUtils;

public class CommentListView extends ViewGroup {

	private ListBridge listBridge;
	private GroupCardModel cardData;
	/**
	 * One-based position handed to compact rows only; it is reset to 1 after each rebuild, so
	 * three compact comments are bound as 1, 2 and 3 every time.
	 */
	private int nextIndex = 1;

	/**
	 * Keyed by the comment session so a delete callback can find the view it must remove; both
	 * maps are cleared on each setData.
	 */
	private HashMap<ChatSession, CommentItemView> commentViews = new HashMap<ChatSession, CommentItemView>();
	private HashMap<ChatSession, CommentRowView>  legoViews    = new HashMap<ChatSession, CommentRowView>();

	public CommentListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;

		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			// A height spec of 0 is UNSPECIFIED, so each child picks its own height.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
			height += child.getMeasuredHeight();
		}
		// The parent's height spec is ignored; the result is the sum of child heights, and 0 with
		// no children.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int y = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children sit flush left, each directly below the previous one: heights 40 and 60
			// place them at y 0 and y 40.
			ViewUtils.layoutAt(child, 0, y);
			y += child.getMeasuredHeight();
		}
	}

	public void setData(final ChatItem item) {
		// Recycling has to run before removeAllViews because it walks the current children; once
		// they are removed there is nothing left to release.
		this.releasePlayers();
		this.removeAllViews();
		commentViews.clear();
		legoViews.clear();
		for (int i = 0; i < item.subItems.size(); ++i) {
			final ChatSession sm = item.subItems.get(i);

			if (listBridge.useCompactImage) {
				//以紧凑风格布置
                CommentRowView cv = null;
				if (sm.listener != null) {
					// Only the "image" id gets an image row; "text", any other id, or no listener
					// all fall back to a text row.
					if ("image".equals(sm.listener.id)) {
						cv = new ImageCommentView(getContext());
					} else if ("text".equals(sm.listener.id)) {
						cv = new TextCommentView(getContext());
					} else {
						cv = new TextCommentView(getContext());
					}
				} else {
					cv = new TextCommentView(getContext());
				}

				cv.setActionListener(new CommentCallback() {
					@Override
					public void onCommentClick(ChatSession commentSession) {
						// Deleting removes the row from this view and from item.subItems, then
						// passes the comment's timestamp to FansGroupManager.deleteComment.
						CommentRowView cv = legoViews.get(commentSession);
						CommentListView.this.removeView(cv);
						item.subItems.remove(commentSession);
                        FansGroupManager.deleteComment(commentSession.timestamp);
					}

					@Override
					public void onCommentLongClick(ChatSession commentSession) {
						// A long click builds a fresh session addressed to the commenter, carrying
						// this card, the comment's timestamp and the card's info item, and hands
						// it to the bridge with event code 15.
						ChatSession repliedSession = new ChatSession();
						repliedSession.receiver = commentSession.sender;
						repliedSession.group = cardData;
						repliedSession.timestamp = commentSession.timestamp;
						repliedSession.loader = cardData.info;
						repliedSession.setCount(commentSession.getCount());

						listBridge.onEvent(15, repliedSession);

						ClickGuard.guard(CommentListView.this);
					}

					@Override
					public void onCommentChanged(ChatSession commentSession, boolean val) {
						// The comment timestamp doubles as the message id for the like request.
						CommentListView.this.sendLike(commentSession.timestamp,val);
					}

					@Override
					public boolean isItemEnabled(int uid) {
						// Enabled only when the bridge and its current model exist and the uid is
						// the host or an auditor; otherwise false.
						return listBridge != null && listBridge.currentModel != null && (listBridge.currentModel.isHost(uid) || listBridge.currentModel.containsAuditor(uid));
					}
				});
				cv.bind(sm, nextIndex);
				nextIndex++;
				legoViews.put(sm, cv);
				this.addView(cv);
				// Skips the full-size branch below for this comment.
				continue;
			}

			CommentItemView civ = null;
			if (sm.listener != null) {
				// Full style maps "image" to UserImageCommentView, the only type releasePlayers
				// recycles, "text" to an auto-link view, and everything else to a header view.
				if ("image".equals(sm.listener.id)) {
					civ = new UserImageCommentView(getContext());
				} else if ("text".equals(sm.listener.id)) {
					civ = new AutoLinkCommentView(getContext());
				} else {
					civ = new CommentHeaderView(getContext());
				}
			} else {
				civ = new CommentHeaderView(getContext());
			}

			civ.setActionListener(new CommentCallback() {
				@Override
				public void onCommentClick(ChatSession commentSession) {
					CommentItemView civ = commentViews.get(commentSession);
					CommentListView.this.removeView(civ);
					item.subItems.remove(commentSession);
                    FansGroupManager.deleteComment(commentSession.timestamp);
				}

				@Override
				public void onCommentLongClick(ChatSession commentSession) {
					ChatSession repliedSession = new ChatSession();
					repliedSession.receiver = commentSession.sender;
					repliedSession.group = cardData;
					repliedSession.timestamp = commentSession.timestamp;
					repliedSession.loader = cardData.info;
					repliedSession.setCount(commentSession.getCount());

					listBridge.onEvent(15, repliedSession);

					ClickGuard.guard(CommentListView.this);
				}

				@Override
				public void onCommentChanged(ChatSession commentSession, boolean val) {
					CommentListView.this.sendLike(commentSession.timestamp,val);
				}

				@Override
				public boolean isItemEnabled(int uid) {
					return listBridge != null && listBridge.currentModel != null && (listBridge.currentModel.isHost(uid) || listBridge.currentModel.containsAuditor(uid));
				}
			});
			// Full views get no index, so nextIndex advances only for compact rows.
			civ.setCommentModel(sm);
			commentViews.put(sm, civ);
			addView(civ);
		}

		nextIndex = 1;

		// Visibility is only ever raised here; an empty item leaves it as it was.
		if (this.getChildCount() > 0) {
			setVisibility(View.VISIBLE);
		}
	}

	public void setListBridge(ListBridge bridge) {
		this.listBridge = bridge;
	}

	public void setBasicCardData(GroupCardModel cardModel) {
		this.cardData = cardModel;
	}

	private void sendLike(long commentId, boolean isLiking) {
		// A timestamp of 0 means there is no comment id, so no request is sent.
		if(commentId == 0){
			return;
		}
		String uri = "https://api.example/arena/room/lego/comment/like/";
		if(isLiking == false){
			// The path ends in "post" to like and "del" to unlike; the uid and msg_id query
			// follows, e.g. liking comment 42 ends in post?uid=…&msg_id=42.
			uri += "del";
		}else{
			uri += "post";
		}
		uri += "?uid=" + AppConfig.getUid() + "&msg_id=" + commentId;
		HttpClient.request(uri, new HttpClient.HttpCallback() {
			@Override
			public void done(Exception err, String result) {
				// Only completed like requests play the centre-screen animation; unlikes show
				// nothing.
				if(isLiking){
					AppUiManager.getInstance().animateItem(null, ViewUtils.getScreenWidth()/2, ViewUtils.getScreenHeight()/2);
				}
			}
		});
	}

	//回收图片评论视图
	public void releasePlayers() {
		// Only user image comment views hold something to recycle; every other child is skipped.
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view instanceof UserImageCommentView) {
				((UserImageCommentView) view).recycle();
			}
		}
	}
}
