/*
 * Checks the process-kill log database. Rows come back newest first, a row eight days old is not
 * among the rows read back, the largest memory figure is reported, and the newest row reads back
 * the same way whether or not it stored process names. The database is a shared instance, so the
 * test first deletes every row it can read to start from an empty log.
 */
package com.bridera.launcher.biz.process;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessKillLogDBTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The L suffix makes the arithmetic
     * happen in long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void logsReadBackNewestFirstAndOldRowsAreDropped() {
        ProcessKillLogDB db = ProcessKillLogDB.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        for (KillLogEntity old : db.getAllLogsEntities()) {
            db.delete(old);
        }
        assertNull(db.getLastLogEntity());
        db.insert(row(3, 100, null, now - 8 * DAY));
        db.insert(row(2, 300, null, now - 2 * DAY));
        db.insert(row(3, 200, new ArrayList<String>(Arrays.asList("Notes", "Game")), now - DAY));

        List<KillLogEntity> rows = db.getAllLogsEntities();
        // Three rows were inserted but only two are returned, because the row dated now - 8 * DAY
        // is left out.
        assertEquals(2, rows.size());
        assertEquals(now - DAY, rows.get(0).killedTime);
        assertEquals(Arrays.asList("Notes", "Game"), rows.get(0).processesKilled);
        assertEquals(now - 2 * DAY, rows.get(1).killedTime);
        // 300 is the largest memorySaved among the inserted rows.
        assertEquals(300, db.getMaxMemSize());
        assertEquals(1, db.getLastLogEntity(0, 1).size());

        // The newest row is readable whether or not its writer stored process names.
        assertEquals(Arrays.asList("Notes", "Game"), db.getLastLogEntity().processesKilled);
        // Once the newest row is deleted, the two-day-old row becomes the last one. It was written
        // with null names, and it must come back with an empty list rather than null.
        db.delete(rows.get(0));
        KillLogEntity autoRow = db.getLastLogEntity();
        assertEquals(300, autoRow.memorySaved);
        assertTrue(autoRow.processesKilled.isEmpty());
    }

    private static KillLogEntity row(int entry, long memory, ArrayList<String> names, long time) {
        KillLogEntity e = new KillLogEntity();
        e.killEntry = entry;
        e.memorySaved = memory;
        e.processesKilled = names;
        // With no names the row still counts one process; with names the count is the list's size.
        e.killedProcessCount = names == null ? 1 : names.size();
        e.killedTime = time;
        return e;
    }
}
