/*
 * Lifecycle listener whose only effect is setting the static ULUserId.cloudStorageEnabled flag
 * when the app goes to the background.
 */
package cn.norrovia.module.application;

import android.content.Context;
import android.content.res.Configuration;

import cn.norrovia.utils.ULUserId;

import listeners.LifecycleListener;

public class ApplicationULCloudStorage implements LifecycleListener {
    @Override
    public void onAttachContext(Context base) {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {
        // Set to true on every background transition and never reset in this class.
        ULUserId.cloudStorageEnabled = true;

    }

    @Override
    public void onExit() {

    }
    @Override
    public void onConfigChanged(Configuration newConfig) {

    }

    @Override
    public void onTrimMemory(int level) {

    }
}
