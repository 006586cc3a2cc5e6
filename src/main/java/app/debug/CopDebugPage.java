/*
 * Builds a debug screen with one switch and one address field that control a test cop address. The
 * view reads the saved flag and address from the "ul_mc_config" store and copies every edit of the
 * field into testCopAddr. It hands that value to CopSwitchListener, which checks it and asks for
 * confirmation before the confirm handler saves it. The built view is cached in rootView, so later
 * calls return the same instance without reading preferences again.
 */
package app.debug;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.utils.SharedPreferencesUtil;
import cn.norrovia.utils.ULTool;

import modulecheck.base.UiFactory;

public class CopDebugPage extends BaseDebugPage {

    public View rootView;

    /**
     * Starts from the "test_cop_url" config value, with the literal as fallback, and createView
     * replaces it with the saved address. The switch listener and both dialog handlers read this
     * field.
     */
    public String testCopAddr = ULTool.getConfigString("test_cop_url", "http://192.168.1.101/android/getdatadebug/");

    public CopDebugPage() {
        super(0);
    }

    @Override
    public View createView(Activity activity) {
        // Reuses the cached view. Preferences are read only on the first call, so after that
        // testCopAddr follows field edits only.
        if (rootView != null) return rootView;
        boolean toggleStatus = SharedPreferencesUtil.getInstance().getBoolean(activity, "ul_mc_config", "isTestCopOpen", false);
        // The current field value is passed as the default, so when nothing is saved the config
        // address is kept.
        String tempAddr = SharedPreferencesUtil.getInstance().getString(activity, "ul_mc_config", "testCopAddr",
                testCopAddr);
        testCopAddr = tempAddr;
        ScrollView scrollView = UiFactory.createScrollView(activity);
        ViewGroup ll = UiFactory.createVerticalLayout(activity);
        View button = UiFactory.createButton(activity, "关闭", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        // The lambda reads rootView at click time, and by then it has been assigned below.
        button.setOnClickListener((v) -> closePage(rootView));
        ll.addView(button);

        ViewGroup testLl = UiFactory.createHorizontalLayout(activity);
        TextView text = UiFactory.createLabel(activity, "测试cop", 1);
        text.setGravity(Gravity.LEFT);
        Pair pair = UiFactory.createSwitchRow(activity, "测试cop开关", 1);
        Switch view = (Switch) pair.second;
        // The switch is checked before the listener is attached, so restoring a saved on-state
        // does not open the confirmation dialog.
        view.setChecked(toggleStatus);
        view.setOnCheckedChangeListener(new CopSwitchListener(this, activity, view));
        testLl.addView(text);
        testLl.addView((View) pair.first);

        ViewGroup inputLl = UiFactory.createHorizontalLayout(activity);
        TextView addrLabel = UiFactory.createLabel(activity, "测试cop地址", 1);
        addrLabel.setGravity(Gravity.LEFT);
        EditText addrText = UiFactory.createEditText(activity, "输入测试cop地址", 3, false);
        addrText.setBackgroundColor(Color.WHITE);
        addrText.setTextColor(Color.BLACK);
        addrText.setText(tempAddr);
        // Both callbacks copy the whole text. onTextChanged runs after the edit, so testCopAddr
        // ends up with the new content. Nothing is saved here; the address is stored only when the
        // switch dialog is confirmed.
        addrText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                testCopAddr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                testCopAddr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inputLl.addView(addrLabel);
        inputLl.addView(addrText);

        ll.addView(testLl);
        ll.addView(inputLl);

        scrollView.addView(ll);
        rootView = scrollView;
        return scrollView;
    }
}
