/*
 * Shows one year of red-packet or token-packet history: a title bar with a menu button above a
 * list whose header holds the user's totals and a year label. The constructor's int type picks the
 * record provider, the header binder and which direction loads first. Every load goes through
 * loadReceived or loadSent, which set recordMode before loadRecords clears the list and asks the
 * provider for that year; the reply fills both the rows and the header. The menu opens an overlay
 * that switches between received and sent, and the picker that showDatePicker builds reloads the
 * list for a chosen year.
 */
package cn.fenbedex.fensib.universe.red_package.view.record;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter.OnLoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.DateFormatter;
import unnamed.IconButton;
import unnamed.RecordListProvider;
import unnamed.RedPacketHistory;
import unnamed.RedPacketRecordProvider;
import unnamed.ReceivedRedPacketBinder;
import unnamed.ReceivedTokenPacketBinder;
import unnamed.RecordHeaderBinder;
import unnamed.SentRedPacketBinder;
import unnamed.SentTokenPacketBinder;
import unnamed.TimePicker;
import unnamed.TokenPacketHistory;
import unnamed.TokenPacketRecordProvider;
import unnamed.CenteredTitleBar;
import unnamed.ViewUtils;

public class RedPacketRecordView extends FrameLayout {

    /**
     * Current mode, 0 to 3. It starts as the constructor's type and can be changed by the overlay,
     * and item views read it through RecordTypeProvider.
     */
    private int mType;
    private CenteredTitleBar titleBar;
    private WaRecycleView<Object> recordList;
    private LoadMoreController footerView;
    private RecordListProvider recordLoader;
    /**
     * 0 for received, 1 for sent. It is set only by loadReceived and loadSent, is passed to the
     * provider, and chooses which header fields onData fills.
     */
    private int recordMode;
    private RedPacketRecordHeaderView headerView;
    private RecordHeaderBinder headerBinder;
    private IconButton menuButton;
    private TimePicker timePicker;

