/*
 * Shows the communication logs from NorroViaManager.getCommunicationLogs() as a paged ListView,
 * with first, previous, jump, next and last controls below a close button. LogAdapter holds the
 * zero-based page index and a page size of 10, and it rereads the log array on every count and row
 * bind. The buttons only move that index, and setPageIndex triggers the redraw. Each row's
 * expanded or collapsed state is kept in expandedStates under the row's absolute log index, so the
 * state survives paging and the recycling of row views. createView builds the view tree once and
 * caches it in rootView. After that, refreshAdapter can ask for a redraw.
 */
package app.debug;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ResUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import modulecheck.base.UiFactory;

/**
 * Paged list of NorroViaManager.getCommunicationLogs(), pageSize entries per page. Tapping a row
 * toggles its data between one line and full text.
 */
public class CommLogPage extends BaseDebugPage {

    public View rootView;
    public ListView logList;
    public LogAdapter adapter;

    /**
     * Holds the expanded flag for each absolute log index, which is the row position plus
     * pageIndex * pageSize. A missing key counts as collapsed. getView reads this map to restore
     * each row, because a recycled row view still carries the line limit of the row it last
     * showed.
     */
    public Map<Integer, Boolean> expandedStates = new HashMap<>();
    public EditText pageInput; // 当前跳转页
    public TextView pageCountText; // 总页数
    public Button firstButton, prevButton, nextButton, lastButton, jumpButton; // 按钮

    public CommLogPage() {
        super(0);
    }

