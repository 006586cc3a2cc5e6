/*
 * Hooks for app-level events: memory trimming with its level, context attach, configuration
 * change, exit and foreground/background switches.
 */
package listeners;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 生命周期回调接口
 */
public interface LifecycleListener {
    void onTrimMemory(int level);

    void onAttachContext(Context context);

    void onConfigChanged(Configuration configuration);

    void onExit();

    void onForeground();

    void onBackground();
}
