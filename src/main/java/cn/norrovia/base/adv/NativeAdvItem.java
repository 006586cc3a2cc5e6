package cn.norrovia.base.adv;

import ads.NativeAdAdapter;

/**
 * One native ad as NativeAdAdapter hands it out: the ad SDK's data and the adapter it came from.
 * An item is valid while it holds data.
 */
public class NativeAdvItem<T> {
    private NativeAdAdapter<T> adapter;
    private T nativeData;

    public void setAdapter(NativeAdAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setNativeData(T nativeData) {
        this.nativeData = nativeData;
    }

    public T getNativeData() {
        return nativeData;
    }

    public boolean isValid() {
        return nativeData != null;
    }

    /** A data-only item has nothing to pause or resume. */
    public void onPause() {
    }

    public void onResume() {
    }
}
