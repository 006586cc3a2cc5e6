/*
 * Builds a page with a search box, a close button and a text view that lists config parameters.
 * Each edit of the search box rebuilds the list through updateParamList, which reads
 * ULConfig.configJson on every call.
 */
package app.debug;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Iterator;

import modulecheck.base.UiFactory;

/**
 * Debug page that lists the config parameters in ULConfig.configJson, filtered by a case-insensitive search
 * on their names.
 */
public class ParamListView extends BaseDebugPage {
    /**
     * Built by the first createView call and returned on later calls.
     */
    public View rootView;

    public TextView resultView;

    public EditText searchBox;

    public ParamListView() {
        super(0);
    }

    public ParamListView(int i) {
        super(0);
    }

    @Override
    public View createView(Activity activity) {
        if (rootView != null) {
            return rootView;
        }
        ViewGroup root = UiFactory.createVerticalLayout(activity);
        ViewGroup searchLayout = UiFactory.createHorizontalLayout(activity);
        // searchBox must be assigned before updateParamList runs below, because that method reads
        // its text.
        searchBox = UiFactory.createEditText(activity, "参数关键词", 1.0f, true);
        View button = UiFactory.createButton(activity, "关闭");
        searchLayout.addView(searchBox);
        searchLayout.addView(button);
        resultView = UiFactory.createTextView(activity, "这里显示参数配置信息", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
        updateParamList();
        root.addView(searchLayout);
        root.addView(resultView);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateParamList();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(rootView);
            }
        });
        rootView = root;
        return rootView;
    }

    // Lists the config parameters whose name contains the search text (all of them when it is empty)
    private void updateParamList() {
        // With no config loaded, the result view keeps its placeholder text.
        if (ULConfig.configJson == null) {
            return;
        }
        // Both the search text and each name are lowercased, so searching Ad matches adId and
        // ADID.
        String search = searchBox.getText().toString().toLowerCase();
        Iterator<JsonObject.Member> iterator = ULConfig.configJson.iterator();
        StringBuilder builder = new StringBuilder();
        if (search == null || search.isEmpty()) {
            while (iterator.hasNext()) {
                appendParam(builder, iterator.next());
            }
        } else {
            while (iterator.hasNext()) {
                JsonObject.Member member = iterator.next();
                if (member.getName().toLowerCase().contains(search)) {
                    appendParam(builder, member);
                }
            }
        }
        // Every comma becomes a comma plus a line break so nested values wrap; commas inside
        // string values are broken as well.
        resultView.setText(builder.toString().replace(",", ",\n"));
    }

    private void appendParam(StringBuilder builder, JsonObject.Member member) {
        JsonValue value = member.getValue();
        // String values print without quotes; other values print as JSON text, such as true, 12 or
        // {"a":1}.
        if (value.isString()) {
            builder.append(String.format("%s:%s\n", member.getName(), value.asString()));
        } else {
            builder.append(String.format("%s:%s\n", member.getName(), value.toString()));
        }
    }
}
