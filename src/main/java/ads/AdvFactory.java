/*
 * Builds a request adapter for an ad id and scheme, reporting results to the listener.
 */
package ads;

import android.app.Activity;

public interface AdvFactory
{
    AdvRequestCallback createAdapter(Activity activity, String tid, String scheme, AdvEventListener callback);
}
