/*
 * Hosts the big-emoticon picker as a pager of grid pages, with a page indicator below it. Each
 * time the panel is attached, it asks EmoticonLoader for the images and splits them into pages: 7
 * on the first page, which leaves room for the add cell, then 8 per page. It then hands the
 * rebuild of the pager adapter and the indicator to AppUiManager.postTask. When the pager changes
 * page, the indicator moves (a seek bar for 14 or more pages, dots otherwise), and taps or drags
 * on the indicator come back through setPosition to move the pager. Clicks from every page pass
 * through onEmoticonClick to the listener set with setEmoticonUrlListener.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.big_emoticon;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.framework.yang.viewpager.ItemViewPager;
import cn.fenbedex.fensib.framework.yang.viewpager.WaBaseViewPagerItem;
import cn.fenbedex.fensib.framework.yang.viewpager.WaViewPagerAdapter;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.view.EmoticonIndicator;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.Logger;
import unnamed.ViewUtils;

public class BigEmoticonPanel extends FrameLayout implements WaBigEmoticonView.OnEmoticonClickListener, EmoticonIndicator.PositionListener {

  /**
   * Page 0 is built as view type 0, which is the grid with a leading add cell.
   */
  private ItemViewPager<EmoticonPage> pager;

  /**
   * This field is public because the anonymous page listener reads its count to choose between
   * seek-bar and dot updates.
   */
  public EmoticonIndicator indicator;


  public BigEmoticonPanel(@NonNull Context context) {
    super(context);
    pager = new ItemViewPager<EmoticonPage>(context) {
      @Override
      protected WaBaseViewPagerItem<EmoticonPage> createItemView(Context context, int viewType) {
        WaBigEmoticonView emoticonView = new WaBigEmoticonView(context);
        // View type 0 gets the variant whose first cell is the add button; every other page is a
        // plain grid of eight images.
        if (viewType == 0) {
          emoticonView = new WaBigEmoticonView(context, true);
        }
        // Every page reports its cell clicks back to this panel, which forwards them outward.
        emoticonView.setEmoticonListener(BigEmoticonPanel.this);
        return emoticonView;
      }

      @Override
      protected int getItemType(int position) {
        // Only the first page has type 0, which matches the first page built in loadImages holding
        // 7 images instead of 8.
        if (position == 0) {
          return 0;
        }
        return 1;
      }
    };
    // 监听viewPager的滑动事件
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      // This holds the previously selected dot. It starts at 0 because setCount marks dot 0 as
      // selected.
      int lastPosition = 0;

      @Override
      public void onPageScrolled(int position, float positionOffset,
                                 int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // 没有页面时不处理
        if (indicator.count == 0) return;
        // The threshold of 14 is the same one setCount uses to build a seek bar instead of dots.
        if (indicator.count >= 14) {
          indicator.setSeekBarProgress(position);
        } else if (indicator.count > 0 && indicator.count < 14) {
          // 选中改变之后,新的位置是position；原位置是lastPosition
          indicator.updateSelection(lastPosition, position); // 只需要变更选中item选中状态
          // lastPosition is only tracked in dot mode, because the seek bar needs only the new
          // position.
          lastPosition = position;
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    addView(pager);

    // 添加指示器
    indicator = new EmoticonIndicator(context);
    addView(indicator);
    // The listener must be in place before the first setCount call (from loadImages), because the
    // indicator's click and seek handlers call it without a null check.
    indicator.setPositionListener(this);
  }

  private void loadImages() {
    EmoticonLoader.getInstance().load(new ValueResultCallback<ArrayList<WaSingleImageModel>>() {
      @Override
      public void onResult(ArrayList<WaSingleImageModel> list) {
        // Example: 20 images split into pages of 7, 8 and 5, so the indicator gets a count of 3.
        final ArrayList<EmoticonPage> mPages = new ArrayList<>();
        EmoticonPage page = new EmoticonPage();
        // Starting at 1 instead of 0 makes the first page close after 7 images; each later page
        // starts at 0 and closes after 8.
        int count = 1;
        for (WaSingleImageModel img : list) {
          if (count > 7) { // 第一页放7个，之后每页8个
            mPages.add(page);
            page = new EmoticonPage();
            count = 0;
          }
          page.images.add(img);
          count++;
        }
        // This keeps the final partial page; an exactly full last page was already added inside
        // the loop only if another image followed it.
        if (!page.images.isEmpty()) {
          mPages.add(page);
        }
        // With no images, the earlier pages and the indicator stay as they were.
        if (mPages.isEmpty()) return;
        AppUiManager.getInstance().postTask(new ActionCallback() {
          @Override
          public void execute() {
            WaViewPagerAdapter adapter = pager.getAdapter();
            // Clearing first makes a reload on re-attach replace the pages instead of appending a
            // duplicate set.
            adapter.clear();
            Logger.log("dev ++++ add image s11 " + adapter.toString());
            adapter.addAll(mPages);
            // The count is set after the pages exist, and it decides whether the indicator shows a
            // seek bar or dots.
            indicator.setCount(mPages.size());
          }
        });
      }
    });
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The images are reloaded on every attach, not only on the first one.
    loadImages();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // The indicator gets at most the width minus 40dp and exactly 30dp of height, and the pager
    // gets the remaining height. Example at density 3 with a 1080x600 spec: the indicator is at
    // most 960 wide and 90 tall, and the pager is 1080x510.
    indicator.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPx(40), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(30), MeasureSpec.EXACTLY));
    ViewUtils.measureExactly(pager, width, MeasureSpec.getSize(heightMeasureSpec) - indicator.getMeasuredHeight());
    setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    ViewUtils.layoutAt(pager, 0, 0);
    // The indicator is centred horizontally and sits on the bottom edge, below the pager.
    ViewUtils.layoutAt(indicator, (getMeasuredWidth() - indicator.getMeasuredWidth()) / 2, getMeasuredHeight() - indicator.getMeasuredHeight());
  }

  @Override
  public void setPosition(int position) {
    // The smooth scroll fires onPageSelected, which brings the indicator into step with the new
    // page.
    pager.setCurrentItem(position, true);
  }

  /**
   * While this is null, emoticon clicks are dropped.
   */
  private WaBigEmoticonView.OnEmoticonClickListener emoticonClickListener;

  public void setEmoticonUrlListener(WaBigEmoticonView.OnEmoticonClickListener emoticonClickListener) {
    this.emoticonClickListener = emoticonClickListener;
  }

  @Override
  public void onEmoticonClick(int type, WaSingleImageModel model) {
    if (emoticonClickListener != null) {
      // An add cell reports TYPE_ADD with a null model, because setUrls never assigns it one.
      emoticonClickListener.onEmoticonClick(type, model);
    }
  }


}
