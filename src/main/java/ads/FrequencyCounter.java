/*
 * Keeps per-event counters that reset each day, week, month or year, chosen by the first letter of
 * the event key (d, w, m, y). Two SharedPreferences tables hold the data: CountTable stores the
 * running count and CountDataTable the yyyyMMdd day on which the current period started. Reading
 * through getCount or checkAndGetCount first resets an expired period, and addCount reads that way
 * before adding, so a stale count is never added to. All values are stored as decimal strings.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import cn.norrovia.base.NorroVia;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FrequencyCounter {

    public static FrequencyCounter instance;

    public static String countTableName = "CountTable";
    public static String countDataTableName = "CountDataTable";

    public FrequencyCounter()
    {

    }

    public FrequencyCounter(int ignored)
    {

    }

    public static FrequencyCounter getInstance()
    {
        if(instance == null) {instance = new FrequencyCounter(0);}
        return instance;
    }

    public long getCount(String eventKEY)
    {
        return checkAndGetCount(eventKEY);
    }

    /**
     * Uses the default time zone and the current month, so the limit is 28 to 31 days depending on
     * when it is read.
     */
    public final long getDaysInMonth()
    {
        Date d = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//返回当月总天数
    }

    public final long getDaysInYear()
    {
        Date d = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    /**
     * The yyyyMMdd number as a count of days, so that two of them subtract to the days between.
     */
    public final long toDayNumber(long date)
    {
        // UTC avoids daylight-saving shifts, so each day is exactly DAY_IN_MILLIS long and the
        // division gives whole days.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        // The yyyyMMdd number is split by division: /10000 gives the year, /100%100 the month
        // (made zero-based for Calendar) and %100 the day.
        calendar.set((int) (date / 10000), (int) (date / 100 % 100) - 1, (int) (date % 100));
        return calendar.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
    }

    public final long checkAndGetCount(String eventKEY){
        //kv表：   dma_xxx,0
        //其中日、周、月、年的计次是依赖于具体时间的，需要在dataKV表中记录配置项时间

        //dma_xxx                  第一位表示事件的统计时段:  d-日   w-周   m-月   y-年   第二位开始为事件名称
        //dataKV   dma_xxx         YYYYMMDD

        long eventCount = readLong(countTableName, eventKEY);
        // Today as a yyyyMMdd number in the default time zone, the same form as the stored period
        // start.
        long currentDate = Long.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
        long lastDate = readLong(countDataTableName, eventKEY);
        long passedDays = toDayNumber(currentDate) - toDayNumber(lastDate);

        // The key must be non-empty, because substring(0,1) throws on an empty key.
        String type = eventKEY.substring(0,1);
        int result;
        switch (type) {
            case "d":
                result = 0;
                break;
            case "w":
                result = 2;
                break;
            case "m":
                result = 1;
                break;
            case "y":
                result = 3;
                break;
            default:
                // Any other first letter never resets, so the stored count is returned unchanged.
                result = -1;
                break;
        }
        switch (result) {
            case 0: // d
                // A key never seen before has lastDate 0, so it is reset on first read. For the
                // other periods, the days since date 0 exceed every limit, giving the same result.
                if(lastDate != currentDate){
                    //重置并更新：dataKV、kv
                    writeLong(countTableName, eventKEY, 0L);
                    writeLong(countDataTableName, eventKEY, currentDate);

                    return 0;
                }
                break;
            case 1:  // m
                // Resets only once more days have passed than the current month has: in a 30-day
                // month, 30 days since the start keep the count and 31 reset it.
                if(passedDays > getDaysInMonth()){
                    //重置并更新：dataKV、kv
                    writeLong(countTableName, eventKEY, 0L);
                    writeLong(countDataTableName, eventKEY, currentDate);
                    return 0;
                }
                break;
            case 2:  // w
                // Strictly more than 7: a count started 7 days ago still counts, and one started 8
                // days ago is reset.
                if(passedDays > 7L){
                    //重置并更新：dataKV、kv
                    writeLong(countTableName, eventKEY, 0L);
                    writeLong(countDataTableName, eventKEY, currentDate);

                    return 0;
                }
                break;
            case 3:  // y
                // Same rule with the length of the current year, 365 or 366 days.
                if(passedDays > getDaysInYear()){
                    //重置并更新：dataKV、kv
                    writeLong(countTableName, eventKEY, 0L);
                    writeLong(countDataTableName, eventKEY, currentDate);

                    return 0;
                }
                break;
        }

        return eventCount;
    }

    /**
     * 读取指定key的long类型数据
     * @param table    数据表名
     * @param key      数据key
     * @return         返回数据的long值，不存在返回0
     */
    public final long readLong(String table, String key)
    {
        String result = readString(table, key);
        // Long.valueOf throws NumberFormatException if a stored value is not a decimal number;
        // values written by writeLong parse back.
        return Long.valueOf(result);
    }

    /**
     * 读取指定key的String类型数据
     * @param table    数据表名
     * @param key      数据key
     * @return         返回String值，表名或key为空、或key不存在时返回"0"
     */
    public final String readString(String table, String key)
    {
        String defaultValue = "0";
        if(table == null || key == null) return defaultValue;
        SharedPreferences sp = NorroVia.getApplication().getSharedPreferences(table, Context.MODE_PRIVATE);
        // A missing key returns "0", so a new event reads as a count and a start date of 0.
        if(!sp.contains(key)) return defaultValue;
        return sp.getString(key, null);
    }



    /**
     * 写入指定table，指定key的对应数据
     * @param table    数据表名
     * @param key      数据key
     * @param value    数据long值
     */
    public final void writeLong(String table, String key,long value)
    {
        writeString(table, key, String.valueOf(value));
    }


    /**
     * 写入指定table，指定key的对应数据
     * @param table    数据表名
     * @param key      数据key
     * @param value    数据String值
     */
    public final void writeString(String table, String key,String value)
    {
        if(table == null || key == null) return;
        SharedPreferences sp = NorroVia.getApplication().getSharedPreferences(table, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    // 记录事件
    public void addCount(String eventKey, long count)
    {
        // Reading first lets an expired period reset to 0 and record today as its start, so the
        // added amount begins the new period: a week key at 5 whose start is 10 days back becomes
        // 0 + count.
        long originalCount = getCount(eventKey); // 更新freq
        long resCount = originalCount+count;

        //dma_xxx     统计次数，只存储当前累计次数就行
        writeLong(countTableName, eventKey, resCount);
    }
}
