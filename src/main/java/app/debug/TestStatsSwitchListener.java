/*
 * Reacts to the test-stats switch. Turning it on checks that the page's address, account id and
 * user id are all non-empty, then asks for confirmation using CancelListener and ConfirmListener,
 * which reach back through this listener's public fields. Turning it off stores the disabled flag
 * immediately.
 */
package app.debug;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.norrovia.utils.ULDialog;
import cn.norrovia.utils.SharedPreferencesUtil;
import cn.norrovia.utils.ULTool;

public class TestStatsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final Switch switchView;
    public final Activity activity;
    public final TestStatsPage page;

    public TestStatsSwitchListener(TestStatsPage page, Activity activity, Switch switchView) {
        this.page = page;
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            // The checks run in order: address, account id, user id. The first empty value shows
            // its own alert and unchecks the switch, which runs this method again with false and
            // saves the disabled flag.
            if (page.testAddr == null || "".equals(page.testAddr)) {
                ULTool.showAlert(activity, "测试界面", "测试地址不能为空");
                switchView.setChecked(false);
                return;
            } else if (page.testAccountId == null || "".equals(page.testAccountId)) {
                ULTool.showAlert(activity, "测试界面", "测试id不能为空");
                switchView.setChecked(false);
                return;
            } else if (page.testUserId == null || "".equals(page.testUserId)) {
                ULTool.showAlert(activity, "测试界面", "测试用户id不能为空");
                switchView.setChecked(false);
                return;
            }
            // Nothing is saved until the confirm button runs; cancel unchecks the switch instead.
            ULDialog.getInstance().showConfirmDialog(activity,
                    "开启测试统计功能，会将数据上传至测试服务器，请谨慎开启，策略将在下次启动时生效," +
                            "请检查测试地址：" + page.testAddr + ";测试id：" + page.testAccountId, "取消",
                    "确定", new CancelListener(this),
                    new ConfirmListener(this));
        } else {
            SharedPreferencesUtil.getInstance()
                    .putBoolean(activity, "ul_mc_config", "isTestAccountOpen", false);
        }
    }

}