    @Override
    public View createView(final Activity activity) {
        // The view tree is built once per page object. Later calls return the same tree, and its
        // listeners keep the activity passed on the first call.
        if (rootView != null) {
            return rootView;
        }

        // 布局
        ViewGroup rootLayout = UiFactory.createVerticalLayout(activity);

        // 关闭按钮
        View closeBtn = UiFactory.createButton(activity, "关闭", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(rootView);
            }
        });
        rootLayout.addView(closeBtn);

        // 日志列表
        logList = new ListView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        adapter = new LogAdapter(activity);
        logList.setAdapter(adapter);
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = view.getTag();
                if (obj == null) {
                    return;
                }
                // Every row view from getView carries a LogItemHolder tag. A line limit of 1 means
                // the row is collapsed, and a tap switches between 1 and 9999 lines. The map key
                // is the absolute index: row 3 on page index 1 is stored under 3 + 1 * 10 = 13.
                LogAdapter.LogItemHolder logItemHolder = (LogAdapter.LogItemHolder) obj;
                if (logItemHolder.dataText.getMaxLines() == 1) {
                    logItemHolder.dataText.setMaxLines(9999);
                    expandedStates.put(position + adapter.getPageIndex() * adapter.getPageSize(), true);
                } else {
                    logItemHolder.dataText.setMaxLines(1);
                    expandedStates.put(position + adapter.getPageIndex() * adapter.getPageSize(), false);
                }
            }
        });

        // 按钮
        ViewGroup buttonLayout = UiFactory.createHorizontalLayout(activity);

        firstButton = UiFactory.createButton(activity, "首页");
        prevButton = UiFactory.createButton(activity, "上页");
        pageInput = UiFactory.createEditText(activity, "分页", 1.0F, true);
        jumpButton = UiFactory.createButton(activity, "跳转");
        nextButton = UiFactory.createButton(activity, "下页");
        lastButton = UiFactory.createButton(activity, "尾页");
        // The page count is a ceiling division. With 25 logs at 10 per page, 25 % 10 is not 0, so
        // the count is 25 / 10 + 1 = 3 pages. With 20 logs it is 2, and with 0 logs it is 0. This
        // label is only a starting value, because getView rewrites it on each row bind.
        int total = NorroViaManager.getCommunicationLogs().size();
        pageCountText = UiFactory.createLabel(activity, String.format("共%s页", total % adapter.getPageSize() == 0 ? total / adapter.getPageSize() : total / adapter.getPageSize() + 1), 1.0F);// 后期更新
        pageCountText.setTextColor(Color.GREEN);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // setPageIndex does nothing if the adapter is already on page 0. The input box
                    // is still reset to 1, because the user may have typed some other number
                    // there.
                    adapter.setPageIndex(0);
                    pageInput.setText(String.format("%s", adapter.getPageIndex() + 1));
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // A step below index 0 is refused with a toast, and the page does not move.
                    int newPageIndex = adapter.getPageIndex() - 1;
                    if (newPageIndex < 0) {
                        ULTool.showToast(activity, "已经是第一页");
                    } else {
                        adapter.setPageIndex(newPageIndex);
                        pageInput.setText(String.format("%s", adapter.getPageIndex() + 1));
                    }
                }
            }
        });

        // The input box counts pages from 1, while the adapter index counts from 0.
        pageInput.setText(String.valueOf(adapter.getPageIndex() + 1));
        pageInput.setTextColor(Color.GREEN);

        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read as a one-based page number. If parsing fails, the handler
                // prints a stack trace and returns without changing the page. The page count is
                // recomputed from the current logs, so with 25 logs only 1 to 3 are accepted. With
                // no logs, no number is accepted.
                String text = pageInput.getText().toString();
                int newPageIndex;
                try {
                    newPageIndex = Integer.parseInt(text);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                int total = NorroViaManager.getCommunicationLogs().size();
                int totalPage = total % adapter.getPageSize() == 0 ? total / adapter.getPageSize() : total / adapter.getPageSize() + 1;

                if (newPageIndex < 1 || newPageIndex > totalPage) {
                    ULTool.showToast(activity, "请输入正确的页码");
                } else {
                    // The box already shows the chosen number, so only the adapter index is set
                    // here. For example, an input of 3 becomes index 2.
                    adapter.setPageIndex(newPageIndex - 1);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    int newPageIndex = adapter.getPageIndex();
                    int total = NorroViaManager.getCommunicationLogs().size();
                    int totalPage = total % adapter.getPageSize() == 0 ? total / adapter.getPageSize() : total / adapter.getPageSize() + 1;

                    // The move is refused when the current index is already the last one. With 3
                    // pages at index 2, the test is 3 > 2, so a toast is shown. With no logs
                    // totalPage is 0, so every index is refused.
                    if (newPageIndex + 1 > totalPage - 1) {
                        ULTool.showToast(activity, "已经是最后一页");
                    } else {
                        adapter.setPageIndex(newPageIndex + 1);
                        pageInput.setText(String.format("%s", adapter.getPageIndex() + 1));
                    }
                }
            }
        });

        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // The count is recomputed here, so this button reaches the true last page even
                    // after new logs arrive. With 25 logs it sets index 2.
                    int total = NorroViaManager.getCommunicationLogs().size();
                    int totalPage = total % adapter.getPageSize() == 0 ? total / adapter.getPageSize() : total / adapter.getPageSize() + 1;

                    // 无日志时停留在第一页
                    adapter.setPageIndex(Math.max(totalPage - 1, 0));
                    pageInput.setText(String.format("%s", adapter.getPageIndex() + 1));
                }
            }
        });

        buttonLayout.addView(firstButton);
        buttonLayout.addView(prevButton);
        buttonLayout.addView(pageInput);
        buttonLayout.addView(jumpButton);
        buttonLayout.addView(nextButton);
        buttonLayout.addView(lastButton);
        buttonLayout.addView(pageCountText);

        rootLayout.addView(buttonLayout);
        // The list is added last with a MATCH_PARENT height, so it fills the space below the close
        // button and the paging bar.
        rootLayout.addView(logList, layoutParams);
        rootView = rootLayout;
        return rootLayout;
    }

    /**
     * Returns without doing anything until createView has built the list. The notify call is
     * posted to the main looper, so a caller on another thread can ask for a redraw, and the
     * adapter then rereads the current log array.
     */
    public void refreshAdapter() {
        if (logList == null || adapter == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the logs from NorroViaManager on every call, so counts and rows follow the current log
     * list.
     */
    public class LogAdapter extends BaseAdapter {

        public Activity activity;
        /**
         * The zero-based page index. The button handlers check the range themselves before they
         * call setPageIndex.
         */
        public int pageIndex = 0; // 页码，默认0
        public int pageSize = 10; // 页面大小

        public LogAdapter(Activity activity) {
            this.activity = activity;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        /**
         * Redraws only when the index really changes. No range check is done here.
         */
        public void setPageIndex(int pageIndex) {
            if (this.pageIndex == pageIndex) {
                return;
            }
            this.pageIndex = pageIndex;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns the rows on the current page, which are all remaining logs capped at
            // pageSize. With 25 logs, index 1 has 25 - 10 = 15 remaining and shows 10, while index
            // 2 shows 5.
            int total = NorroViaManager.getCommunicationLogs().size();
            int rows = total - pageIndex * pageSize;
            return rows >= pageSize ? pageSize : rows;
        }

        /**
         * No item object is exposed, because getView builds each row straight from the log array.
         * Each id is the row's position within the page.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogItemHolder holder;
            // A new row view is inflated from a layout found by its resource name. Its three
            // TextViews are stored in a holder on the view's tag, and recycled views reuse that
            // holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(ResUtils.getLayoutId(activity, "ul_comunication_log_item"), null);
                holder = new LogItemHolder();

                holder.timeText = (TextView) convertView.findViewById(ResUtils.getViewId(activity, "ul_comunication_time"));
                holder.cmdText = (TextView) convertView.findViewById(ResUtils.getViewId(activity, "ul_comunication_cmd"));
                holder.dataText = (TextView) convertView.findViewById(ResUtils.getViewId(activity, "ul_comunication_data"));
                convertView.setTag(holder);
            } else {
                holder = (LogItemHolder) convertView.getTag();
            }
            // Each row bind also rewrites the page-count label, so the label follows logs that
            // were added after the page opened.
            int total = NorroViaManager.getCommunicationLogs().size();
            int totalPage = total % adapter.getPageSize() == 0 ? total / adapter.getPageSize() : total / adapter.getPageSize() + 1;
            pageCountText.setText(String.format("共%s页", totalPage));

            JsonArray data = NorroViaManager.getCommunicationLogs();
            // Reads the log at the absolute index, which is position plus pageSize * pageIndex.
            // Missing fields fall back to time "0", an empty log object and an empty cmd.
            JsonObject log = data.get(position + getPageSize() * getPageIndex()).asObject();
            String time = ULTool.getString(log, "time", "0");
            JsonObject content = ULTool.getJsonObject(log, "log", new JsonObject());
            String cmd = ULTool.getString(content, "cmd", "");
            String dataStr = "";
            // data is shown only when it is a JSON object or a JSON array. Any other value, or a
            // missing key, leaves the text empty.
            JsonValue jsonValue = content.get("data");
            if (jsonValue instanceof JsonObject) {
                dataStr = jsonValue.asObject().toString();
            } else if (jsonValue instanceof JsonArray) {
                dataStr = jsonValue.asArray().toString();
            }

            holder.cmdText.setText(String.format("cmd:%s", cmd));
            holder.cmdText.setTextColor(Color.RED);
            holder.timeText.setText(String.format("time:%s", time));

            // The limit is set fresh on every bind from expandedStates, so the row never keeps
            // whatever limit the view had before.
            holder.dataText.setMaxLines(1);
            Boolean isExpanded = expandedStates.get(position + getPageSize() * getPageIndex());
            if (isExpanded != null && isExpanded) {
                holder.dataText.setMaxLines(9999);
            } else {
                holder.dataText.setMaxLines(1);
            }
            // A line break is added after every comma, so a collapsed row shows only the first
            // segment. For example, {"a":1,"b":2} shows as data:{"a":1, while collapsed and as two
            // lines when expanded.
            holder.dataText.setText(String.format("data:%s", dataStr.replaceAll(",", ",\n")));
            return convertView;
        }

        public class LogItemHolder {
            public TextView timeText;
            public TextView cmdText;
            public TextView dataText;
        }
    }
}
