/*
 * Shows one row per event category, each with a dropdown of the event counts recorded in
 * ULAccountTask.eventStats. Each category entry is read as a JSON object that maps an event name
 * to a child object. The child holds count, plus time or change for some categories. The view is
 * built once and cached in rootView, so the lists show the stats as they were on first opening.
 */
package app.debug;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.List;

import modulecheck.base.UiFactory;

public class EventStatsPage extends BaseDebugPage {

    public View rootView;

    public EventStatsPage() {
        super(0);
    }

    public EventStatsPage(int i) {
        super(0);
    }

    @Override
    public View createView(Activity activity) {
        if (rootView != null) return rootView;

        ViewGroup rootLl = UiFactory.createVerticalLayout(activity);
        ScrollView scrollView = UiFactory.createScrollView(activity);
        ViewGroup ll = UiFactory.createVerticalLayout(activity);
        View button = UiFactory.createButton(activity, "关闭", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        button.setOnClickListener((v) -> {
            closePage(rootView);
        });
        // The close button is added to the outer layout, not the scroll view, so it stays in place
        // while the list scrolls.
        rootLl.addView(button);

        // Categories are shown in this fixed order.
        String[] categories = new String[]{"coinChange","commonEvent","levelStart","levelComplete",
                "itemBuy","buyAction","videoPointEvent"};
        for (String category : categories) {
            ViewGroup itemLl = UiFactory.createHorizontalLayout(activity);
            TextView text = UiFactory.createLabel(activity, category, 1);
            Spinner mSpinner;
            // An empty JsonObject is passed as the fallback, so a category with nothing recorded
            // gives zero entries.
            JsonObject events = ULTool.toJsonObject(ULAccountTask.eventStats.get(category), new JsonObject());
            String[] select = new String[events.size()];
            List<String> keys = events.names();
            for (int i = 0; i < select.length; i++) {
                String key = keys.get(i);
                JsonObject child = ULTool.toJsonObject(events.get(keys.get(i)), new JsonObject());
                StringBuilder ele = new StringBuilder();
                // Example: key "L1" under levelComplete with count 3 and time 42 becomes
                // "L1:【count=3,time=42】". Values that are absent use the default 0 passed to
                // toInt.
                ele.append("【").append(String.format("count=%s", ULTool.toInt(child.get("count"),
                        0)));
                // Only levelComplete and coinChange add a second field; other categories show the
                // count alone.
                switch (category) {
                    case "levelComplete":
                        int time = ULTool.toInt(child.get("time"), 0);
                        ele.append(",").append(String.format("time=%s", time));
                        break;
                    case "coinChange":
                        int change = ULTool.toInt(child.get("change"), 0);
                        ele.append(",").append(String.format("change=%s", change));
                        break;
                }
                ele.append("】");
                select[i] = String.format("%s:%s", key, ele);
            }
            // A category with no events gets a single placeholder item instead of an empty array.
            select = select.length == 0 ? new String[]{"无"} : select;

            mSpinner = UiFactory.createSpinner(activity, select, 2);
            itemLl.addView(text);
            itemLl.addView(mSpinner);
            ll.addView(itemLl);
        }

        scrollView.addView(ll);
        rootLl.addView(scrollView);

        rootView = rootLl;
        return rootLl;
    }
}
