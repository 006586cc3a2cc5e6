package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

import app.floatball.FloatBall;
import cn.norrovia.base.AppLogger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.ResUtils;
import cn.norrovia.utils.ULTool;

/**
 * Module check: when the settings turn it on ("module_check_open"), the game activity shows the
 * float ball, and tapping the ball opens and closes the container (MCULDefaultLayout). The
 * container holds the module-check page (MC + module name, e.g. MCULAdvXiaomi) of each configured
 * module that has one, and opens the debug pages.
 */
public class MCULManager {
    public static final String TAG = "MCULManager";
    public static final String PAGE_PREFIX = "cn.norrovia.module.modulecheck.MC";

    /** The views of the module-check pages; each page adds its own when created. */
    public static final List<View> moduleViews = new ArrayList<>();
    /** The container the pages are laid into. */
    public static ViewGroup containerView;
    public static FloatBall floatBall;

    /** Runs on the UI thread, with the game activity. */
    public static void init(Activity activity) {
        if (!ULTool.getConfigBoolean("module_check_open", false)) {
            return;
        }
        moduleViews.clear();
        for (JsonValue name : ULTool.getJsonArray(ULConfig.configJson, "modules", new JsonArray())) {
            try {
                Class.forName(PAGE_PREFIX + name.asString()).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // this module has no module-check page
            } catch (ReflectiveOperationException | RuntimeException e) {
                AppLogger.warn(TAG, "module check page of " + name + " not created: " + e);
            }
        }
        containerView = new MCULDefaultLayout(activity);
        View ball = LayoutInflater.from(activity).inflate(ResUtils.getLayoutId(activity, "ul_float_view_layout"), null);
        floatBall = new FloatBall(activity, ball, containerView, 0, 200);
        floatBall.setOnClickListener(MCULManager::toggle);
        floatBall.showFloatWindow();
    }

    /** Opens the container, or closes it when it is open. */
    public static void toggle() {
        if (containerView.getVisibility() == View.VISIBLE) {
            floatBall.hideOverlay();
        } else {
            ((MCULDefaultLayout) containerView).refresh();
            floatBall.showOverlay();
        }
    }
}
