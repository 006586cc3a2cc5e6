/*
 * Dialog cancel handler for the test-stats confirmation. It unchecks the page's switch, which runs
 * the switch listener again with false and saves the disabled flag.
 */
package app.debug;

import android.view.View;

import cn.norrovia.utils.ULDialog;

public class CancelListener implements ULDialog.ClickListener {
    public final TestStatsSwitchListener listener;

    public CancelListener(TestStatsSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        this.listener.switchView.setChecked(false);
    }
}
