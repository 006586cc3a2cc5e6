/*
 * Receives loaded JSON and later value changes for one slot id, and can be switched active.
 */
package ads;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public interface AdvDataListener
{
    void onJsonLoaded(JsonObject value);
    void onValueChanged(JsonValue data);
    String getSlotId();
    void setActive(boolean active);
}
