/*
 * Acts as the app's Application. While the base context is attached, it reads the settings JSON
 * from assets, hands it to ParamConfig as the default COP, and creates each module's application
 * part by name. Those parts hear attach, the move of the whole app to the foreground or
 * background, configuration changes, memory trimming and, through forwardExit, the exit.
 * Foreground and background come from a count of started activities rather than from any single
 * activity.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.norrovia.utils.ULTool;
import listeners.LifecycleListener;

/**
 * The app's Application: loads the settings file, creates the application part of each
 * configured module ({@code cn.norrovia.module.application.Application<Module>}) and forwards
 * attach, foreground/background, configuration, memory and exit to it.
 */
public class ULApplication extends Application {
    public static final String TAG = "ULApplication";
    public static final String APPLICATION_PACKAGE = "cn.norrovia.module.application.Application";

    /**
     * Static so that forwardExit, called from NorroViaManager.exitGame without an instance,
     * reaches the same parts.
     */
    private static final List<LifecycleListener> listeners = new ArrayList<>();
    /**
     * Activities that have started and not yet stopped.
     */
    private int startedActivities;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set first, because the steps below can reach NorroVia.getApplication, for example
        // ParamConfig.setOverrideConfig.
        NorroVia.application = this;
        try (Reader reader = new InputStreamReader(base.getAssets().open(ULConfig.FILE_NAME), StandardCharsets.UTF_8)) {
            ULConfig.configJson = Json.parse(reader).asObject();
        } catch (Exception e) {
            // If the file is missing or unreadable, configJson keeps its earlier value, which
            // starts as an empty object, so no modules are listed.
            AppLogger.error(TAG, "settings not loaded: " + e);
        }
        ParamConfig.setDefaultConfig(ULConfig.configJson);
        // Clearing first keeps a repeated attach from adding each part twice.
        listeners.clear();
        for (JsonValue name : ULTool.getJsonArray(ULConfig.configJson, "modules", new JsonArray())) {
            try {
                // A module "Foo" looks for cn.norrovia.module.application.ApplicationFoo.
                listeners.add((LifecycleListener) Class.forName(APPLICATION_PACKAGE + name.asString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                // this module has no application part
            }
        }
        for (LifecycleListener listener : listeners) {
            listener.onAttachContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Only the 0 to 1 step counts: A starts (0→1, foreground), B starts (1→2,
                // nothing), A stops (2→1), B stops (1→0, background).
                if (startedActivities++ == 0) {
                    for (LifecycleListener listener : listeners) {
                        listener.onForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0) {
                    for (LifecycleListener listener : listeners) {
                        listener.onBackground();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (LifecycleListener listener : listeners) {
            listener.onConfigChanged(newConfig);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (LifecycleListener listener : listeners) {
            listener.onTrimMemory(level);
        }
    }

    /**
     * Package-private; NorroViaManager.exitGame calls it after disposing the modules.
     */
    static void forwardExit() {
        for (LifecycleListener listener : listeners) {
            listener.onExit();
        }
    }
}
