/*
 * Adapter handle that receives the request result as JSON and can be released.
 */
package ads;

import com.eclipsesource.json.JsonObject;

public interface AdvRequestCallback
{
    void onDataReady(JsonObject result);

    void release();
}
