/*
 * Builds the app's configuration as "name:value" lines for the debug pages: game id, app name,
 * package, version, the modules setting, and the COP address currently in use (the test address
 * while that switch is on).
 */
package cn.norrovia.base;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.utils.ULTool;

/**
 * The app's configuration in brief, one "name:value" line each (read by the debug pages).
 */
public class ULWebActivity {

    public static List<String> getConfigInfo() {
        List<String> lines = new ArrayList<>();
        Application app = NorroVia.getApplication();
        lines.add("gameId:" + ULConfig.getGameId());
        lines.add("appName:" + ULTool.getConfigString("app_name", ""));
        lines.add("packageName:" + app.getPackageName());
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            lines.add("versionName:" + info.versionName);
            lines.add("versionCode:" + info.versionCode);
        } catch (Exception e) {
            // If the package info cannot be read, one "version:" line with the exception replaces
            // both version lines.
            lines.add("version:" + e);
        }
        lines.add("modules:" + ULTool.getConfigString("modules", ""));
        lines.add("copUrl:" + ParamConfig.getCopUrl(app));
        return lines;
    }
}
