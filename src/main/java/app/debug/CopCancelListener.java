/*
 * Cancel handler for the cop confirmation dialog. Unchecking the switch runs CopSwitchListener
 * again with false, which stores the disabled flag.
 */
package app.debug;

import android.view.View;

import cn.norrovia.utils.ULDialog;

public class CopCancelListener implements ULDialog.ClickListener {
    public final CopSwitchListener listener;

    public CopCancelListener(CopSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        this.listener.switchView.setChecked(false);
    }
}
