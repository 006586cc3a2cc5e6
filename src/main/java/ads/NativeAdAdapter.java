/*
 * Supplies native ad items for one ad id to a listener from three lists: validList holds preloaded
 * items, cacheList holds items built from raw SDK results, and loadedList tracks items whose pause
 * and resume events are forwarded. loadAd tries validList when new data is preferred, then
 * cacheList, and otherwise sets loadRequested and calls requestAds; a later cacheAds call wraps
 * raw results and answers that pending request.
 */
package ads;

import android.text.TextUtils;

import cn.norrovia.base.AppLogger;
import cn.norrovia.base.adv.NativeAdvItem;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdAdapter<T> {
    /**
     * Mode passed with an item that cacheAds delivers to answer a pending request; MODE_CACHE and
     * MODE_PRELOAD mark items taken from cacheList and validList.
     */
    public static final int MODE_DEFAULT = 0; // default as not cached
    public static final int MODE_CACHE = 1;
    public static final int MODE_PRELOAD = 2;

    public interface NativeAdListener<Item> {
        void onAdLoaded(Item result, int mode);

        void onError(String msg);
    }

    public NativeAdListener listener;

    public String adId;
    public Class<? extends NativeAdvItem> adClass;
    public boolean loadRequested;

    public List<NativeAdvItem<T>> loadedList = new ArrayList<>();
    public List<NativeAdvItem<T>> cacheList = new ArrayList<>();
    public List<NativeAdvItem<T>> validList = new ArrayList<>();

    public NativeAdAdapter(final String adId, Class<? extends NativeAdvItem> adClass, final NativeAdListener<NativeAdvItem<T>> listener) {
        this.adId = adId;
        this.listener = listener;
        this.adClass = adClass;
    }

    public abstract void requestAds();

    public void cacheAds(List<T> result) {

        if (result != null && !result.isEmpty()) {
            for (final T item : result) {
                try {
                    // newInstance needs an accessible no-argument constructor on adClass; a
                    // failure here drops only this item, and the loop goes on.
                    NativeAdvItem<T> ad = (NativeAdvItem<T>) adClass.newInstance();
                    ad.setAdapter(this);
                    ad.setNativeData(item);
                    cacheList.add(ad);
                } catch (Exception e) {
                    if (TextUtils.isEmpty(e.getMessage())) {
                        e.printStackTrace();
                    }
                    AppLogger.debug("ULAdvNativeAdapter", "cacheResult:" + e);
                    // catch and lose the item
                }
            }
        }
        // Only a request left pending by loadAd gets an answer; without one, the new items stay
        // cached for the next loadAd.
        if (loadRequested) {
            // 有挂起的请求时立即回调结果
            loadRequested = false;
            NativeAdvItem<T> item = pollValidAd(cacheList);
            if (item != null) {
                notifySuccess(item, MODE_DEFAULT);
            } else {
                notifyError("No any nativeData object");
            }
        }
    }


    public final void notifyError(String msg) {
        if (listener != null) {
            listener.onError(msg);
        }
    }

    public void onAdPaused(T nativeAd) {
        for (NativeAdvItem<T> ad : loadedList) {
            // Matched by reference, so only the same SDK object, not an equal one, pauses the
            // item.
            if (nativeAd == ad.getNativeData()) {
                ad.onPause();
            }
        }
    }

    public void onAdResumed(T nativeAd) {
        for (NativeAdvItem<T> ad : loadedList) {
            if (nativeAd == ad.getNativeData()) {
                ad.onResume();
            }
        }
    }

    public final void notifySuccess(NativeAdvItem<T> item, int mode) {
        if (listener != null) {
            listener.onAdLoaded(item, mode);
        }
    }

    public String getAdId() {
        return adId;
    }

    public void loadAd(boolean preferNewData) {
        if (preferNewData) {
            // With preferNewData false, validList is never touched and a preloaded item waits.
            NativeAdvItem<T> item = pollValidAd(validList);
            if (item != null && item.isValid()) {
                notifySuccess(item, MODE_PRELOAD);
                return;
            }
        }
        NativeAdvItem<T> item = pollValidAd(cacheList);
        if (item != null) {
            notifySuccess(item, MODE_CACHE);
            return;
        }
        // failLoad reports an error but leaves this flag set, so a later cacheAds call still
        // answers the request.
        loadRequested = true;
        requestAds();
    }

    public void failLoad(String msg) {
        notifyError(msg);
    }

    /**
     * 获取有效的ad，并从列表中移除
     *
     * @param list 存放ad的list
     * @return 从list中取得的有效的ad
     */
    public final NativeAdvItem<T> pollValidAd(List<NativeAdvItem<T>> list) {
        // Invalid or null items at the head are removed and dropped: for [expired, valid, valid]
        // the first call returns the second item and leaves one in the list.
        while (!list.isEmpty()) {
            NativeAdvItem<T> item = list.remove(0);
            if (item != null && item.isValid()) {
                return item;
            }
        }
        return null;
    }

    /**
     * @param item 增加一个有效ad到缓存列表中
     */
    public void addValidAd(NativeAdvItem<T> item) {
        if (item != null && item.isValid()) {
            validList.add(item);
        }
    }

    /**
     * @param item 增加一个已加载ad到缓存列表中
     */
    public void addLoadedAd(NativeAdvItem<T> item) {
        if (item == null) {
            return;
        }
        loadedList.add(item);
    }
}
