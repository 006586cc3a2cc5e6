/*
 * Shows a view as a non-focusable sub-window of an activity, placed from the top-left corner, with
 * optional dragging, a click callback and animated snapping to the nearer side edge. show()
 * installs the touch listener and posts AddViewTask, which waits for the activity window's token
 * before addView, trying up to 10 times at 500 ms intervals; attached and pendingAdd keep the view
 * from being added twice. On touch, the window follows the finger, clamped to the screen; on
 * release it fires the click listener if the pointer did not move, then starts a Timer that runs
 * EdgeSnapTask every 16 ms. EdgeSnapTask runs on the timer thread and posts each layout update to
 * the handler.
 */
package app.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.norrovia.base.AppLogger;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindow {
    public static final String DEFAULT_TAG = "c";
    public static final int DEFAULT_X = 0;
    /**
     * Initial offset from the top for constructors that take no position.
     */
    public static final int DEFAULT_Y = 100;
    /**
     * Interval between snap steps.
     */
    public static final int PERIOD_MS = 16;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public Activity activity;
    public View view;
    /**
     * rawX and rawY hold the latest pointer position, startX and startY the window offset at touch
     * down, and downRawX and downRawY the pointer at touch down, also used for click detection.
     */
    public float rawX, rawY;
    public float startX,startY;
    public float downRawX,downRawY;
    public boolean draggable, autoSnap;
    /**
     * Read once in the constructor; clamping and snapping use these values.
     */
    public int screenWidth, screenHeight;
    public Handler handler;
    public Timer snapTimer;
    public EdgeSnapTask snapTask;
    public AddViewTask addViewTask;
    /**
     * attached turns true only after addView succeeds; pendingAdd is true while an AddViewTask is
     * queued or retrying.
     */
    public boolean attached;
    public boolean pendingAdd;
    /**
     * When false, show and hide return without doing anything; it starts out true.
     */
    public boolean enabled;
    public ClickListener clickListener;
    public String tag = DEFAULT_TAG;
    public FloatWindow(){}

    public FloatWindow(Activity activity, View view) {
        this(activity);
        this.view = view;
    }

    /**
     * Parameter order is width, height, then the x and y offsets.
     */
    public FloatWindow(Activity activity, View view, int width, int height, int x, int y) {
        this(activity, width, height, x, y);
        this.view = view;
    }

    public FloatWindow(Activity activity, int layoutId) {
        this(activity);
        this.view = LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public FloatWindow(Activity activity, int layoutId, int width, int height, int x, int y) {
        this(activity, width, height, x, y);
        this.view = LayoutInflater.from(activity).inflate(layoutId, null);
    }


    public FloatWindow(Activity activity) {
        this.activity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_ATTACHED_DIALOG needs the activity window's token, which AddViewTask
        // supplies; FLAG_NOT_FOCUSABLE leaves key input with the activity, and
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen.
        this.layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        // TOP|LEFT makes x and y offsets from the top-left corner, which the clamping and snapping
        // arithmetic assume.
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.layoutParams.x = DEFAULT_X;
        this.layoutParams.y = DEFAULT_Y;

        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        // Tied to the looper of the thread that runs the constructor, so posted tasks and snap
        // updates run there.
        handler = new Handler();
        addViewTask = new AddViewTask();
        this.enabled = true;
    }

    public FloatWindow(Activity activity, int width, int height, int x, int y) {
        this(activity);

        // These replace the defaults set by the chained constructor.
        this.layoutParams.width = width;
        this.layoutParams.height = height;
        this.layoutParams.x = x;
        this.layoutParams.y = y;
    }


    /**
     * Does nothing unless setDraggable(true) was called before show, which is the only caller.
     */
    public final void attachDragListener() {
        if (!draggable) return;

        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Moves are measured from this pointer position and window offset, so the
                        // window keeps its offset from the finger instead of jumping to it.
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        // A running snap stops while the finger holds the window.
                        if (snapTimer != null) snapTimer.cancel();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isDraggable()) {

                            rawX = event.getRawX();

                            rawY = event.getRawY();
                            // With the pointer down at (200,500) and the window at (0,100), a move
                            // to (260,480) gives mx=60 and my=-20, so the window goes to (60,80).
                            int mx = (int)(rawX - downRawX);
                            int my = (int)(rawY - downRawY);
                            layoutParams.x = (int)(startX + mx);
                            layoutParams.y = (int)(startY + my);

                            // keep the window inside the screen
                            if (layoutParams.x < 0) {
                                layoutParams.x = 0;
                            }
                            // Subtracting the view's width keeps its right edge on screen; the
                            // bottom check uses the height the same way.
                            if (layoutParams.x > screenWidth - FloatWindow.this.view.getWidth()) {
                                layoutParams.x = screenWidth - FloatWindow.this.view.getWidth();
                            }
                            if (layoutParams.y < 0) {
                                layoutParams.y = 0;
                            }
                            if (layoutParams.y > screenHeight - FloatWindow.this.view.getHeight()) {
                                layoutParams.y = screenHeight - FloatWindow.this.view.getHeight();
                            }


                            try {
                                // Throws when the view is not attached to the WindowManager; the
                                // error is logged and the move is dropped.
                                windowManager.updateViewLayout(FloatWindow.this.view, layoutParams);
                            } catch (Exception ex) {
                                AppLogger.debug(tag,ex.toString());
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A cancelled gesture is handled like a release, so it can also fire the
                        // click and start a snap.
                        performClickIfStill(event);

                        if (isAutoSnap()) {
                            // Cancelling the previous timer keeps only one snap running; a
                            // cancelled Timer cannot schedule again, so a new one is created.
                            if (snapTimer != null) snapTimer.cancel();
                            snapTimer = new Timer();
                            snapTask = new EdgeSnapTask();
                            snapTimer.schedule(snapTask, 0, PERIOD_MS);
                        }
                        break;
                }
                // Returning false passes each event on to the view's own onTouchEvent.
                return false;
            }
        });
    }


    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 控制浮窗是否可拖动
     */
    public boolean isDraggable() {
        return draggable;
    }

    /**
     * 控制浮窗是否放开手后自动贴边
     */
    public boolean isAutoSnap() {
        return autoSnap;
    }

    /**
     * 是否显示
     */
    public void setEnabled(boolean isEnable) {
        this.enabled = isEnable;
    }

    /**
     * 设置是否可以拖动
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setAutoSnap(boolean autoSnap) {
        this.autoSnap = autoSnap;
    }

    public String getTag() {
        return tag;
    }

    /**
     * 设置日志 TAG
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 点击监听器
     */
    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 显示窗口
     */
    public void show() {
        // Does nothing without a view or while disabled.
        if (this.view == null || !isEnabled()) return;
        // The first call posts the add; later calls only make the view visible again, and while an
        // add is still pending, further calls queue nothing.
        if (!attached && !pendingAdd) {
            attachDragListener();
            pendingAdd = true;
            handler.post(this.addViewTask);
        } else if (this.view.getVisibility() == View.GONE) {
            this.view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏窗口
     */
    public void hide() {
        if (this.view == null || !isEnabled()) return;
        // Only changes visibility; the window stays added to the WindowManager.
        if (this.view.getVisibility() == View.VISIBLE) {
            AppLogger.debug(tag,"hide");
            this.view.setVisibility(View.GONE);
        }
    }

    public void removeView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures such as the view not being attached are logged.
                    windowManager.removeViewImmediate(view);
                } catch (Exception ex) {
                    Log.d(tag, ex.toString());
                }
            }
        });
    }

    // moves the window step by step to the nearer horizontal screen edge
    public class EdgeSnapTask extends TimerTask {

        public int targetX;
        public int stepX;

        public EdgeSnapTask() {
            // A window past the middle snaps right and one at or left of it snaps left; with
            // screenWidth 1080, a view 100 wide and x=700, targetX is 980 and stepX is
            // (1080-700)/10=38, while x=300 gives targetX 0 and stepX -30.
            if (layoutParams.x > screenWidth / 2) {
                targetX = screenWidth - FloatWindow.this.view.getWidth();
                stepX = (screenWidth - layoutParams.x) / 10;
            } else {
                targetX = 0;
                stepX = -(layoutParams.x / 10);
            }
            // Within 10 px of the edge a tenth is 0: step by one pixel so the snap ends.
            if (stepX == 0) stepX = Integer.signum(targetX - layoutParams.x);
        }

        @Override
        public void run() {
            // The last step lands exactly on the target: at x=970 with targetX 980 and stepX 38, x
            // is set to 980.
            if (Math.abs(targetX - layoutParams.x) <= Math.abs(stepX))
                layoutParams.x = targetX;
            else
                layoutParams.x += stepX;

            // This task runs on the timer thread, so the layout update is posted to the handler's
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.updateViewLayout(view, layoutParams);
                    } catch (Exception ex) {
                        AppLogger.debug(tag,ex.toString());
                    }
                }
            });

            // Once the target is reached, the task and its timer both stop.
            if (layoutParams.x == targetX) {
                snapTask.cancel();
                snapTimer.cancel();
            }
        }
    }

    // adds the view once the activity window has a token, retrying up to 10 times
    public class AddViewTask implements Runnable {

        /**
         * Counts failed attempts and is reset to 0 after giving up.
         */
        public int retryCount;

        public AddViewTask() {
            this.retryCount = 0;
        }

        @Override
        public void run() {
            if (activity == null) {
                return;
            }
            // Stays null until the decor view is attached to a window.
            IBinder wToken = null;
            try{
                wToken =  activity.getWindow().getDecorView().getWindowToken();
            }catch (Exception ex){
                AppLogger.debug(tag,ex.toString());
            }
            if (wToken != null) {
                try {
                    if (windowManager != null && view != null && layoutParams != null) {
                        // The token makes the window a sub-window of the activity window, as its
                        // window type requires.
                        layoutParams.token = wToken;
                        windowManager.addView(view, layoutParams);
                        attached = true;
                        pendingAdd = false;
                        return;
                    }
                } catch (Exception e){
                    AppLogger.debug(tag,e.toString());
                }

            }

            // Allows 10 attempts in all: the first, then nine more posted 500 ms apart, about 4.5
            // s.
            if(++retryCount < 10 && layoutParams!=null) {
                handler.postDelayed(this, 500);
            } else {
                // Given up: a later show() starts the attempts again.
                retryCount = 0;
                pendingAdd = false;
            }

        }
    }


    /**
     * 点击监听器
     */
    public interface ClickListener {
        /**
         * Called only from performClickIfStill, when a touch ends where it began.
         */
        void onClick();
    }

    /**
     * A click needs the release point to equal the down point exactly, so any movement, even one
     * pixel, counts as a drag.
     */
    public final void performClickIfStill(MotionEvent event) {
        if(downRawX == event.getRawX() && downRawY == event.getRawY()){
            if(this.clickListener !=null){
                clickListener.onClick();
            }
        }
    }
}
