/*
 * Shows a group-stream item's file attachments as a grid with three square cells per row. Clicking
 * a cell opens a download view for that file. onModelChanged casts the item's data model to
 * FileListModel and rebuilds the inner FileGridView's children. The grid works out its rows from
 * its child count and places cells row by row. The card's height is the grid's height plus the
 * shared gap, and release empties the grid.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.ChatImageView;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.home.user.ugc.FileAttachment;
import cn.fenbedex.fensib.home.user.ugc.FileListModel;
import cn.fenbedex.fensib.home.user.ugc.UgcDownloadView;
import cn.fenbedex.fensib.home.user.ugc.UgcUploadItemView;

import unnamed.ViewUtils;

public class WaGroupSteamCombinationFileCard extends WaGroupStreamCombinationBasicCard {

    private FileGridView mContentView;
    private FileListModel mFileData;

    public WaGroupSteamCombinationFileCard(@NonNull Context context) {
        super(context);

        // Spacing between grid cells; FileGridView also subtracts it twice from the width before
        // splitting the row into three cells.
        mMoreImagePadding =ViewUtils.dpToPx(1);
        mContentView = new FileGridView(context);
        addView(mContentView);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A height spec of 0 means UNSPECIFIED with size 0, so the grid's height comes only from
        // its rows.
        mContentView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY), 0);

        int parentHeight = 0 + mContentView.getMeasuredHeight() + mGap;
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the grid is positioned. The base onLayout is not called, so the avatar and nickname
        // added by the base class get no position here.
        ViewUtils.layoutAt(mContentView, 0, 0);
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        super.onModelChanged(model);

        // The data model must be a FileListModel; any other type throws ClassCastException before
        // the grid is touched.
        mFileData = (FileListModel) model.getDataModel();
        mContentView.loadFiles(mFileData);
    }

    @Override
    public void release() {
        super.release();
        mContentView.releaseViews();
    }

    @Override
    public View getContent() {
        return mContentView;
    }

    class FileGridView extends FrameLayout {
        public FileGridView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            // three square cells per row
            int width = (parentWidth - mMoreImagePadding * 2) / 3;
            // Rows are (n-1)/3+1 and gaps are (n-1)/3. With parentWidth 302 and padding 1, each
            // cell is (302-2)/3 = 100; 7 children give 3 rows and 2 gaps, so the height is 302.
            // With no children, Java integer division makes (-1)/3 equal 0, so one empty row of
            // height 100 is still reserved.
            parentHeight += ((getChildCount() - 1) / 3 + 1) * width + ((getChildCount() - 1) / 3) * mMoreImagePadding;
            for (int i = 0; i < getChildCount(); i++) {
                ViewUtils.measureExactly(getChildAt(i), width, width);
            }

            setMeasuredDimension(parentWidth, parentHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Column is i%3 and row is i/3. Child 4 with 100px cells and 1px padding lands at
                // x=101, y=101.
                ViewUtils.layoutAt(child, (child.getMeasuredWidth() + mMoreImagePadding) * (i % 3), (child.getMeasuredHeight() + mMoreImagePadding) * (i / 3));
            }
        }

        public void loadFiles(final FileListModel models) {
            // Old cells are dropped before new ones are added, so a recycled card never shows
            // files from two items.
            releaseViews();
            removeAllViews();

            final int count = models.files.size();
            for (int i = 0; i < count; i++) {
                final FileAttachment file = models.files.get(i);
                UgcUploadItemView view = new UgcUploadItemView(getContext());
                view.setFileData(file);
                // Hiding the delete button means a cell can only be clicked to open the file.
                view.getDeleteBtn().setVisibility(GONE);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click builds a new UgcDownloadView for the captured attachment and
                        // shows it through AppUiManager.
                        UgcDownloadView v = new UgcDownloadView(getContext(), file);
                        AppUiManager.getInstance().showView(v);
                    }
                });
                addView(view);
            }
        }

        public void releaseViews() {
            for (int i = 0; i < getChildCount(); i++) {
                // Only children that are ChatImageView get their image cleared; all children are
                // then removed.
                if (getChildAt(i) instanceof ChatImageView) {
                    ((ChatImageView) getChildAt(i)).clearImage();
                }
            }
            removeAllViews();
        }
    }

}
