/*
 * Plain holder with public mutable fields. The empty constructor lets a reader fill the fields one
 * by one, and the full one sets all five in order. processesKilled is stored as passed, not
 * copied.
 */
package com.bridera.launcher.biz.process;

import java.util.ArrayList;

/**
 * One row of the process clean log (ProcessKillLogDB).
 */
public class KillLogEntity {
    public int killEntry;
    public long memorySaved;
    public ArrayList<String> processesKilled;
    public int killedProcessCount;
    public long killedTime;

    public KillLogEntity() {
    }

    public KillLogEntity(int killEntry, long memorySaved, ArrayList<String> processesKilled,
                         int killedProcessCount, long killedTime) {
        this.killEntry = killEntry;
        this.memorySaved = memorySaved;
        this.processesKilled = processesKilled;
        this.killedProcessCount = killedProcessCount;
        this.killedTime = killedTime;
    }
}
