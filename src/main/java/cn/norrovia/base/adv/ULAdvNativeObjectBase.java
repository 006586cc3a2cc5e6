package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * A native ad slot: the game draws the ad from the data it gets back and reports the player's
 * click and close on it (onNativeAdvClick, onNativeAdvClose).
 */
public abstract class ULAdvNativeObjectBase extends ULAdvObjectBase {
    private boolean nativeShowing;
    private JsonObject nativeAdData;

    public ULAdvNativeObjectBase(String placementId, String type, String advKey) {
        super(placementId, type, advKey);
    }

    /** The game's click on the ad it drew {advId, tag}. */
    public abstract void onNativeAdvClick(JsonValue value);

    /** The game closed the ad it drew {advId}. */
    public abstract void onNativeAdvClose(JsonValue value);

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public boolean isNativeShowing() {
        return nativeShowing;
    }

    public void setNativeShowing(boolean showing) {
        nativeShowing = showing;
    }

    public void setNativeAdData(JsonObject data) {
        nativeAdData = data;
    }

    /** A request that got no answer in time fails as a load does. */
    public void onTimeout(String msg) {
        notifyLoadFailed(msg);
    }
}
