/*
 * Lists one of four parameter tables from ParamConfig (default, remote, override or effective) as
 * name:value lines, filtered by a keyword typed at the top. currentMode records the chosen table.
 * Each mode button highlights itself, sets currentMode and reloads. Every edit of the keyword
 * reloads the same mode through loadMode and showFiltered. The effective table is shown first, and
 * the view tree is built once and cached in rootView.
 */
package app.debug;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.ParamConfig;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Iterator;

import modulecheck.base.UiFactory;

public class ConfigPage extends BaseDebugPage {

    public View rootView;
    public EditText keywordInput; // 关键词数据
    public TextView resultText; // 数据展示
    public Button defaultButton, remoteButton, effectiveButton, overrideButton; // 按钮
    /**
     * Holds one of the MODE_ constants. The keyword watcher reloads whichever table this names, so
     * every mode button sets it along with calling loadMode.
     */
    public int currentMode; // 当前标识

    // 模式
    public static final int MODE_DEFAULT = 1; // 默认
    public static final int MODE_REMOTE = 2; // 远程
    public static final int MODE_OVERRIDE = 3; // 复写
    public static final int MODE_EFFECTIVE = 4; // 生效

    {
        // The page opens on the effective table, which matches the button highlighted in
        // createView.
        currentMode = MODE_EFFECTIVE;
    }

    public ConfigPage() {
        super(0);
    }

    @Override
    public View createView(Activity activity) {
        if (rootView != null) {
            return rootView;
        }

        // 布局
        ViewGroup rootLayout = UiFactory.createVerticalLayout(activity);
        ViewGroup topLayout = UiFactory.createHorizontalLayout(activity);
        keywordInput = UiFactory.createEditText(activity, "参数关键词", 1.0F, true);
        Button closeBtn = UiFactory.createButton(activity, "关闭");
        topLayout.addView(keywordInput);
        topLayout.addView(closeBtn);
        ViewGroup buttonLayout = UiFactory.createHorizontalLayout(activity);
        defaultButton = UiFactory.createButton(activity, "默认cop");
        remoteButton = UiFactory.createButton(activity, "远程cop");
        overrideButton = UiFactory.createButton(activity, "覆盖cop");
        effectiveButton = UiFactory.createButton(activity, "生效cop(默)");
        // The first argument is the button marked as active, so this call must agree with the
        // initial value of currentMode.
        highlightActive(effectiveButton, defaultButton, remoteButton, overrideButton);
        buttonLayout.addView(defaultButton);
        buttonLayout.addView(remoteButton);
        buttonLayout.addView(overrideButton);
        buttonLayout.addView(effectiveButton);

        // 文本
        resultText = UiFactory.createTextView(activity, "这里显示参数配置信息", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F);
        // keywordInput and resultText must both exist before this first load, because showFiltered
        // reads the keyword and writes into the result text.
        loadMode(currentMode);

        rootLayout.addView(topLayout);
        rootLayout.addView(buttonLayout);
        rootLayout.addView(resultText);

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the current table again after every edit, including when the box is
                // cleared.
                loadMode(currentMode);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(rootView);
            }
        });
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightActive(defaultButton, remoteButton, effectiveButton, overrideButton);
                currentMode = MODE_DEFAULT;
                loadMode(MODE_DEFAULT);
            }
        });
        remoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightActive(remoteButton, defaultButton, effectiveButton, overrideButton);
                currentMode = MODE_REMOTE;
                loadMode(MODE_REMOTE);
            }
        });
        overrideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightActive(overrideButton, remoteButton, defaultButton, effectiveButton);
                currentMode = MODE_OVERRIDE;
                loadMode(MODE_OVERRIDE);
            }
        });
        effectiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightActive(effectiveButton, defaultButton, remoteButton, overrideButton);
                currentMode = MODE_EFFECTIVE;
                loadMode(MODE_EFFECTIVE);
            }
        });
        rootView = rootLayout;
        return rootLayout;
    }

    /**
     * Writes one line per member. String values are printed without their JSON quotes, and other
     * values are printed as their JSON text. For example, a string value "30" under timeout gives
     * timeout:30, and an object value keeps its braces.
     */
    public final void appendMember(StringBuilder builder, JsonObject.Member member) {
        JsonValue jsonValue = member.getValue();
        if (jsonValue.isString()) {
            builder.append(String.format("%s:%s\n", member.getName(), jsonValue.asString()));
        } else {
            builder.append(String.format("%s:%s\n", member.getName(), jsonValue.toString()));
        }
    }


    /**
     * 突出生效的按钮
     */
    public final void highlightActive(Button... buttons) {
        // Colours only the first button red and all the others black. Callers therefore pass the
        // chosen button first, followed by the rest.
        for (int i = 0; i < buttons.length; i++) {
            if (i == 0) {
                buttons[i].setTextColor(Color.RED);
            } else {
                buttons[i].setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * 加载参数表
     */
    public final void loadMode(int mode) {
        // A mode outside 1 to 4 matches no case, and the shown text stays as it was.
        switch (mode) {
            case MODE_DEFAULT:
                showFiltered(ParamConfig.getDefaultConfig());
                break;
            case MODE_REMOTE:
                showFiltered(ParamConfig.getRemoteConfig());
                break;
            case MODE_OVERRIDE:
                showFiltered(ParamConfig.getOverrideConfig());
                break;
            case MODE_EFFECTIVE:
                showFiltered(ParamConfig.getEffectiveConfig());
                break;
        }
    }

    public final void showFiltered(JsonObject jsonObject) {
        // A missing table clears the text instead of leaving the previous table on screen.
        if (jsonObject == null) {
            resultText.setText("");
            return;
        }
        // The keyword and each member name are both lowercased, so matching is a case-insensitive
        // substring test on names only, and values are never searched. An empty keyword lists
        // every member.
        String keyword = keywordInput.getText().toString().toLowerCase();
        Iterator<JsonObject.Member> iterator = jsonObject.iterator();
        StringBuilder builder = new StringBuilder();
        if (keyword == null || keyword.isEmpty()) {
            while (iterator.hasNext()) {
                JsonObject.Member member = iterator.next();
                appendMember(builder, member);
            }
        } else {
            while (iterator.hasNext()) {
                JsonObject.Member member = iterator.next();
                if (member.getName().toLowerCase().contains(keyword)) {
                    appendMember(builder, member);
                }
            }
        }
        // Every comma in the whole output gets a line break, including commas inside values, so
        // long JSON arrays and objects wrap.
        resultText.setText(builder.toString().replace(",", ",\n"));
    }
}
