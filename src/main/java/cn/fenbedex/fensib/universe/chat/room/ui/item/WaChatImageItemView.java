/*
 * Shows a single-image message with an ImageMessageView as the row's content. The view is created
 * lazily during the superclass constructor and bound to the message's image model on each
 * onModelChanged. A tap reports invalid data to the list bridge, or otherwise opens a preview of
 * the remote URL, falling back to the local path. A long press offers forward and copy-link
 * actions, and upload progress is passed straight through to the view.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;
import cn.fenbedex.fensib.universe.chat.room.data.SingleImageDataLoader;

import unnamed.ActionData;
import unnamed.ChatMenuHelper;
import unnamed.ClickGuard;
import unnamed.ImagePreviewManager;
import unnamed.ImageItemListener;
import unnamed.ImageMessageView;

public class WaChatImageItemView extends WaChatBaseContentView<SingleImageDataLoader> {

  private ImageMessageView mContentView;
  /**
   * Cached on each bind so that the click handler reads the current message's image.
   */
  private WaSingleImageModel mImageModel;

  public WaChatImageItemView(@NonNull Context context) {
    super(context);
  }

  @Override protected View getContentView() {
    // This check is needed because the superclass constructor calls this method before this
    // class's constructor body runs.
    if (mContentView == null) {
      mContentView = new ImageMessageView(getContext());
		mContentView.setItemInterface(new ImageItemListener() {
		  @Override public void onItemClick() {
			if(ClickGuard.isFastClick()){
			  return;
			}
			if(ClickGuard.isDisabled(getContext())){
			  return;
			}
			// Action 1 is only reported when computeDataValidity() returns -1, and no preview
			// opens in that case.
			if (mModel.sqlModel.getStateUpdater().computeDataValidity() == -1) {
			  mChatListBridge.onItemAction(1, mModel);
			  return;
			}
			String url = mImageModel.mUrl;
			// If the message has no remote URL yet, the local path is previewed instead.
			if (ClickGuard.isEmpty(url)) {
			  url = mImageModel.mPath;
			}

			ImagePreviewManager.getInstance().openImage(url);
		  }

		  // The resolved size is written back into the bound model's data, so later binds of the
		  // same message can read it.
		  @Override public void onSizeResolved(int w, int h) {
			  ((WaSingleImageModel) mModel.data).mWidth = w;
			  ((WaSingleImageModel) mModel.data).mHeight = h;
		  }
		});

		mContentView.setOnLongClickListener(new OnLongClickListener() {
		  @Override public boolean onLongClick(View v) {
			ChatMenuHelper helper = new ChatMenuHelper(getContext(), mModel);
			helper.addForwardItem(new ValueResultCallback() {
			  @Override public void onResult(Object o) {
				ImagePreviewManager.getInstance().openImage(((WaSingleImageModel) mModel.data).mUrl);
			  }
			});
			helper.addActionItem("复制链接", new ActionData() {
			  @Override public String getValue() {
				return ((WaSingleImageModel) mModel.data).mUrl;
			  }
			});
			helper.show();
			return true;
		  }
		});
    }
    return mContentView;
  }

  @Override public void setModel(SingleImageDataLoader model) {
    super.setModel(model);
  }

  @Override protected void onModelChanged(SingleImageDataLoader model) {
    super.onModelChanged(model);
    hideSelectCheckbox();

    mImageModel = (WaSingleImageModel) model.data;
    mContentView.bindModel(mImageModel);
  }

  @Override public void onUploadProgress(int progress) {
    // Progress that arrives before the content view exists is ignored.
    if (mContentView == null) {
      return;
    }
	mContentView.setProgress(progress);
  }
}
