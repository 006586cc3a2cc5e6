/*
 * Holds one loaded ad view with its context, container, load time and extra key/value info, and
 * decides through isAvailable whether it may still be shown: only when it is marked ready, not yet
 * used, and younger than a configured life time.
 */
package ads;

import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.utils.ULTool;

public class AdvContainer
{
    public AdvContext context;
    public View adView;
    public ViewGroup container;
    /**
     * Milliseconds timestamp that isAvailable compares against System.currentTimeMillis().
     */
    public long loadTime;
    public AdvExtraInfo info;
    public boolean ready;
    public boolean used;
    public boolean visible;

    public boolean isAvailable()
    {
        if(!ready) return false;
        if(used) return false;
        // The configured life time, with 30000 ms passed as fallback, is clamped to 10000..60000
        // ms: a config of 5000 gives 10000, and 90000 gives 60000.
        long liveT = Math.max(1000 * 10, Math.min(1000 * 60, ULTool.getInt(ULTool.getConfigJson(), "i_sdk_adv_native_life_time", 1000 * 30)));
        return (System.currentTimeMillis() - loadTime) <= liveT;
    }

    public static class AdvExtraInfo
    {
        public String tidKey;
        public String tidValue;
        public String advKey;
        public String advValue;

        public String getTidValue()
        {
            return tidValue;
        }

        public String getAdvValue()
        {
            return advValue;
        }

        public String getTidKey()
        {
            return tidKey;
        }

        public String getAdvKey()
        {
            return advKey;
        }

        public void setTidValue(String tidValue)
        {
            this.tidValue = tidValue;
        }

        public void setAdvValue(String advValue)
        {
            this.advValue = advValue;
        }

        public void setTidKey(String tidKey)
        {
            this.tidKey = tidKey;
        }

        public void setAdvKey(String advKey)
        {
            this.advKey = advKey;
        }
    }
}
