package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.debug.BaseDebugPage;
import app.debug.CommLogPage;
import app.debug.CopDebugView;
import app.debug.EnvironmentPanel;
import app.debug.EventStatsPage;
import app.debug.ParamConfigPage;
import app.debug.ParamListView;
import app.debug.TestStatsPage;
import app.debug.TextPanel;
import cn.norrovia.base.ParamConfig;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;
import modulecheck.base.UiFactory;

/**
 * The module-check container: a menu with a button for each debug page and, below, the
 * module-check pages; an opened debug page is laid over the menu until its close button.
 */
public class MCULDefaultLayout extends FrameLayout {
    /** The COP puts this game on the module-check whitelist; the COP cover and debug pay need it. */
    public static boolean whiteListPassed;

    public final Activity activity;
    public final LinearLayout menu;

    public MCULDefaultLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        ScrollView scrollView = UiFactory.createScrollView(activity);
        menu = UiFactory.createVerticalLayout(activity);
        addPageButton("COP调试", new CopDebugView());
        addPageButton("通信日志", new CommLogPage());
        addPageButton("参数列表", new ParamListView());
        addPageButton("配置信息", new ParamConfigPage());
        addPageButton("事件统计", new EventStatsPage());
        addPageButton("测试统计", new TestStatsPage());
        final TextPanel adLog = new TextPanel();
        addPageButton("广告日志", adLog);
        ULEventDispatcher.getInstance().addListener("eventShowAdvRecord", 0,
                event -> ULTool.runOnUiThread(() -> adLog.showText(String.valueOf(event.data))));
        addPageButton("环境检测", new EnvironmentPanel());
        scrollView.addView(menu);
        addView(scrollView);
    }

    public final void addPageButton(String title, final BaseDebugPage page) {
        View button = UiFactory.createButton(activity, title);
        button.setOnClickListener(v -> open(page));
        menu.addView(button);
    }

    public void open(BaseDebugPage page) {
        View view = page.createView(activity);
        if (page instanceof CommLogPage) {
            ((CommLogPage) page).refreshAdapter();
        }
        if (view.getParent() == null) {
            addView(view);
        }
    }

    /** Before each opening: the whitelist as the COP says now, and module pages closed earlier back in. */
    public void refresh() {
        whiteListPassed = ULTool.getBoolean(ParamConfig.getEffectiveConfig(), "b_sdk_module_check_white_list", false);
        for (View view : MCULManager.moduleViews) {
            if (view.getParent() == null) {
                menu.addView(view);
            }
        }
    }
}
