package unnamed;

import android.content.Context;
import android.graphics.Color;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.red_package.view.record.RecordSummaryView;

/**
 * Styles the packet record page for one kind of record: the title bar's title and colours and the
 * menu that switches between received and sent records. Red packets are red, token packets purple.
 */
public abstract class RecordHeaderBinder {

    protected static final int RED_PACKET_COLOR = 0xfff45d4d;
    protected static final int RED_PACKET_TEXT_COLOR = 0xfffde0af;
    protected static final int TOKEN_PACKET_COLOR = 0xff9452f3;

    protected final Context context;

    protected RecordHeaderBinder(Context context) {
        this.context = context;
    }

    /** The page's title (收到的红包 ...). */
    protected abstract String getTitle();

    protected abstract boolean isTokenPacket();

    protected String getPacketName() {
        return isTokenPacket() ? context.getString(R.string.withdraw_token) : "红包";
    }

    public void setupTitleBar(CenteredTitleBar titleBar, IconButton menuButton) {
        titleBar.setTitle(getTitle());
        titleBar.setBackgroundColor(isTokenPacket() ? TOKEN_PACKET_COLOR : RED_PACKET_COLOR);
        titleBar.setArrowColor(true);
        titleBar.setRightTextColor(isTokenPacket() ? Color.WHITE : RED_PACKET_TEXT_COLOR);
        titleBar.setRightText(getPacketName() + "记录");
        menuButton.setImageResource(R.drawable.ic_more);
        menuButton.setFilterColor(Color.WHITE);
    }

    /** The menu's two entries: received records on top, sent ones below. */
    public void setupSummaryView(RecordSummaryView summaryView) {
        summaryView.setTopViewText("收到的" + getPacketName());
        summaryView.setBottomViewText("发出的" + getPacketName());
    }
}
