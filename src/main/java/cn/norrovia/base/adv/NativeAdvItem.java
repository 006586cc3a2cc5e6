package cn.norrovia.base.adv;

import ads.NativeAdAdapter;

/**
 * One native ad as NativeAdAdapter hands it out: the ad SDK's data and the adapter it came from.
 * An item is valid while it holds data.
 */
public class NativeAdvItem<T> {
    private NativeAdAdapter<T> adapter;
    private T nativeData;
    private boolean paused;

    public void setAdapter(NativeAdAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public NativeAdAdapter<T> getAdapter() {
        return adapter;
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

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
