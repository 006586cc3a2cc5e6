/*
 * Keeps a local SQLite queue of serialized statistics records. Callers append records, read the
 * oldest batch, then delete up to the last id they handled. One shared instance holds a writable
 * and a readable handle from the same helper, opened in the constructor under the database name
 * from StatisticsManager. close drops the shared instance, so the next getInstance opens the
 * database again.
 */
package cn.norrovia.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.norrovia.statistics.entry.ULStatisticsBean;

import java.util.ArrayList;

public class StatisticsStore {
    private static StatisticsStore instance;

    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;

    private StatisticsDbHelper dbHelper;

    /**
     * Reused by every queryBatch call, so a list returned earlier is cleared and refilled by the
     * next call.
     */
    private ArrayList<ULStatisticsBean> cachedRecords;

    public static final int MAX_BATCH_SIZE = 100; // 单次查询的最大数量

    private StatisticsStore(Context context) {
        StatisticsDbHelper.configure(context, StatisticsManager.getDatabaseName());
        dbHelper = new StatisticsDbHelper(context);
        writableDb = dbHelper.getWritableDatabase();
        readableDb = dbHelper.getReadableDatabase();

        cachedRecords = new ArrayList<>();
    }

    /**
     * The first Context passed is the one used; later calls return the same instance until close.
     */
    public static synchronized StatisticsStore getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsStore(context);
        }
        return instance;
    }

    public void reportSuccess(String httpInfo) {

    }

    public void reportFailure(String httpInfo) {

    }

    // =============================================
    // 数据库查询
    // =============================================

    /**
     * 插入数据并返回当前队列总数量
     */
    public long insertAndCount(String serialized) {
        // Returns 0 when the database is closed. Otherwise it inserts, then counts the whole
        // table, so the result includes this row and every row not yet deleted.
        if (!writableDb.isOpen()) return 0;
        ContentValues values = new ContentValues();
        values.put("up_data", serialized);
        writableDb.insert(StatisticsDbHelper.TABLE_NAME, null, values);
        String countSql = "select count(*) from " + StatisticsDbHelper.TABLE_NAME;
        Cursor cursorCount = readableDb.rawQuery(countSql, null);
        cursorCount.moveToFirst();
        long count = cursorCount.getLong(0);
        cursorCount.close();
        return count;
    }

    /**
     * 查询队列最前 100 条数据
     */
    public ArrayList<ULStatisticsBean> queryBatch() {
        cachedRecords.clear();
        if (!readableDb.isOpen()) return cachedRecords;
        // Returns the oldest rows first by id, at most 100 of them; the reads below take column 0
        // as the id and column 1 as the data.
        String sql = "select * from " + StatisticsDbHelper.TABLE_NAME + " order by up_data_id asc limit " + MAX_BATCH_SIZE;
        Cursor cursor = readableDb.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String upData = cursor.getString(1);
            cachedRecords.add(new ULStatisticsBean(id, upData));
        }
        cursor.close();
        return cachedRecords;
    }

    /**
     * 删除所有 id <= maxId 的记录
     */
    public void deleteUpTo(int maxId) {
        if (!writableDb.isOpen()) return;
        // Pass the highest id of a batch that was sent; for example, after sending ids 5 to 42,
        // deleteUpTo(42) removes those rows and any with lower ids.
        writableDb.delete(StatisticsDbHelper.TABLE_NAME, "up_data_id <= ?", new String[]{String.valueOf(maxId)});
    }

    public void close() {
        // Clearing instance lets a later getInstance build a new store that reopens the database.
        instance = null;
        cachedRecords = null;
        dbHelper = null;
        readableDb.close();
        writableDb.close();
    }
}