    public RedPacketRecordView(@NonNull Context context, final int type) {
        super(context);

        setBackgroundColor(0xffffffff);

        mType = type;
        // Captured once at construction. The overlay handlers below always reload for this
        // calendar's year, not for a year picked later in the time picker.
        final Calendar date = Calendar.getInstance();

        // types 0/1: red packets received/sent, types 2/3: token packets received/sent
        if (mType == 0 || mType == 1) {
            recordLoader = new RedPacketRecordProvider();
        } else if (mType == 2 || mType == 3) {
            recordLoader = new TokenPacketRecordProvider();
        }

        titleBar = new CenteredTitleBar(context);
        // The binder chosen here fills the title bar now and, later, the overlay's rows each time
        // the menu is tapped.
        if (type == 0) {
            headerBinder = new ReceivedRedPacketBinder(context);
        } else if (type == 1) {
            headerBinder = new SentRedPacketBinder(context);
        } else if (type == 2) {
            headerBinder = new ReceivedTokenPacketBinder(context);
        } else if (type == 3) {
            headerBinder = new SentTokenPacketBinder(context);
        }

        menuButton = new IconButton(context);
        headerBinder.setupTitleBar(titleBar, menuButton);
        // Set after setupTitleBar, so the right side shows no text whatever the binder put there,
        // and only menuButton sits on the right.
        titleBar.setRightText("");

        menuButton.setIconSize(24);
        menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new overlay is built on every tap, so the binder fills its rows again each
                    // time. Tapping the dimmed area outside the rows detaches it.
                    final RecordSummaryView summaryView = new RecordSummaryView(getContext());
                    headerBinder.setupSummaryView(summaryView);
                    summaryView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUiManager.getInstance().detachView(summaryView);
                        }
                    });

                    summaryView.getTopView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Branches on the constructor's type, not on mType, so a red-packet
                            // screen only flips between 0 and 1 and a token screen only between 2
                            // and 3.
                            if (type == 0 || type == 1) {
                                titleBar.setTitle("收到的红包");
                                mType = 0;
                            } else if (type == 2 || type == 3) {
                                titleBar.setTitle("收到的" + getResources().getString(R.string.withdraw_token));
                                mType = 2;
                            }
                            // loadReceived sets recordMode to 0 and restarts the load.
                            // refreshHeader then removes the overlay and relabels the header for
                            // the new mType and the captured year.
                            loadReceived(date.get(Calendar.YEAR));
                            refreshHeader(summaryView, date);
                        }
                    });
                    summaryView.getBottomView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (type == 0 || type == 1) {
                                titleBar.setTitle("发出的红包");
                                mType = 1;
                            } else if (type == 2 || type == 3) {
                                titleBar.setTitle("发出的" + getResources().getString(R.string.withdraw_token));
                                mType = 3;
                            }
                            loadSent(date.get(Calendar.YEAR));
                            refreshHeader(summaryView, date);
                        }
                    });

                    AppUiManager.getInstance().showOverlayView(summaryView);
                }
            });
        titleBar.addRightView(menuButton,ViewUtils.dpToPx(48), ViewUtils.dpToPx(48));
        addView(titleBar);

        // Item views get mType through this callback rather than a copied value, so they see the
        // overlay's later changes to it.
        final RecordTypeProvider recordCallBack = new RecordTypeProvider() {
            @Override
            public int getRecordType() {
                return mType;
            }
        };

        // Every row, whatever its viewType, is a WaRedPacketRecordItemView wired to the same mode
        // callback.
        recordList = new WaRecycleView<Object>(context) {
            @Override
            protected WaBaseRecycleItem<Object> getItemView(ViewGroup parent, int viewType) {
                WaRedPacketRecordItemView redPacketRecordItemView = new WaRedPacketRecordItemView(getContext());
                redPacketRecordItemView.setRedPackageRecordCallBack(recordCallBack);
                return redPacketRecordItemView;
            }
        };

        // The header starts in the constructor's mode. Both the date label and the icon open
        // timePicker, which exists only once showDatePicker has run at the end of the constructor.
        headerView = new RedPacketRecordHeaderView(context, mType);
        headerView.dateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker.show(true);
            }
        });
        headerView.iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker.show(true);
            }
        });
        recordList.setHeaderView(headerView);

        footerView = new LoadMoreController(context);
        // Load-more calls load again on the same provider, which keeps the type and year that
        // loadRecords last set, so the listener added there handles the extra rows.
        footerView.setActionInterface((OnLoadMoreListener) () -> recordLoader.load());
        recordList.setFooterView(footerView);

        addView(recordList);

        // The first load runs before showDatePicker, so timePicker is still null while this
        // request starts.
        if (type == 0 || type == 2) {
            loadReceived(date.get(Calendar.YEAR));
        } else if (type == 1 || type == 3) {
            loadSent(date.get(Calendar.YEAR));
        }

        showDatePicker();
    }

    /**
     * Removes the overlay, then pushes the new mType and the year label into the header.
     * requestLayout is called because setType can change the header's content.
     */
    private void refreshHeader(RecordSummaryView summaryView, Calendar date) {
        AppUiManager.getInstance().detachView(summaryView);
        headerView.setType(mType);
        headerView.dateView.setText(date.get(Calendar.YEAR) + "年");
        headerView.requestLayout();
    }

    /**
     * Steps run in order: reset the footer to loading, drop the old rows, remove earlier provider
     * listeners and refresh the adapter, then set the mode and year, register a new listener and
     * load. This way only the listener added below handles the results.
     */
    private void loadRecords(int year) {
        footerView.reset();
        footerView.showLoading();
        recordList.getAdapter().clear();
        recordLoader.clearListeners();
        recordList.getAdapter().notifyDataSetChanged();
        recordLoader.setTypeAndYear(recordMode, year);
        recordLoader.addListener(new DataProviders.DataListener() {
            @Override
            public void onResult(boolean isSuccess, boolean noMore) {

            }

            @Override
            public void onData(ArrayList data) {
                // A null list counts as a failed load: the footer shows an error and rows and
                // header are left as they are.
                if (data == null) {
                    footerView.showError();
                } else {
                    if (mType == 0 || mType == 1) {
                        // Only the first element is read; it carries this page's packets together
                        // with the user and totals. An empty packets list marks the end and
                        // switches the footer to no more.
                        RedPacketHistory list = (RedPacketHistory) data.get(0);
                        recordList.getAdapter().addAll(list.packets);
                        if (list.packets.isEmpty()) {
                            footerView.showNoMore();
                        }
                        // Received mode fills the count and best-luck fields. Sent mode instead
                        // fills one release sentence; for example, a totalCount of 5 gives
                        // 发出红包总数5个.
                        if (recordMode == 0) {
                            WaUserInfoModel user = list.user;
                            headerView.setPortrait(user.getAvatar());
                            headerView.setName(user.getNickName());
                            headerView.setTotalMoney(list.totalAmount + "元");
                            headerView.setReceiveCount(list.totalCount + "");
                            headerView.setBestLuckCount(list.maxAmount + "");
                        } else if (recordMode == 1) {
                            headerView.setPortrait(list.user.getAvatar());
                            headerView.setName(list.user.getNickName());
                            headerView.setTotalMoney(list.totalAmount + "元");
                            headerView.setReleaseCount("发出红包总数" + list.totalCount + "个");
                        }
                    } else if (mType == 2 || mType == 3) {
                        // Same flow for tokens, except that totals and the maximum come from the
                        // coin fields, amounts end in 个 rather than 元, and the sent sentence takes
                        // the token name from resources.
                        TokenPacketHistory list = (TokenPacketHistory) data.get(0);
                        recordList.getAdapter().addAll(list.packets);
                        if (list.packets.isEmpty()) {
                            footerView.showNoMore();
                        }
                        if (recordMode == 0) {
                            WaUserInfoModel user = list.user;
                            headerView.setPortrait(user.getAvatar());
                            headerView.setName(user.getNickName());
                            headerView.setTotalMoney(list.totalCoin + "个");
                            headerView.setReceiveCount(list.totalCount + "");
                            headerView.setBestLuckCount(list.maxCoin + "");
                        } else if (recordMode == 1) {
                            headerView.setPortrait(list.user.getAvatar());
                            headerView.setName(list.user.getNickName());
                            headerView.setTotalMoney(list.totalCoin + "个");
                            headerView.setReleaseCount("发出" + getResources().getString(R.string.withdraw_token) + "红包总数" + list.totalCount + "个");
                        }
                    }
                }
            }

            @Override
            public void onLoadStart() {

            }
        });

        recordLoader.load();
    }

    /**
     * recordMode has to be set before loadRecords, because loadRecords passes it to setTypeAndYear
     * and onData reads it when the reply arrives.
     */
    private void loadReceived(int year) {
        recordMode = 0;
        loadRecords(year);
    }

    private void loadSent(int year) {
        recordMode = 1;
        loadRecords(year);
    }

    /**
     * Walks the ContextWrapper chain from this view's context until it finds an Activity, and
     * throws IllegalStateException if there is none; the picker builder needs the Activity.
     */
    private Activity getActivity() {
        for (Context context = getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        throw new IllegalStateException("The MediaRouteButton's Context is not an Activity.");
    }

    private void showDatePicker() {

        // Today's year, month and day come from formatting the current time and parsing the digits
        // back. Double.parseDouble ignores the trailing space each pattern adds.
        Date nowDate = new Date(System.currentTimeMillis());
        int NowYears = (int) Double.parseDouble(new SimpleDateFormat("yyyy ").format(nowDate));
        int NowMonth = (int) Double.parseDouble(new SimpleDateFormat("MM ").format(nowDate));
        int NowDay = (int) Double.parseDouble(new SimpleDateFormat("dd ").format(nowDate));

        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // The range runs from 1 January 2014 to today. Calendar months count from zero, so
        // NowMonth - 1 turns 7 (July) into 6.
        startDate.set(2014, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(NowYears,NowMonth - 1, NowDay);

        // The picked date's year becomes the header label and reloads the list in the direction
        // given by mType at the time of the pick.
        TimePicker.Builder builder = new TimePicker.Builder(getActivity(), new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                headerView.dateView.setText(DateFormatter.formatYear(date) + "年");
                if (mType == 0 || mType == 2) {
                    loadReceived(Integer.parseInt(DateFormatter.formatYear(date)));
                } else if (mType == 1 || mType == 3) {
                    loadSent(Integer.parseInt(DateFormatter.formatYear(date)));
                }
            }
        });
        // Only the first of the six column flags is true, and the select handler reads nothing but
        // the year from the picked date.
        timePicker = builder.setType(new boolean[]{true, false, false, false, false, false})
                .setLabels("", "", "", "", "", "") // 设置空字符串以隐藏单位提示   hide label
                .setCenterLabel(false)
                .setCancelColor(0xFF596B91)
                .setSubmitColor(0xFF596B91)
                .setCancelText("取消")
                .setSubmitText("完成")
                .setTitleBackgroundColor(0xFFEFEFEF)
                .setPickerBackgroundColor(0xFFEFEFEF)
                .setOuterTextColor(0xFFb3b3b3)
                .setCenterTextColor(0xFF333333)
                .setDividerColor(0xFFb3b3b3)
                .setContentTextSize(17)
                .setDate(selectedDate)
                .setLineSpacing(2.0f)
                .setTextOffsets(-10, 0, 10, 0, 0, 0)
                .setRangeDate(startDate, endDate)
                .setDecorView((ViewGroup) null)
                .build();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The title bar is fixed at 48dp and the list gets the rest of the height. For example, a
        // 1920px spec at density 3 gives a 144px title bar and a 1776px list.
        ViewUtils.measureExactly(titleBar, width, ViewUtils.dpToPx(48));
        ViewUtils.measureExactly(recordList, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offset = 0;
        // The title bar sits at the top and the list starts right under it at the title bar's
        // measured height.
        ViewUtils.layoutAt(titleBar, 0, offset);
        offset += titleBar.getMeasuredHeight();
        ViewUtils.layoutAt(recordList, 0, offset);
    }

}
