/*
 * Builds a debug screen that turns test statistics on and off and edits three values: address,
 * account id and user id. On the first call it loads the saved flag and values from the
 * "ul_mc_config" store, using ULAccountTask defaults for anything not saved. It copies them into
 * public fields that TestStatsSwitchListener checks and ConfirmListener saves. Each text field
 * updates its page field on every edit, and while the switch is on it also writes the new value
 * straight to the store. The built view is cached in rootView and returned unchanged on later
 * calls.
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

import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.SharedPreferencesUtil;

import modulecheck.base.UiFactory;

public class TestStatsPage extends BaseDebugPage {

    public View rootView;

    /**
     * Current values of the three inputs. TestStatsSwitchListener refuses to enable if any is null
     * or empty, and ConfirmListener saves all three.
     */
    public String testAddr, testAccountId, testUserId;

    public TestStatsPage() {
        super(0);
    }

    public TestStatsPage(int i) {
        super(0);
    }

    @Override
    public View createView(Activity activity) {
        // Later calls return the cached view without reading preferences again, so the fields keep
        // their in-memory edits.
        if (rootView != null) return rootView;

        // Each read falls back to the matching ULAccountTask default passed as the last argument.
        boolean isTestAccountOpen = SharedPreferencesUtil.getInstance().getBoolean(activity, "ul_mc_config", "isTestAccountOpen", false);
        String tempaddr = SharedPreferencesUtil.getInstance().getString(activity, "ul_mc_config", "testAccountAddr",
                  ULAccountTask.defaultTestAccountAddr);
        String tempid = SharedPreferencesUtil.getInstance().getString(activity, "ul_mc_config", "testAccountId", ULAccountTask.defaultTestAccountId);
        String tempuid = SharedPreferencesUtil.getInstance().getString(activity, "ul_mc_config", "testUserId", ULAccountTask.defaultTestUserId);
        // The fields are set here before the text boxes are filled, so they already hold valid
        // values if the user never types anything.
        testAddr = tempaddr;
        testAccountId = tempid;
        testUserId = tempuid;

        ScrollView scrollView = UiFactory.createScrollView(activity);
        ViewGroup ll = UiFactory.createVerticalLayout(activity);
        View button = UiFactory.createButton(activity, "关闭", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        button.setOnClickListener((v) -> closePage(rootView));
        ll.addView(button);

        ViewGroup testStatsLl = UiFactory.createHorizontalLayout(activity);
        TextView text = UiFactory.createLabel(activity, "测试统计", 1);
        text.setGravity(Gravity.LEFT);
        Pair pair = UiFactory.createSwitchRow(activity, "测试统计开关", 1);
        Switch view = (Switch) pair.second;
        // The switch is checked before the listener is attached, so restoring a saved on-state
        // shows no dialog.
        view.setChecked(isTestAccountOpen);
        view.setOnCheckedChangeListener(new TestStatsSwitchListener(this, activity, view));
        testStatsLl.addView(text);
        testStatsLl.addView(UiFactory.createSpacer(activity, 1));
        testStatsLl.addView((View) pair.first);

        ViewGroup addrLl = UiFactory.createHorizontalLayout(activity);
        TextView addrLabel = UiFactory.createLabel(activity, "测试统计地址", 1);
        addrLabel.setGravity(Gravity.LEFT);
        EditText addrText = UiFactory.createEditText(activity, "输入测试统计地址", 3, false);
        addrText.setBackgroundColor(Color.WHITE);
        addrText.setTextColor(Color.BLACK);
        addrText.setText(tempaddr);
        // beforeTextChanged stores the text before the edit and onTextChanged stores the text
        // after it, so testAddr ends up with the new content.
        addrText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                testAddr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                testAddr = s.toString();
                // With the switch on, each edit saves the whole new text at once; for example,
                // typing one character writes the full address. With the switch off, edits stay in
                // memory until ConfirmListener saves them when the switch is enabled.
                if (view.isChecked()) {
                    SharedPreferencesUtil.getInstance().putString(activity, "ul_mc_config", "testAccountAddr", testAddr);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        addrLl.addView(addrLabel);
        addrLl.addView(addrText);

        ViewGroup idLl = UiFactory.createHorizontalLayout(activity);
        TextView idLabel = UiFactory.createLabel(activity, "测试统计id", 1);
        idLabel.setGravity(Gravity.LEFT);
        EditText idText = UiFactory.createEditText(activity, "输入测试统计id", 3, false);
        idText.setText(tempid);
        idText.setBackgroundColor(Color.WHITE);
        idText.setTextColor(Color.BLACK);
        // Same pattern as the address field: keep testAccountId current and save it right away
        // only while the switch is on.
        idText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                testAccountId = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                testAccountId = s.toString();
                if (view.isChecked()) {
                    SharedPreferencesUtil.getInstance().putString(activity, "ul_mc_config", "testAccountId", testAccountId);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        idLl.addView(idLabel);
        idLl.addView(idText);

        ViewGroup uidLl = UiFactory.createHorizontalLayout(activity);
        TextView uidLabel = UiFactory.createLabel(activity, "测试用户id", 1);
        uidLabel.setGravity(Gravity.LEFT);
        EditText uidText = UiFactory.createEditText(activity, "输入测试用户id", 3, false);
        uidText.setText(tempuid);
        uidText.setBackgroundColor(Color.WHITE);
        uidText.setTextColor(Color.BLACK);
        // Only onTextChanged updates testUserId here, which still leaves the field holding the
        // text after each edit.
        uidText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                testUserId = s.toString();
                if (view.isChecked()) {
                    SharedPreferencesUtil.getInstance().putString(activity, "ul_mc_config", "testUserId", testUserId);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        uidLl.addView(uidLabel);
        uidLl.addView(uidText);

        ll.addView(testStatsLl);
        ll.addView(addrLl);
        ll.addView(idLl);
        ll.addView(uidLl);
        scrollView.addView(ll);
        // rootView is assigned last; the close button's lambda reads it only when clicked, so it
        // sees this value.
        rootView = scrollView;
        return scrollView;
    }
}
