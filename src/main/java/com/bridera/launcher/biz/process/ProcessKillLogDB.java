/*
 * Keeps a table of process-clean results, storing the killed package names as JSON text. Every
 * insert is followed by pruning rows older than seven days. Every read except geLogSize is limited
 * to the same window, and the lists come back newest first. update and delete find rows by
 * KILLED_TIME, so the kill time serves as the row key. Callers share one instance through the
 * synchronized getInstance.
 */
package com.bridera.launcher.biz.process;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bridera.launcher.provider.AbsCommonTable;
import com.bridera.launcher.provider.annotations.Column;
import com.bridera.launcher.provider.annotations.TableName;
import com.bridera.support.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录进程清理的log数据
 */
public class ProcessKillLogDB extends AbsCommonTable {

    // 数据保存周期
    private static final long DAY7 = 7 * 24 * 60 * 60 * 1000;
    @TableName
    private static final String TABLE_NAME = "process_kill_logs";
    private static final String TAG = "ProcessKillLogDB";

    /**
     * The stored column names are the short string values, not the constant names, so changing a
     * value points every query at a different column.
     */
    @Column(type = "INTEGER", index = "PRIMARY KEY")
    private static final String ID = "a";
    @Column(type = "INTEGER")
    private static final String KILL_ENTRY = "b";
    @Column(type = "INTEGER")
    private static final String MEMORY_SAVED = "c";
    @Column(type = "TEXT")
    private static final String PROCESSES_KILLED = "d";
    @Column(type = "INTEGER")
    private static final String KILLED_PROCESS_COUNT = "f";
    @Column(type = "INTEGER")
    private static final String KILLED_TIME = "e";

    private static ProcessKillLogDB mInstance = null;

