/*
 * Holds the column count and ad interval for BaseListAdapter; intervalSet records whether
 * setInterval was called, and getEffectiveInterval falls back to 1 when it was not.
 */
package app.list;

public class NativeAdConfig<NATIVE_TYPE> {

    public int columns = 1;
    public int interval = 3;
    public boolean intervalSet;
    public boolean nativeEnabled;

    public NativeAdConfig<NATIVE_TYPE> setInterval(int interval) {
        this.interval = interval;
        this.intervalSet = true;
        return this;
    }

    public int getInterval() {
        return interval;
    }

    public int getEffectiveInterval() {
        return intervalSet ? interval : 1;
    }

    public int getColumns() {
        return columns;
    }

    public boolean isNativeEnabled() {
        return nativeEnabled;
    }
}
