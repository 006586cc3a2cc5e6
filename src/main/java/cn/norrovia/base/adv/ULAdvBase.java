package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import ads.AdController;
import ads.AdvLogger;
import cn.norrovia.base.AppLogger;
import cn.norrovia.base.ULBaseModule;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

/**
 * Base of an ad module ({@code ULAdv<Platform>}). It keeps the module's ad objects
 * ({@code <module class><type>}, one per type and placement id), preloads the settings' slots of
 * this module once the ad SDK has started, and then starts the SDK-driven ads.
 */
public abstract class ULAdvBase extends ULBaseModule {
    private final Map<String, ULAdvObjectBase> advObjects = new HashMap<>();

    public abstract void onRelease();

    public abstract String getAdvInfo(String key);

    public abstract String getExtraInfo(String key);

    public abstract JsonObject handleCustomConfig(JsonObject customAdv);

    /** Hands a show result (or a module-check message) to the module's listeners. */
    public abstract void dispatchShowCallback(String data);

    public abstract void initEvents();

    public String getModuleName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onDisposeModule() {
        for (ULAdvObjectBase adv : advObjects.values()) {
            adv.destroyAdv();
        }
        onRelease();
    }

    /** The ad SDK has started (or failed to): preload this module's slots, start the SDK-driven ads. */
    public void onInitFinished(boolean success) {
        AdvLogger.getInstance().appendLines(getModuleName(), "onInitFinished", String.valueOf(success));
        if (!success) {
            return;
        }
        JsonObject slots = ULTool.getConfigJsonObject(ULAdvManager.SLOTS_KEY, new JsonObject());
        for (JsonObject.Member slot : slots) {
            JsonObject value = ULTool.toJsonObject(slot.getValue(), null);
            if (getModuleName().equals(ULTool.getString(value, "module", ""))) {
                getAdvObject(ULTool.getString(value, "type", ""), ULTool.getString(value, "placementId", ""));
            }
        }
        AdController.getInstance().loadConfig();
        AdController.getInstance().start();
    }

    /** This module's object for a type and placement id, created and opened on first use; null when the type has none. */
    public ULAdvObjectBase getAdvObject(String type, String placementId) {
        String key = type + "_" + placementId;
        ULAdvObjectBase adv = advObjects.get(key);
        if (adv == null) {
            try {
                adv = (ULAdvObjectBase) Class.forName(getClass().getName() + type).getConstructor(String.class).newInstance(placementId);
            } catch (ReflectiveOperationException | ClassCastException e) {
                AppLogger.error(getModuleName(), "no ad object for type " + type + ": " + e);
                return null;
            }
            advObjects.put(key, adv);
            adv.setAdvOpen(true);
        }
        return adv;
    }

    /**
     * Registers the show events prefix+type (e.g. eventShowXiaomiInter): their data
     * {advId, userData, isModuleCheck} shows the ad of that type, for the placement id of the
     * advId's slot or, without a slot, for the advId itself.
     */
    public void addCallEvent(String prefix, String... types) {
        for (final String type : types) {
            ULEventDispatcher.getInstance().addListener(prefix + type, 0, event -> {
                JsonObject request = event.data instanceof JsonValue ? ULTool.toJsonObject((JsonValue) event.data, new JsonObject())
                        : ULTool.toJsonObject(ULTool.parseJson(String.valueOf(event.data)), new JsonObject());
                String advId = ULTool.getString(request, "advId", "");
                JsonObject slot = ULAdvManager.getSlot(advId);
                ULAdvObjectBase adv = getAdvObject(type, slot == null ? advId : ULTool.getString(slot, "placementId", ""));
                if (adv != null) {
                    adv.show(request);
                }
            });
        }
    }
}
