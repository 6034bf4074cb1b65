/*
 * Base for time-paged record lists that need a type-specific URL and a year. load does nothing
 * until setTypeAndYear sets a non-zero year, and that call also resets the provider's time to
 * Long.MAX_VALUE.
 */
package unnamed;

import cn.fenbedex.fensib.common.provider.TimeDataProvider;

public abstract class RecordListProvider<M> extends TimeDataProvider {
    protected String baseUrl;
    protected int year;
    protected int offset = 0;

    @Override
    public void load() {
        if (year == 0) {
            return;
        }
        super.load();
    }

    public void setTypeAndYear(int type, int year) {
        this.baseUrl = buildUrl(type);
        this.year = year;
        resetToTime(Long.MAX_VALUE);
    }

    public abstract String buildUrl(int type);
}
