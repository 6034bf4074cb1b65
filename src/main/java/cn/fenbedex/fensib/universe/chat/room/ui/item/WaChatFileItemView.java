/*
 * Renders a file message as a white bordered bubble. The file name and a human-readable size sit
 * on the left, and a type icon on the right is covered by a progress or retry overlay. The bubble
 * is built inside the superclass constructor through getContentView, and it fills this class's
 * child-view fields. onModelChanged later fills those fields with the bound file's data. Upload
 * progress arrives through onUploadProgress and drives the overlay. Taps either report invalid
 * data to the list bridge or open the file view, and a long press offers forward and copy-link
 * actions.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaFileModel;
import cn.fenbedex.fensib.universe.chat.room.data.FileDataLoader;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatBubbleView;
import cn.fenbedex.fensib.universe.chat.room.ui.WaFileItemView;
import cn.fenbedex.fensib.universe.chat.room.ui.WaFileTypes;
import cn.fenbedex.fensib.universe.chat.room.ui.WaRetryErrorView;

import unnamed.ActionData;
import unnamed.ChatMenuHelper;
import unnamed.ViewUtils;

public class WaChatFileItemView extends WaChatBaseContentView<FileDataLoader> {

  /**
   * These fields have no initializers, so the values assigned while the superclass constructor
   * runs getContentView are not reset afterwards.
   */
  private FileContentView mContentView;
  private TextView mTitleView;
  private TextView mMemoryView;
  private ImageView mImageView;
  private WaRetryErrorView mProgressView;

  private int mWidth;
  private int mPadding;
  private int mImageSize;

  public WaChatFileItemView(@NonNull Context context) {
    super(context);
  }

  @Override
  public FileContentView getContentView() {
    if (mContentView == null) {
      mContentView = new FileContentView(getContext());
    }

    return mContentView;
  }

  @Override protected void onModelChanged(FileDataLoader model) {
    super.onModelChanged(model);
    hideSelectCheckbox();
	WaFileModel fileModel = (WaFileModel) model.data;

	mTitleView.setText(fileModel.mFileName);
	mMemoryView.setText(formatFileSize(fileModel.mFileSize));
    // The orientation is chosen by the same loaded flag that puts the row on the left or the
    // right.
    if (model.loaded) {
      mContentView.setOrientation( LinearLayout.HORIZONTAL);
    } else {
      mContentView.setOrientation( LinearLayout.VERTICAL);
    }

	mImageView.setImageResource(WaFileTypes.getIconRes(fileModel.mType));
  }

  /**
   * The division is integer division, so the value is truncated. For example, 500 gives "500byte",
   * 1536 gives "1k", and 5,242,880 gives "5MB". Negative sizes fall into the byte branch.
   */
  private String formatFileSize(long size) {
	if (size < 1024) {
	  return size + "byte";
	} else if (size < (1024*1024)) {
	  return size / 1024 + "k";
	} else {
	  return size / 1024 / 1024 + "MB";
	}
  }

  private void setProgress(int progress) {
	// Values from 0 to 99 show a percentage, for example 45 gives "45%". A value of -1 shows the
	// re-upload label with the second argument true. Values of 100 and above, and values below -1,
	// hide the overlay.
	if (progress >= 0 && progress < 100) {
	  mProgressView.setVisibility(VISIBLE);
	  mProgressView.showMessage(progress+"%", false);
	} else if (progress == -1) {
	  mProgressView.setVisibility(VISIBLE);
	  mProgressView.showMessage("重新上传", true);
	} else {
	  mProgressView.setVisibility(GONE);
	}
  }

  @Override public void onUploadProgress(int progress) {
	setProgress(progress);
  }

  class FileContentView extends ChatBubbleView {
    public FileContentView(@NonNull Context context) {
      super(context);

      setBackgroundColor(0xFFFFFFFF);
      setBorderColor(0xFFDFDFDF);

      // These assignments write the outer view's size fields while the outer constructor is still
      // running. They are set before onMeasure reads mPadding and mWidth.
      mImageSize = ViewUtils.dpToPx(42);
      mPadding = ViewUtils.dpToPx(12);
	  mWidth = ViewUtils.dpToPx(220);

      mTitleView = new TextView(context);
      mTitleView.setTextSize(16);
      mTitleView.setSingleLine();
      mTitleView.setTextColor(0xFF333333);
      mTitleView.setEllipsize(TextUtils.TruncateAt.END);
      addView(mTitleView);

      mMemoryView = new TextView(context);
      mMemoryView.setTextColor(0xFF999999);
      mMemoryView.setTextSize(12);
      mMemoryView.setSingleLine();
	  mMemoryView.setEllipsize(TextUtils.TruncateAt.END);
      addView(mMemoryView);

      mImageView = new ImageView(context);
      mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      addView(mImageView);

	  mProgressView = new WaRetryErrorView(context);
	  mProgressView.setNeedErrText(false);
	  mProgressView.setBackgroundResource(R.drawable.round_rect_alpha_60);
	  addView(mProgressView);

	  setOnClickListener(new OnClickListener() {
		@Override public void onClick(View v) {
		  // Action 2 is only reported to the bridge when computeDataValidity() returns -1.
		  // Otherwise the tap opens the file view for the bound model.
		  if (mModel.sqlModel.getStateUpdater().computeDataValidity() == -1) {
			mChatListBridge.onItemAction(2, mModel);
		  } else {
			AppUiManager.getInstance().showView(new WaFileItemView(getContext(), (WaFileModel) mModel.data));
		  }
		}
	  });

	  setOnLongClickListener(new OnLongClickListener() {
		@Override public boolean onLongClick(View v) {
		  ChatMenuHelper helper = new ChatMenuHelper(getContext(), mModel);
		  helper.addForwardItem(new ValueResultCallback() {
			@Override public void onResult(Object o) {
			  AppUiManager.getInstance().showView(new WaFileItemView(getContext(), (WaFileModel) mModel.data));

			}
		  });
		  // The copied value is read when the action is used, so it reflects the current model's
		  // URL or path.
		  helper.addActionItem("复制链接", new ActionData() {
			@Override public String getValue() {
			  return ((WaFileModel) mModel.data).getUrlOrPath();
			}
		  });
		  helper.show();

		  return true;
		}
	  });
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  // The overlay gets exactly the icon's size, so it covers the icon completely. The bubble
	  // height is 44dp + 2 × 12dp = 68dp. The text width is 220dp − 3 × 12dp − 34dp = 150dp.
	  ViewUtils.measureExactly(mImageView, ViewUtils.dpToPx(34), ViewUtils.dpToPx(44));
	  ViewUtils.measureExactly(mProgressView, mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());


      int height = mImageView.getMeasuredHeight() + mPadding * 2;
	  int width = mWidth - mPadding * 3 - mImageView.getMeasuredWidth();
      // A height spec of 0 is an UNSPECIFIED spec, so each text line takes its natural height.
      mTitleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
      mMemoryView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
      setMeasuredDimension(mWidth, height);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      int x = mPadding;
      int y = mPadding;
      ViewUtils.layoutAt(mTitleView, x, y);
      y += mTitleView.getMeasuredHeight();
      ViewUtils.layoutAt(mMemoryView, x, y);

      // The icon and the overlay share the same top-right position inside the padding, so the
      // overlay draws over the icon.
      x = getMeasuredWidth() - mImageView.getMeasuredWidth() - mPadding;
      y = mPadding;
	  ViewUtils.layoutAt(mImageView, x, y);
      ViewUtils.layoutAt(mProgressView, x, y);
    }
  }
}
