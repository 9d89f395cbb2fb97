/*
 * Singleton that gathers tips from engines chosen by a bit mask, holds them as pending, and
 * releases them. fetchTips() runs each engine in order and, if any items came back, replaces the
 * pending list with them. dispatchTips() then moves items into a map keyed by tip id and runs
 * their instructions through onCloudInfoRes. The Context from the first getInstance() call is
 * kept; later ones are ignored.
 */
package com.bridera.support.cloud.tips;

import android.content.Context;

import com.bridera.support.cloud.tips.model.TipsItem;
import com.bridera.support.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TipsManager {
    private TipsManager(Context context) {
        this.context = context;
        if (pendingTips == null) {
            pendingTips = new ArrayList<TipsItem>();
        }
    }

    public static synchronized TipsManager getInstance(Context context) {
        if (instance == null) {
            instance = new TipsManager(context);
        }
        return instance;
    }

    /**
     * Example: type 5 has bits 1 and 4 set, so the soft-update engine runs first and then the
     * activity engine; type 2 selects neither, and only the dispatch below runs.
     */
    public synchronized void fetchTips(int type) {
        if (busy) {
            Logger.error("TipsManager", "XX fetch cloud instr, busy");
            return;
        }

        // The engine list is a field, so clearing it stops engines from earlier calls from running
        // again.
        engines.clear();
        if ((type & 1) != 0) { //软件升级
            engines.add(new SoftUpdateTipsEngine(context, 4));
        }
        if ((type & 4) != 0 ||(type & 16) != 0) {
            engines.add(new ActivityTipsEngine(context));
        }

        List<TipsItem> tipsItemList = new ArrayList<TipsItem>();
        for (TipsEngine engine:engines) {
            // An engine whose fetch() returns non-zero contributes nothing and does not stop the
            // others.
            if (engine.fetch() == 0) {
                tipsItemList.addAll(engine.getTips());
            }
        }
        // When no engine returned items, the existing pending tips are kept and still dispatched
        // below.
        if (tipsItemList.size() > 0) {
            replacePending(tipsItemList);
        }
        dispatchTips(false, 0);

    }

    /**
     * With withCondition false, every pending tip goes out. Otherwise only tips whose getTime()
     * equals process go out. Removal uses a separate list because removing from pendingTips while
     * iterating it would throw ConcurrentModificationException.
     */
    public synchronized void dispatchTips(boolean withCondition, int process) {
        List<TipsItem> toBeRemoved = new ArrayList<TipsItem>();
        for (TipsItem tipsItem : pendingTips) {
            if (withCondition && tipsItem.getTime() != process) {
                continue;
            }
            toBeRemoved.add(tipsItem);
        }
        if (toBeRemoved.size() > 0) {
            for (TipsItem tipsItem : toBeRemoved) {
                cacheTips(tipsItem);
                pendingTips.remove(tipsItem);
            }
        }

    }


    /**
     * A tip with a null id is neither stored nor run. A later tip with the same id replaces the
     * earlier one in the map.
     */
    public void cacheTips(TipsItem tips) {
        if (tips != null && tips.getTipsId() != null) {
            if (tipsById == null) {
                tipsById = new HashMap<String, TipsItem>();
            }
            tipsById.put(tips.getTipsId(), tips);
            tips.onCloudInfoRes(null);
        }
    }

    private void replacePending(List<TipsItem> tipsIns) {
        pendingTips.clear();
        pendingTips.addAll(tipsIns);
    }

    private static TipsManager instance = null;
    private static volatile boolean busy = false;
    private List<TipsItem> pendingTips;
    private HashMap<String, TipsItem> tipsById;
    private Context context;
    private List<TipsEngine> engines = new ArrayList<TipsEngine>();
}
