/*
 * Dialog confirm handler for the test-stats switch. It saves the enabled flag and the page's
 * current address, account id and user id in the "ul_mc_config" store, so the values typed on
 * TestStatsPage persist.
 */
package app.debug;

import android.view.View;

import cn.norrovia.utils.ULDialog;
import cn.norrovia.utils.SharedPreferencesUtil;

public class ConfirmListener implements ULDialog.ClickListener {

    public final TestStatsSwitchListener listener;

    public ConfirmListener(TestStatsSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The flag is written first, then the three strings. All four use the store name and keys
        // that TestStatsPage reads when it builds its view.
        SharedPreferencesUtil.getInstance().putBoolean(listener.activity, "ul_mc_config", "isTestAccountOpen", true);
        SharedPreferencesUtil.getInstance().putString(listener.activity, "ul_mc_config", "testAccountAddr", listener.page.testAddr);
        SharedPreferencesUtil.getInstance().putString(listener.activity, "ul_mc_config", "testAccountId", listener.page.testAccountId);
        SharedPreferencesUtil.getInstance().putString(listener.activity, "ul_mc_config", "testUserId", listener.page.testUserId);
    }

}
