/*
 * Builds a draggable floating button over an activity, with an optional full-screen ContentOverlay
 * it can show and hide. Constructors create a FloatWindow from a layout name or a ready view; the
 * window is WRAP_CONTENT, and the stored width and height are passed as its initial x and y
 * offsets. The overlay variants call these constructors first and then build the overlay, which
 * adds its view hidden to the activity content. The remaining methods forward to the window or
 * overlay, skipping whichever one is null.
 */
package app.floatball;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.utils.ResUtils;

public class FloatBall {
    public Activity activity;
    public View rootView;
    public View contentView;
    public String layoutName;
    public FloatWindow floatWindow;
    public ContentOverlay overlay;
    public int width;

    public String overlayLayoutName;
    public int height;
    public FloatBall(Activity activity, String layoutName, int width, int height) {
        this.activity = activity;
        this.layoutName = layoutName;
        this.width = width;
        this.height = height;
        // width and height must be set before this call, because createWindowFromLayout reads
        // them.
        createWindowFromLayout(layoutName);

    }

    public FloatBall(Activity activity, String layoutName,String overlayLayoutName, int width, int height) {
        // The window is created first; the overlay follows and is attached to the activity content
        // hidden.
        this(activity,layoutName,width,height);
        this.overlayLayoutName = overlayLayoutName;
        overlay = new ContentOverlay(activity,overlayLayoutName);

    }

    public FloatBall(Activity activity, View rootView, int width, int height) {
        this.activity = activity;
        this.rootView = rootView;
        this.width = width;
        this.height = height;
        createWindow(rootView);
    }

    public FloatBall(Activity activity, View rootView, View contentView, int width, int height) {
        this(activity,rootView,width,height);
        this.rootView = rootView;
        this.contentView = contentView;
        overlay = new ContentOverlay(activity,contentView);
    }

    public final void createWindowFromLayout(String layoutName) {
        // Size is WRAP_CONTENT and width and height fill the x and y slots, so FloatBall(a,
        // "ball", 0, 300) starts at the left edge, 300 px from the top.
        floatWindow = new FloatWindow(activity, ResUtils.getLayoutId(activity,layoutName), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, width, height);
        // The tag only labels this window's log messages.
        floatWindow.setTag("floatBall");
        // Both flags must be set before the first show, because the drag listener is installed
        // only when show attaches the window.
        floatWindow.setDraggable(true);
        floatWindow.setAutoSnap(true);
    }

    public final void createWindow(View view){
        floatWindow = new FloatWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, width, height);
        floatWindow.setTag("floatBall");
        floatWindow.setDraggable(true);
        floatWindow.setAutoSnap(true);
    }

    public void setOnClickListener(FloatWindow.ClickListener onClickListener){
        if(floatWindow !=null){
            floatWindow.setOnClickListener(onClickListener);
        }
    }

    public void setEnabled(boolean enable){
      if(floatWindow!=null){
          floatWindow.setEnabled(enable);
      }

    }

    public void hideFloatWindow(){
        if(floatWindow!=null){
            floatWindow.hide();
        }
    }
    public void showFloatWindow(){
        if(floatWindow!=null){
            floatWindow.show();
        }
    }

    public void showOverlay(){
        if(overlay!=null){
            overlay.show();
        }
    }

    /**
     * dismiss, like hide, only sets the overlay to GONE; its view stays in the activity content.
     */
    public void hideOverlay(){
        if(overlay!=null){
            overlay.dismiss();
        }
    }

    public void setOverlayBinder(ContentOverlay.ViewBinder binder){
        if(overlay!=null){
            overlay.bindViews(binder);
        }
    }

    /**
     * Removes the window from the WindowManager on the UI thread, but the overlay is only hidden
     * and its view stays in the activity content.
     */
    public void destroy(){
        if(floatWindow!=null){
            floatWindow.removeView();
        }
        if(overlay!=null){
            overlay.hide();
        }
    }

    public FloatWindow getFloatWindow() {
        return floatWindow;
    }

    public ContentOverlay getOverlay() {
        return overlay;
    }
}
