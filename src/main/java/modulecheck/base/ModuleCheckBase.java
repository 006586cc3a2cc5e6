/*
 * Base for module-check screens. Constructing a subclass opens it, reloads it, adds its view to
 * MCULManager.moduleViews, and registers a listener that closes it on the remove-view event. It
 * also gives subclasses helpers that test for a JSON object under a key and build the payloads for
 * ad and payment checks.
 */
package modulecheck.base;

import android.view.View;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import listeners.ClickListener;

public abstract class ModuleCheckBase implements ClickListener {

    public static final String MODULE_NAME = "MCULBase";

    /**
     * These steps run inside the base constructor. A subclass's onOpen, onReload and createView
     * therefore run before the subclass's own field initializers and constructor body.
     */
    public ModuleCheckBase() {
        onOpen();
        onReload();
        MCULManager.moduleViews.add(createView());
        registerEvents();
    }

    public final void registerEvents() {
        // 收到移除视图事件时关闭
        ULEventDispatcher.getInstance().addListener("eventModuleCheckRemoveView", -1, new ULEvent.Listener() {
            @Override
            public void onEvent(ULEvent event) {
                onClose();
            }
        });
    }

    public abstract View createView();

    public boolean hasKey(String key, JsonObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // Returns true only when ULTool.getJsonObject gives a non-null result for the key, with
        // null as the default. A null jsonObject returns false.
        return ULTool.getJsonObject(jsonObject, key, null) != null;
    }

    public JsonObject buildAdvPayload(String advId) {
        JsonObject payload = new JsonObject();
        payload.add("advId", advId);
        payload.add("isModuleCheck", true);
        // userData is added as a string that holds JSON text, not as a nested JSON object.
        payload.add("userData", "{\"modulecheck\":\"this is test data\"}"); // 用户数据
        return payload;
    }

    /**
     * Built as a JsonObject but returned as a JsonValue. isStopDispatch is always set to true.
     */
    public JsonValue buildPayPayload(String payId) {
        JsonObject payload = new JsonObject();
        payload.add("payId", payId);
        payload.add("userData", "{}"); // 用户数据
        payload.add("isStopDispatch", true);
        return payload;
    }
}
