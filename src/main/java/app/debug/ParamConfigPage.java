/*
 * Shows the list returned by ULWebActivity.getConfigInfo as newline-joined text below a close
 * button. Unlike the other pages, the cached view is refreshed on every createView call, so
 * reopening the page shows current values.
 */
package app.debug;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.ULWebActivity;

import java.util.List;

import modulecheck.base.UiFactory;

public class ParamConfigPage extends BaseDebugPage {

    public View rootView;

    public TextView logView;

    public ParamConfigPage() {
        super(0);
    }

    public ParamConfigPage(int i) {
        super(0);
    }

    /**
     * Each item gets a trailing newline. An empty list sets empty text, and because this runs
     * right after the view is built, the placeholder text is always replaced.
     */
    private void refreshLog() {
        List<String> list = ULWebActivity.getConfigInfo();
        StringBuilder text = new StringBuilder();
        for (String item : list) {
            text.append(item).append("\n");
        }
        logView.setText(text);
    }

    @Override
    public View createView(Activity activity) {
        // logView is assigned on the first build, and this branch depends on that.
        if (rootView != null) {
            refreshLog();
            return rootView;
        }

        ViewGroup ll = UiFactory.createVerticalLayout(activity);

        ViewGroup headerLl = UiFactory.createHorizontalLayout(activity);
        View button = UiFactory.createButton(activity, "关闭");
        headerLl.addView(button);
        logView = UiFactory.createTextView(activity, "这里显示参数配置信息",
                                                   LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        refreshLog();
        ll.addView(headerLl);
        ll.addView(logView);
        button.setOnClickListener((v) -> closePage(rootView));
        rootView = ll;
        return ll;
    }
}
