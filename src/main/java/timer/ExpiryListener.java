/*
 * Callback that TimeoutManager runs on the main thread when a task expires.
 */
package timer;

import timeout.TimeoutResult;

public interface ExpiryListener {
    void onExpired(TimeoutResult result);
}
