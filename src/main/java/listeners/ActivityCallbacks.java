/*
 * Declares hooks mirroring Activity lifecycle steps plus touch and activity-result events, so one
 * implementation can receive what an Activity forwards.
 */
package listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * 活动回调事件
 * 处理 Activity 生命周期事件
 */
public interface ActivityCallbacks {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onTouch(MotionEvent event);

    void onResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

}
