package app.debug;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A debug page: its view is built once by createView and laid over the module-check container;
 * closing takes it out again, so the page can be opened anew.
 */
public abstract class BaseDebugPage {

    public BaseDebugPage(int i) {
    }

    public abstract View createView(Activity activity);

    public void closePage(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
