package cn.norrovia.base.adv;

import android.app.Activity;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import ads.AdvContext;
import ads.AdvEventListener;
import ads.AdvFactory;
import ads.AdvRequestCallback;
import cn.norrovia.utils.ULTool;

/**
 * The module-wide native ad loader: adapter factories by key; each load builds an adapter,
 * starts it and keeps the loaded ad's context under the request's advId until it is clicked or
 * recycled.
 */
public class NativeAdvLoader {

    public interface LoadCallback {
        void onLoadFailed(JsonObject request, String key, String placementId, String err);

        void onLoadSuccess(JsonObject request, String key, String placementId, AdvContext context);
    }

    private final Map<String, AdvFactory> factories = new HashMap<>();
    private final Map<String, AdvContext> contexts = new HashMap<>();

    public synchronized AdvFactory getFactory(String key) {
        return factories.get(key);
    }

    public synchronized void registerFactory(String key, AdvFactory factory) {
        factories.put(key, factory);
    }

    public synchronized void unregister(String key) {
        factories.remove(key);
    }

    /** Loads one ad through the factory of key for placementId; the callback hears the result. */
    public void loadAdv(Activity activity, final String key, final String placementId, final JsonObject request, final LoadCallback callback) {
        AdvFactory factory = getFactory(key);
        if (factory == null) {
            callback.onLoadFailed(request, key, placementId, "no native adapter for " + key);
            return;
        }
        final String advId = ULTool.getString(request, "advId", key);
        final AdvRequestCallback[] adapter = new AdvRequestCallback[1];
        adapter[0] = factory.createAdapter(activity, key, placementId, new AdvEventListener() {
            @Override
            public void onSuccess(JsonObject result, AdvContext context, String tid, String sdkType) {
                synchronized (NativeAdvLoader.this) {
                    contexts.put(advId, context);
                }
                adapter[0].release();
                callback.onLoadSuccess(request, key, placementId, context);
            }

            @Override
            public void onFailure(JsonObject result, String tid, String tidClsPath, String errorCode) {
                adapter[0].release();
                callback.onLoadFailed(request, key, placementId, errorCode);
            }
        });
        adapter[0].onDataReady(request);
    }

    /** The context of the ad last loaded for the game's advId, or null. */
    public synchronized AdvContext getAdvContext(String advId) {
        return contexts.get(advId);
    }

    /** Done with the ad: its views go. */
    public void recycleAdvContext(AdvContext context) {
        context.setEnabled(false);
        context.removeContainer();
    }

    public synchronized void removeCache(String advId) {
        contexts.remove(advId);
    }
}
