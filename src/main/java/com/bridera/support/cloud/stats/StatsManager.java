/*
 * Records usage statistics in Android SharedPreferences and turns them into SUI records for
 * upload. Actions accumulate: each report adds a hit to a per-id list of timestamped records in a
 * normal (type 1) or instance (type 2) store. Switches keep only the latest record per id, and a
 * change against the stored type 1 value raises HAS_SWITCH_DATA_CHANGED in CloudCoreDao.
 * Multi-value data is read from its own store as '|'-separated ints. serialize writes records as
 * text and parseEntries reads them back. The collect methods walk StatEntry.ids and convert
 * through toSUIList, and the clear methods empty a whole store.
 */
package com.bridera.support.cloud.stats;

import ToprangeProtocal.SUI;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bridera.support.app.AppContext;
import com.bridera.support.cloud.CloudBizProcessor;
import com.bridera.support.cloud.CloudCoreDao;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsManager {
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads.
     */
    private static volatile StatsManager instance;
    private Context context;

    private StatsManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a null list. Each record with count above 0 becomes one SUI carrying the
     * id, the count as desc text, the params if any, the time in seconds, and the value as a
     * one-element ivalues list when non-zero. For example, time 5000, count 3 and value 7 give
     * desc "3", time 5 and ivalues [7].
     */
    public java.util.ArrayList<SUI> toSUIList(java.util.ArrayList<StatEntry> entrys) {
        if (null == entrys)
            return null;
        java.util.ArrayList<SUI> aSui = new java.util.ArrayList<SUI>();
        for (StatEntry entry : entrys) {
            if (entry.count <= 0)
                continue;
            SUI sui = new SUI();
            sui.setId(entry.id);
            sui.setDesc(entry.count + "");
            if (null != entry.params) {
                sui.setParamvalues(entry.params);
            }
            // 单位毫秒 转为秒
            sui.setTime((int) (entry.time / 1000));
            if (entry.value != 0) {
                sui.ivalues = new java.util.ArrayList<Integer>();
                sui.ivalues.add(entry.value);
            }
            aSui.add(sui);
        }
        return aSui;
    }

    public static StatsManager getInstance() {
        if (instance == null) {
            synchronized (StatsManager.class) {
                if (instance == null) {
                    instance = new StatsManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    // type: 1 普通, 2 instance
    private SharedPreferences getActionPrefs(int type) {
        String storeName = "actionStats";
        // Any type other than 2 falls back to the type 1 store "actionStats".
        switch (type) {
            case 1:
                storeName = "actionStats";
                break;
            case 2:
                storeName = "instanceActionStats";
                break;
            default:
                storeName = "actionStats";
                break;
        }
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getActionEditor(int type) {
        return getActionPrefs(type).edit();
    }

    // *****switch 记录值修改为 只保留一个，而不是保留所有修改进去 （不同于Action）****//
    private SharedPreferences getSwitchPrefs(int type) {
        String storeName = "switchStats";
        // Same mapping as getActionPrefs: 2 selects the instance store, and anything else selects
        // the normal one.
        switch (type) {
            case 1:
                storeName = "switchStats";
                break;
            case 2:
                storeName = "instanceSwitchStats";
                break;
            default:
                storeName = "switchStats";
                break;
        }
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSwitchEditor(int type) {
        return getSwitchPrefs(type).edit();
    }

    // **** 多值统计，值以 | 分隔 ****//
    private SharedPreferences getMulDataPrefs() {
        String storeName = "mulDataStats";
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getMulDataEditor() {
        return getMulDataPrefs().edit();
    }

    // **** action 统计的代码编写****//
    public static void reportAction(int id) {
        // Stores one hit in the type 1 action store, keyed by the id's decimal string.
        StatsManager.getInstance().recordAction(id, id + "", null, 1);
        // 在BEACON里面也加入一份同样的统计数据
        com.tencent.beacon.f.a.a(StatEntry.idToName(id), true, -1, -1, null, false);
    }

    // 通用埋点多增加一个参数
    public static void reportActionWithExtra(int id, String extra) {
        // Same as reportAction, but keeps extra as the record's params, replacing any params
        // already on a record with the same time.
        StatsManager.getInstance().recordAction(id, id + "", extra, 1);
        // 在BEACON里面也加入一份同样的统计数据
        Map<String, String> params = new HashMap<String, String>();
        params.put("extra", extra);
        com.tencent.beacon.f.a.a(StatEntry.idToName(id), true, -1, -1, params, false);
    }

    public static void reportActionIfNotNew(int id) {
        // isFirstStart is true on the same calendar day as FIRST_START_TIME, so nothing is
        // recorded on that day.
        if (!ReportConditions.isFirstStart()) {
            reportAction(id);
        }
    }

    public static void reportActionInstance(int id) {
        // 一次性的数据存储在instance项目内
        StatsManager.getInstance().recordAction(id, id + "", null, 2);
        // Called after the type 2 record has been committed.
        CloudBizProcessor.getInstance().handleEvent(105, new Object[]{});
        // 在BEACON里面也加入一份同样的统计数据
        com.tencent.beacon.f.a.a(StatEntry.idToName(id), true, -1, -1, null, true);
    }

    /**
     * Reads the whole record list for this key, adds one to the record whose time equals the
     * current millisecond or else appends a new record with count 1, and writes the list back with
     * commit. Because a match needs the identical millisecond, nearly every call appends; for
     * example "5000&2;" at time 9000 becomes "5000&2;9000&1;".
     */
    private void recordAction(int code, String name, String params, int type) {
        long now = System.currentTimeMillis();
        boolean hasNew = false;
        String existingData = getActionPrefs(type).getString(name, null);
        java.util.ArrayList<StatEntry> currentStatList = this.parseEntries(existingData, code);
        for (int i = 0; i < currentStatList.size(); i++) {
            // 时间相关
            if (now != currentStatList.get(i).time) {
                continue;
            }
            int newCount = currentStatList.get(i).count + 1;
            currentStatList.get(i).count = newCount;
            if (params != null) {
                currentStatList.get(i).params = mergeParam(currentStatList.get(i).params, params);
            }
            hasNew = true;
            break;
        }
        if (!hasNew) {
            StatEntry item = new StatEntry();
            item.id = code;
            item.time = now;
            item.count = 1;

            if (params != null) {
                item.params = mergeParam(item.params, params);
            }
            currentStatList.add(item);
        }

        String data = serialize(currentStatList);
        getActionEditor(type).putString(name, data).commit();
    }

    // 批量获取所有的统计值
    public java.util.ArrayList<SUI> collectActions(int type) {
        java.util.ArrayList<StatEntry> statList = new java.util.ArrayList<StatEntry>();

        // Only ids listed in StatEntry.ids are read; a record kept under any other key stays in
        // the store until clearActions empties it.
        for (int id : StatEntry.ids) {
            loadActionsInto(statList, id + "", id, type);
        }

        return this.toSUIList(statList);
    }

    private void loadActionsInto(java.util.ArrayList<StatEntry> statList, String name, int code, int type) {
        String data = getActionPrefs(type).getString(name, null);
        statList.addAll(parseEntries(data, code));
    }

    public void clearActions(int type) {
        // Empties the entire store for that type, not just the listed ids; DataReporter calls this
        // after reportSoftUsage returns 0.
        getActionEditor(type).clear().commit();
        Logger.debug("", " ActionStatsManager cleanAllActionStantsData ");
    }

    public void clearSwitches(int type) {
        getSwitchEditor(type).clear().commit();
    }

    // 每条记录的格式: time&count[,params][&value];
    private java.util.ArrayList<StatEntry> parseEntries(String data, int code) {
        // Records are separated by ';'; text after the last ';' is ignored and a record without
        // '&' is skipped. For "5000&3,a%2Cb&7;" the result is time 5000, count 3, params "a,b" and
        // value 7. A time of 0, or one that fails to parse, becomes the current time. A count that
        // fails to parse becomes 0, so toSUIList later drops the record. Null data gives an empty
        // list.
        java.util.ArrayList<StatEntry> currentStatList = new java.util.ArrayList<StatEntry>();
        if (data != null) {
            int idx;
            while (true) {
                idx = data.indexOf(";");
                if (idx == -1) {
                    break;
                }
                StatEntry item = new StatEntry();
                String entryGroup = data.substring(0, idx);
                if (entryGroup.indexOf("&") != -1) {
                    item.id = code;

                    try {
                        item.time = Long.parseLong(entryGroup.substring(0, entryGroup.indexOf("&")));
                    } catch (Exception e) {
                        item.time = 0;
                    }

                    if (item.time == 0) {
                        item.time = System.currentTimeMillis();
                    }
                    entryGroup = entryGroup.substring(entryGroup.indexOf("&") + 1);
                    if (entryGroup.indexOf("&") != -1) {
                        try {
                            String countParam = entryGroup.substring(0, entryGroup.indexOf("&"));
                            // count,params&value
                            if (countParam.indexOf(",") != -1) {
                                // 带有参数的统计数值
                                String[] countAndParams = countParam.split(",");
                                // split(",") is enough because serialize encodes the params, so
                                // the stored params hold no raw comma.
                                item.count = Integer.parseInt(countAndParams[0]);
                                item.params = Uri.decode(countAndParams[1]);
                            } else {
                                item.count = Integer.parseInt(countParam);
                            }
                            // If the count or the value fails to parse, this branch sets both to
                            // 0.
                            item.value = Integer.parseInt(entryGroup.substring(entryGroup.indexOf("&") + 1));
                        } catch (Exception e) {
                            item.count = 0;
                            item.value = 0;
                        }
                    } else {
                        try {
                            if (entryGroup.indexOf(",") != -1) {
                                // 带有参数的统计数值
                                String[] countAndParams = entryGroup.split(",");
                                item.count = Integer.parseInt(countAndParams[0]);
                                item.params = Uri.decode(countAndParams[1]);
                            } else {
                                item.count = Integer.parseInt(entryGroup);
                            }
                        } catch (Exception e) {
                            item.count = 0;
                        }
                    }
                    currentStatList.add(item);

                }
                if (idx == data.length()) {
                    break;
                }
                data = data.substring(idx + 1);
            }

        }
        return currentStatList;
    }

    private String mergeParam(String oldParam, String newParam) {
        // Keeps only the newest params; the old value is discarded.
        return newParam;
    }

    private String serialize(ArrayList<StatEntry> currentStatList) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < currentStatList.size(); i++) {
            // Writes time&count, then ,params and &value when present, and ends each record with
            // ';', the layout parseEntries reads back.
            buffer.append(currentStatList.get(i).time).append("&").append(currentStatList.get(i).count);
            if (currentStatList.get(i).params != null) {
                // Encoded, so a ',', '&' or ';' in the params does not split the record.
                buffer.append(",").append(Uri.encode(currentStatList.get(i).params));
            }
            if (currentStatList.get(i).value != 0) {
                buffer.append("&").append(currentStatList.get(i).value);
            }
            buffer.append(";");

        }
        return buffer.toString();
    }

    // **** switch 统计代码编写
    public static void reportSwitch(int id) {
        // Switches go to the type 1 store, keyed by the id's decimal string.
        StatsManager.getInstance().recordSwitch(id, id + "", null, 1);
    }

    // 通用switch增加一个参数
    public static void reportSwitchWithExtra(int id, String extra) {
        StatsManager.getInstance().recordSwitch(id, id + "", extra, 1);
    }

    public static void reportSwitchIfNotNew(int id) {
        if (!ReportConditions.isFirstStart()) {
            reportSwitch(id);
        }
    }

    public static void reportSwitchWithExtraIfNotNew(int id, String param) {
        if (!ReportConditions.isFirstStart()) {
            reportSwitchWithExtra(id, param);
        }
    }

    public static void reportWithInterval(int id, String param, int intervalDays) {
        // Records the action only when shouldReportByInterval lets it through, which also saves
        // the new time.
        if (shouldReportByInterval(id, intervalDays, true)) {
            reportActionWithExtra(id, param);
        }
    }

    public static boolean shouldReportByInterval(int id, int intervalDays, boolean save) {
        // Returns true when more than intervalDays days have passed since the last time this id
        // passed, and saves now as that time in the same step, so a second call right after
        // returns false. 24L keeps the product in long arithmetic: 7 days give 604800000 ms, and
        // 30 days give 2592000000 ms without overflowing int. With no saved time, the default 0
        // lets the first call pass.
        boolean shouldReport = false;
        SPReportDao reportDao = PrefsRegistry.getInstance(SPReportDao.class);
        long lastReport = reportDao.getLong("REPORT_DAYS_INTERVAL" + id, 0);
        long now = System.currentTimeMillis();
        if (now - lastReport > intervalDays * 24L * 60 * 60 * 1000) {
            reportDao.putLong("REPORT_DAYS_INTERVAL" + id, now);
            shouldReport = true;
        }
        return shouldReport;
    }

    /**
     * 标志此次上报的数据项有变化 </p>用于判断switch数据 进行上报与否的参考
     */
    public static void markSwitchChanged(int switchCode) {
        // The flag is raised only when a type 1 value is stored, and that value is then removed,
        // so the next recordSwitch for this id also counts as changed.
        getInstance().updateSwitchChanged(switchCode, null, true);
        getInstance().removeSwitch(1, switchCode + "");
    }

    private void recordSwitch(int code, String name, String params, int type) {
        // Must run before removeSwitch, because it compares against the stored type 1 value that
        // removeSwitch deletes; it reads type 1 even when type is 2.
        this.updateSwitchChanged(code, params, false);
        this.removeSwitch(type, name);
        // The list holds just this record, so the stored text replaces the old text and each id
        // keeps one switch record.
        java.util.ArrayList<StatEntry> currentStatList = new java.util.ArrayList<StatEntry>();

        StatEntry item = new StatEntry();
        item.id = code;
        item.time = System.currentTimeMillis();
        item.count = 1;
        if (params != null) {
            item.params = params;
        }
        currentStatList.add(item);
        String data = serialize(currentStatList);
        getSwitchEditor(type).putString(name, data).commit();
    }

    /**
     * With compare, the result is "changed" exactly when a stored value exists. Otherwise it
     * counts as changed unless the stored params are null or equal to param. With no stored value
     * it stays true. A change sets the flag that shouldReportSwitch reads.
     */
    private void updateSwitchChanged(int code, String param, boolean compare) {
        SharedPreferences prefs = getSwitchPrefs(1);
        String name = code + "";
        String data = prefs.getString(name, null);
        ArrayList<StatEntry> oldList = parseEntries(data, code);
        boolean changed = true;
        if (compare) {
            changed = oldList != null && oldList.size() > 0;
        } else {
            if (oldList != null && oldList.size() > 0) {
                StatEntry oldEntry = oldList.get(0);
                if (oldEntry.params == null || oldEntry.params.equals(param)) {
                    changed = false;
                } else {
                    changed = true;
                }
            }
        }
        // Only raised here: an unchanged switch leaves another's pending change for the upload
        // that sends the switches, which clears it.
        if (changed) {
            PrefsRegistry.getInstance(CloudCoreDao.class).putBoolean("HAS_SWITCH_DATA_CHANGED", true);
        }
    }

    private void removeSwitch(int type, String name) {
        getSwitchEditor(type).remove(name).commit();
    }

    public java.util.ArrayList<SUI> collectSwitches(int type) {
        java.util.ArrayList<StatEntry> statList = new java.util.ArrayList<StatEntry>();
        // As with actions, only ids in StatEntry.ids are collected.
        for (int id : StatEntry.ids) {
            loadSwitchesInto(statList, id + "", id, type);
        }

        return this.toSUIList(statList);
    }

    private void loadSwitchesInto(java.util.ArrayList<StatEntry> statList, String name, int code, int type) {
        String data = getSwitchPrefs(type).getString(name, null);
        statList.addAll(parseEntries(data, code));
    }

    public void clearMulData() {
        // DataReporter calls this after every successful upload, since multi-value data goes into
        // each type 2 collection.
        getMulDataEditor().clear().commit();
    }

    public ArrayList<SUI> collectMulData() {
        // Adds one SUI per listed id that has a stored string; the result is never null but may be
        // empty.
        java.util.ArrayList<SUI> suis = new java.util.ArrayList<SUI>();

        for (int id : StatEntry.ids) {
            SUI sui = buildMulSUI(id);
            if (sui != null) {
                suis.add(sui);
            }
        }
        return suis;
    }

    private ArrayList<Integer> parseIntList(String name) {
        // Returns null when the key is absent. Otherwise it splits on '|', escaped because split
        // takes a regex, so "3|5|8" gives [3, 5, 8]; each part must be an int or Integer.valueOf
        // throws.
        SharedPreferences prefs = getMulDataPrefs();
        String dataValues = prefs.getString(name, null);
        ArrayList<Integer> values = null;
        if (dataValues != null) {
            values = new ArrayList<Integer>();
            String[] temp = dataValues.split("\\|");
            for (String str : temp) {
                values.add(Integer.valueOf(str));
            }
        }
        return values;
    }

    private SUI buildMulSUI(int code) {
        SUI sui = new SUI();
        sui.setId(code);
        sui.setIvalues(parseIntList(code + ""));
        // With no stored values there is no SUI. Otherwise desc is fixed at "1", and time is the
        // current time in seconds rather than a stored time.
        if (sui.getIvalues() == null) {
            sui = null;
        } else {
            sui.setDesc("1");
            sui.setTime((int) (System.currentTimeMillis() / 1000));
        }
        return sui;
    }
}
