/*
 * Carries what an ad needs from the game screen: the activity, a listener, an optional payload,
 * the container the ad is drawn into and a view whose click is forwarded to the ad SDK. The
 * constructors differ only in how many of these fields they fill; the rest stay null, and enabled
 * starts as true. Clicks go through performClick on the click target, and removeContainer detaches
 * the container on the main thread.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class AdvContext
{
    public Activity activity;
    public AdvEventListener listener;
    public View clickTarget;
    public ViewGroup container;
    public Object data;
    public boolean enabled = true;

    public AdvContext()
    {
    }

    public AdvContext(Activity activity)
    {
        this.activity = activity;
    }

    public AdvContext(Activity activity, Object data) {
        this.activity = activity;
        this.data = data;
    }

    public AdvContext(Activity activity, Object data, ViewGroup container) {
        this.activity = activity;
        this.data = data;
        this.container = container;
    }

    public AdvContext(Activity activity, Object data, ViewGroup container, View clickTarget)
    {
        this.activity = activity;
        this.data = data;
        this.container = container;
        this.clickTarget = clickTarget;
    }

    public AdvContext(Activity activity, Object data, ViewGroup container, View clickTarget, AdvEventListener listener) {
        this.activity = activity;
        this.data = data;
        this.container = container;
        this.clickTarget = clickTarget;
        this.listener = listener;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public AdvEventListener getListener()
    {
        return listener;
    }

    public View getClickTarget()
    {
        return this.clickTarget;
    }

    public ViewGroup getContainer()
    {
        return this.container;
    }

    public Object getData()
    {
        return this.data;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * 触发信息点的点击
     */
    public void performClick()
    {
        // Does nothing while no click target is set, so a click before setClickTarget is lost.
        if(clickTarget != null) clickTarget.performClick();
    }

    /**
     * The game reports a click on the ad it drew: the click target passes it to the ad SDK.
     */
    public void markClicked()
    {
        performClick();
    }

    /**
     * 删除广告容器
     */
    public void removeContainer()
    {
        // Posting to the main looper lets this be called from any thread, since view changes must
        // run on the UI thread; the removal therefore happens later, not before this method
        // returns.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // The field is read when the runnable runs, so a setContainer call made after
                // posting decides which container is removed.
                ViewGroup container = AdvContext.this.container;
                if(container == null) return;
                container.removeAllViews();
                container.removeAllViewsInLayout();
                ViewGroup parent = (ViewGroup) container.getParent();
                // A container that was never attached is only emptied.
                if(parent == null) return;
                parent.removeView(container);
            }
        });

    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void setListener(AdvEventListener listener)
    {
        this.listener = listener;
    }

    public void setClickTarget(View clickTarget)
    {
        this.clickTarget = clickTarget;
    }

    public void setContainer(ViewGroup container)
    {
        this.container = container;
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
