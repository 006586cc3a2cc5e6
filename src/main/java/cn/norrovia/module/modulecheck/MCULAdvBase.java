package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;
import modulecheck.base.ModuleCheckBase;
import modulecheck.base.TouchInterceptListener;
import modulecheck.base.UiFactory;

/**
 * The module-check page of an ad module: a button for each ad type shows that type through
 * ULAdvManager with a module-check request, and the module's results (callbackEventName) are
 * listed below. Its close button closes the module pages (eventModuleCheckRemoveView).
 * ModuleCheckBase builds the view from its constructor, before the fields here could be
 * initialised, so none has an initialiser.
 */
public abstract class MCULAdvBase extends ModuleCheckBase {
    public String[] adTypeKeys;
    public HashMap<String, String> adTypeMap;
    public View rootView;
    public TextView resultText;

    public abstract String moduleName();

    public abstract String advLabel();

    public abstract String platformName();

    public abstract String logTag();

    public abstract String callbackEventName();

    public abstract void release();

    public abstract void initAdTypes();

    public void setAdTypeKeys(String[] keys) {
        adTypeKeys = keys;
    }

    public void setAdTypeMap(HashMap<String, String> map) {
        adTypeMap = map;
    }

    @Override
    public void onOpen() {
        ULEventDispatcher.getInstance().addListener(callbackEventName(), 0,
                event -> ULTool.runOnUiThread(() -> resultText.append(ULTool.formatTime(System.currentTimeMillis(), "HH:mm:ss ") + event.data + "\n")));
    }

    @Override
    public void onReload() {
        initAdTypes();
    }

    @Override
    public View createView() {
        Activity activity = NorroViaManager.getActivity();
        LinearLayout root = UiFactory.createVerticalLayout(activity);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout header = UiFactory.createHorizontalLayout(activity);
        header.addView(UiFactory.createLabel(activity, advLabel(), 1));
        View close = UiFactory.createButton(activity, "关闭");
        close.setOnClickListener(v -> ULEventDispatcher.getInstance().dispatchEvent("eventModuleCheckRemoveView", moduleName()));
        header.addView(close);
        root.addView(header);
        LinearLayout buttons = UiFactory.createHorizontalLayout(activity);
        for (final String key : adTypeKeys) {
            View button = UiFactory.createButton(activity, key);
            button.setOnClickListener(v -> showAdv(adTypeMap.get(key)));
            buttons.addView(button);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        scroll.setOnTouchListener(new TouchInterceptListener());
        scroll.addView(buttons);
        root.addView(scroll);
        resultText = UiFactory.createTextView(activity, "", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        root.addView(resultText);
        rootView = root;
        return root;
    }

    /**
     * One ad of that type (Banner, Inter, ...; "default" for any) from a slot of this module in the
     * settings, through ULAdvManager as a module-check request.
     */
    public void showAdv(String type) {
        for (JsonObject.Member slot : ULTool.getConfigJsonObject(ULAdvManager.SLOTS_KEY, new JsonObject())) {
            JsonObject config = ULTool.toJsonObject(slot.getValue(), null);
            if (moduleName().equals(ULTool.getString(config, "module", ""))
                    && ("default".equals(type) || type.equals(ULTool.getString(config, "type", "")))) {
                ULAdvManager.showAdv(buildAdvPayload(slot.getName()));
                return;
            }
        }
        resultText.append(type + ": 广告位未配置\n");
    }

    @Override
    public void onClose() {
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        release();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClick() {
    }
}