    private ProcessKillLogDB(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Only the first call's context reaches the constructor; later arguments are ignored.
     */
    public static synchronized ProcessKillLogDB getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ProcessKillLogDB(context);
        }
        return mInstance;
    }

    /**
     * Deletes rows whose kill time is before now minus DAY7, which is 604,800,000 ms and fits
     * within int arithmetic. With now at 1,000,000,000,000 the clause is e<999395200000.
     */
    private void deleteExceedingLogs() {
        Logger.verbose(TAG, "deleteExceedingLogs");
        long time = System.currentTimeMillis();
        time -= DAY7;
        String whereClause = KILLED_TIME + "<" + time;
        int deleted = delete(whereClause, null);
        if (deleted <= 0) {
            Logger.error(TAG, "Failed delete log record at time:" + whereClause);
        }
    }

    /**
     * A null entity gives null values. The package list is wrapped in an object whose single key
     * is the column name, for example {"d":["com.a","com.b"]}. If the put throws, the object stays
     * empty and {} is stored. A null list leaves the column out of the values.
     */
    private ContentValues getContentValues(KillLogEntity logEntity) {
        if (logEntity == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(KILL_ENTRY, logEntity.killEntry);
        values.put(MEMORY_SAVED, logEntity.memorySaved);
        values.put(KILLED_PROCESS_COUNT, logEntity.killedProcessCount);
        if (logEntity.processesKilled != null) {
            JSONObject objectProcessName = new JSONObject();
            try {
                objectProcessName.put(PROCESSES_KILLED, new JSONArray(logEntity.processesKilled));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            values.put(PROCESSES_KILLED, objectProcessName.toString());
        }
        values.put(KILLED_TIME, logEntity.killedTime);
        return values;
    }

    public boolean insert(KillLogEntity entity) {
        Logger.verbose(TAG, "insert");
        ContentValues values = getContentValues(entity);
        // Pruning runs after the insert whether or not it succeeded, so the return value reflects
        // only the insert.
        boolean isSaved = insert(values) != null;
        deleteExceedingLogs();
        return isSaved;
    }

    public boolean update(KillLogEntity entity) {
        // Matching on KILLED_TIME updates every row that has the same millisecond time.
        String whereClause = KILLED_TIME + "=" + entity.killedTime;
        ContentValues values = getContentValues(entity);
        return update(values, whereClause, null) > 0;
    }

    public boolean delete(KillLogEntity entity) {
        // As in update, all rows sharing the kill time are removed.
        String selection = KILLED_TIME + "=" + entity.killedTime;
        return delete(selection, null) > 0;
    }

    public int geLogSize(int entry) {
        // Counts the rows for one entry value without the seven-day filter, so old rows not yet
        // pruned are counted too. A null cursor or no result row gives 0.
        String[] columns = new String[]{"COUNT(0)"};
        String selection = KILL_ENTRY + "=" + entry;
        Cursor cursor = null;
        int size = 0;
        try {
            cursor = query(columns, selection, null, null);
            if (cursor == null) {
                return size;
            }
            if (cursor.moveToNext()) {
                size = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    public ArrayList<KillLogEntity> getAllLogsEntities() {
        Logger.verbose(TAG, "getAllLogsEntities");
        ArrayList<KillLogEntity> retList = new ArrayList<KillLogEntity>();
        // The reads below use fixed positions tied to this array's order: 0 entry, 1 memory, 2
        // names JSON, 3 count, 4 time. Reordering the array breaks them.
        String[] columns = new String[]{KILL_ENTRY, MEMORY_SAVED, PROCESSES_KILLED, KILLED_PROCESS_COUNT, KILLED_TIME};
        Cursor cursor = null;
        try {
            String selection = KILLED_TIME + ">" + (System.currentTimeMillis() - DAY7);
            cursor = query(columns, selection, null, KILLED_TIME + " DESC");
            if (cursor == null) {
                return retList;
            }
            while (cursor.moveToNext()) {
                ArrayList<String> appNames = new ArrayList<String>();
                String jsonString = cursor.getString(2);
                // A null names column, as written by getContentValues for a null list, gives an
                // empty list rather than null. Otherwise the names come from the array under key
                // d.
                if (jsonString != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray namesArray = json.optJSONArray(PROCESSES_KILLED);
                    if (namesArray != null) {
                        for (int i = 0; i < namesArray.length(); i++) {
                            try {
                                appNames.add(namesArray.get(i).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                KillLogEntity entity = new KillLogEntity(cursor.getInt(0), cursor.getLong(1), appNames, cursor.getInt(3), cursor.getLong(4));
                retList.add(entity);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    public long getMaxMemSize() {
        long memSize = 0;
        // Gives the largest memory saved by one row within the last seven days, or 0 when the
        // cursor is null.
        String[] columns = new String[]{"MAX(" + MEMORY_SAVED + ")"};
        Cursor cursor = null;
        try {
            String selection = KILLED_TIME + ">" + (System.currentTimeMillis() - DAY7);
            cursor = query(columns, selection, null, null);
            if (cursor == null) {
                return memSize;
            }
            if (cursor.moveToNext()) {
                memSize = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return memSize;
    }

    /**
     * Reads the newest row in the seven-day window by appending LIMIT 1 to the order clause.
     * Unlike getAllLogsEntities it finds columns by name, so the order of the column array does
     * not matter. Returns null when no row qualifies.
     */
    public KillLogEntity getLastLogEntity() {
        Logger.verbose(TAG, "getAllLogsEntities");
        String[] columns = new String[]{PROCESSES_KILLED, KILL_ENTRY, MEMORY_SAVED, KILLED_PROCESS_COUNT, KILLED_TIME};
        Cursor cursor = null;
        KillLogEntity entity = null;
        try {
            String selection = KILLED_TIME + ">" + (System.currentTimeMillis() - DAY7);
            cursor = query(columns, selection, null, KILLED_TIME + " DESC LIMIT 1");
            if (cursor == null) {
                return entity;
            }
            if (cursor.moveToNext()) {
                ArrayList<String> appNames = new ArrayList<String>();
                String jsonString = cursor.getString(cursor.getColumnIndex(PROCESSES_KILLED));
                JSONObject json = null;
                try {
                    // A null or unparsable names column leaves the list empty.
                    json = jsonString == null ? null : new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray namesArray = json == null ? null : json.optJSONArray(PROCESSES_KILLED);
                if (namesArray != null) {
                    for (int i = 0; i < namesArray.length(); i++) {
                        try {
                            appNames.add(namesArray.get(i).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                entity = new KillLogEntity(cursor.getInt(cursor.getColumnIndex(KILL_ENTRY)), cursor.getLong(cursor.getColumnIndex(MEMORY_SAVED)), appNames,
                        cursor.getInt(cursor.getColumnIndex(KILLED_PROCESS_COUNT)), cursor.getLong(cursor.getColumnIndex(KILLED_TIME)));
                return entity;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * 获取最新的若干条记录，不含被清理的进程名
     * @param type  未使用
     * @param limit 最多返回的条数
     * @return 查询失败时为 null
     */
    public ArrayList<KillLogEntity> getLastLogEntity(int type, int limit) {
        Logger.verbose(TAG, "getAllLogsEntities");
        ArrayList<KillLogEntity> retList = new ArrayList<>();
        String[] columns = new String[]{PROCESSES_KILLED, KILL_ENTRY, MEMORY_SAVED, KILLED_PROCESS_COUNT, KILLED_TIME};
        Cursor cursor = null;
        try {
            String selection = KILLED_TIME + ">" + (System.currentTimeMillis() - DAY7);
            // limit is appended to the order clause as text; for limit 3 the clause reads e DESC
            // LIMIT 3.
            cursor = query(columns, selection, null, KILLED_TIME + " DESC LIMIT " + limit);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                // Each entity gets its own non-null list.
                ArrayList<String> appNames = new ArrayList<String>();
                KillLogEntity entity = new KillLogEntity(cursor.getInt(cursor.getColumnIndex(KILL_ENTRY)), cursor.getLong(cursor.getColumnIndex(MEMORY_SAVED)), appNames,
                        cursor.getInt(cursor.getColumnIndex(KILLED_PROCESS_COUNT)), cursor.getLong(cursor.getColumnIndex(KILLED_TIME)));
                retList.add(entity);
            }
        }catch (Exception e){
            Logger.debug(TAG,e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }
}
