/*
 * Reacts to the cop switch on CopDebugPage. Turning it on needs a non-empty page address and then
 * shows a confirm dialog; its two handlers get this listener so they can reach the switch,
 * activity and page. Turning it off writes the disabled flag at once.
 */
package app.debug;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.norrovia.utils.ULDialog;
import cn.norrovia.utils.SharedPreferencesUtil;
import cn.norrovia.utils.ULTool;

public class CopSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final Switch switchView;
    public final Activity activity;
    public final CopDebugPage page;

    public CopSwitchListener(CopDebugPage copDebugPage, Activity activity, Switch switchView) {
        this.page = copDebugPage;
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            // A null or empty address shows an alert and unchecks the switch. That runs this
            // method again with false, which stores the disabled flag.
            if (page.testCopAddr == null || "".equals(page.testCopAddr)) {
                ULTool.showAlert(activity, "测试界面", "测试地址不能为空");
                switchView.setChecked(false);
                return;
            }
            // The flag is not saved at this point; it is written only if the user confirms.
            ULDialog.getInstance()
                    .showConfirmDialog(activity, "开启测试cop功能，会修改cop请求地址，修改将在下次启动时生效,请检查测试地址：" + page.testCopAddr,
                            "取消",
                            "确定",
                            new CopCancelListener(this),
                            new CopConfirmListener(this));
        } else {
            SharedPreferencesUtil.getInstance().putBoolean(activity, "ul_mc_config",
                    "isTestCopOpen", false);
        }
    }
}
