/*
 * Confirm handler for the cop dialog. It saves the enabled flag and the page's current cop address
 * in the "ul_mc_config" store, where CopDebugPage reads them back the next time it builds its
 * view.
 */
package app.debug;

import android.view.View;

import cn.norrovia.utils.ULDialog;
import cn.norrovia.utils.SharedPreferencesUtil;

public class CopConfirmListener implements ULDialog.ClickListener {
    public final CopSwitchListener listener;

    public CopConfirmListener(CopSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        SharedPreferencesUtil.getInstance().putBoolean(listener.activity, "ul_mc_config",
                "isTestCopOpen", true);
        SharedPreferencesUtil.getInstance().putString(listener.activity, "ul_mc_config", "testCopAddr", listener.page.testCopAddr);

    }
}
