/*
 * Shows a one-time text report of the app's environment checks. buildReport takes the Application
 * from NorroVia.getApplication() and runs each check from ULTool, ULAdvManager, SignUtil and
 * RootUtil against it. It formats the results as key:value; lines grouped by dashed separators and
 * writes them into infoText. The report is built when the view is first created, and createView
 * caches rootView, so reopening the page shows the same snapshot.
 */
package app.debug;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.utils.RootUtil;
import cn.norrovia.utils.SignUtil;
import cn.norrovia.utils.ULTool;

import modulecheck.base.UiFactory;

public class EnvironmentPanel extends BaseDebugPage {
    public View rootView;
    public TextView infoText;

    public EnvironmentPanel() {
        super(0);
    }

    /**
     * The int argument is ignored, and both constructors pass 0 to the base page.
     */
    public EnvironmentPanel(int i) {
        super(0);
    }

    @Override
    public View createView(Activity activity) {
        if (rootView != null) {
            return rootView;
        }

        // 布局
        ViewGroup rootLayout = UiFactory.createVerticalLayout(activity);
        ViewGroup buttonLayout = UiFactory.createHorizontalLayout(activity);

        // 关闭按钮
        Button closeBtn = UiFactory.createButton(activity, "关闭");
        buttonLayout.addView(closeBtn);

        // 文本
        infoText = UiFactory.createTextView(activity, "", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F);
        // Must run after infoText is created, because the report is written straight into it.
        buildReport();

        rootLayout.addView(buttonLayout);
        rootLayout.addView(infoText);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(rootView);
            }
        });
        rootView = rootLayout;
        return rootLayout;
    }

    /**
     * Each entry becomes one line of the form key:value;, so a separator row reads
     * ----------:----------;. A null builder is ignored.
     */
    public final void appendEntry(StringBuilder builder, String key, String value) {
        if (builder == null) {
            return;
        }
        builder.append(String.format("%s:%s;\n", key, value));
    }

    public final void buildReport() {
        // Each block starts with the hasCondition result for one index, 0 to 4, followed by the
        // checks and raw values that belong to it. The last block holds only the APK union check.
        StringBuilder builder = new StringBuilder();

        Application application = NorroVia.getApplication();
        // Each of these three fixed strings is passed as the second argument of SignUtil.getSign,
        // for the rows labelled MD5, SHA1 and SHA256.
        final String md5Sign = "ad8abd3717a020e9944e1f0234b44d97";
        final String sha1Sign = "6555b83e1d7dd8adab143176843f1578";
        final String sha256Sign = "4dd2704ba02142ca6319ba9ef144f36e";

        appendEntry(builder, "App Name", ULTool.getAppName(application));
        appendEntry(builder, "isEmulator", String.valueOf(ULTool.isEmulator()));
        appendEntry(builder, "isAdvRiskUser", String.valueOf(ULAdvManager.isAdvRiskUser()));
        appendEntry(builder, "isAdvBlackListUser", String.valueOf(ULAdvManager.isAdvBlackListUser()));
        appendEntry(builder, "----------", "----------");
        appendEntry(builder, "hasCondition:0:", String.valueOf(ULTool.hasCondition(0)));
        appendEntry(builder, "checkValidPackageManager", String.valueOf(ULTool.checkValidPackageManager(application)));
        appendEntry(builder, "Package Manager", ULTool.getPackageManagerName(application));
        appendEntry(builder, "----------", "----------");
        appendEntry(builder, "hasCondition:1:", String.valueOf(ULTool.hasCondition(1)));
        appendEntry(builder, "checkValidApplicationName", String.valueOf(ULTool.checkValidApplicationName(application)));
        appendEntry(builder, "ApplicationNameNode", ULTool.getApplicationNameNode(application));
        appendEntry(builder, "ApplicationClassName", ULTool.getApplicationClassName(application));
        appendEntry(builder, "RunningApplicationClassName", ULTool.getRunningApplicationClassName(application));
        appendEntry(builder, "----------", "----------");
        appendEntry(builder, "hasCondition:2:", String.valueOf(ULTool.hasCondition(2)));
        appendEntry(builder, "checkValidSign", String.valueOf(ULTool.checkValidSign(application)));
        appendEntry(builder, "sign(MD5)", SignUtil.getSign(application, md5Sign));
        appendEntry(builder, "sign(SHA1)", SignUtil.getSign(application, sha1Sign));
        appendEntry(builder, "sign(SHA256)", SignUtil.getSign(application, sha256Sign));
        appendEntry(builder, "sign(hash)", SignUtil.getSignHash(application));
        appendEntry(builder, "----------", "----------");
        appendEntry(builder, "hasCondition:3:", String.valueOf(ULTool.hasCondition(3)));
        appendEntry(builder, "isRootedByCondition", String.valueOf(RootUtil.isRootedByCondition()));
        appendEntry(builder, "isRooted", String.valueOf(RootUtil.isRooted()));
        appendEntry(builder, "----------", "----------");
        appendEntry(builder, "hasCondition:4:", String.valueOf(ULTool.hasCondition(4)));
        appendEntry(builder, "checkValidPackageName", String.valueOf(ULTool.checkValidPackageName(application)));
        appendEntry(builder, "Package Name", ULTool.getPackageName(application));
        appendEntry(builder, "----------", "----------");
        appendEntry(builder, "checkValidApkUnion", String.valueOf(ULTool.checkValidApkUnion(application)));
        appendEntry(builder, "----------", "----------");

        // The whole report replaces the TextView's text in a single call.
        infoText.setText(builder.toString());
    }
}
