/*
 * Seeds the phone's memory figures and the kill-log database with two cleans, opens
 * ProcessLogActivity, and checks the memory percentage, a list row for each clean, and what a tap
 * on the chart shows. memory() reaches into the MemoryInfo singleton by reflection to set what its
 * ActivityManager reports. The database is emptied first, so only the two inserted entries exist.
 */
package com.bridera.launcher.ui.process;

import android.app.ActivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.Waits;
import com.bridera.launcher.biz.process.KillLogEntity;
import com.bridera.launcher.biz.process.ProcessKillLogDB;
import com.bridera.support.memory.MemoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProcessLogActivityTest {

    /**
     * Declared long, so 4096 * MB (about 4.3 billion) is computed in long arithmetic and not as an
     * overflowing int.
     */
    private static final long MB = 1024 * 1024;

    @Test
    public void showsMemoryInUseTheChartOfCleansAndTheirList() throws Exception {
        // 1024 MB free of 4096 MB means 3072 / 4096 = 75 % in use, the figure waited for below.
        memory(1024 * MB, 4096 * MB);
        ProcessKillLogDB db = ProcessKillLogDB.getInstance(RuntimeEnvironment.getApplication());
        for (KillLogEntity old : db.getAllLogsEntities()) {
            db.delete(old);
        }
        long now = System.currentTimeMillis();
        // What ProcessService writes for an automatic clean, and a manual one two days ago.
        db.insert(new KillLogEntity(2, 100 * MB, null, 5, now - 3600 * 1000L));
        db.insert(new KillLogEntity(1, 50 * MB, null, 2, now - 2 * 24 * 3600 * 1000L));

        final ProcessLogActivity page = Robolectric.buildActivity(ProcessLogActivity.class).setup().get();
        // Polls until the percentage text reads "75" instead of asserting once right after setup.
        Waits.until(() -> "75".equals(((TextView) page.findViewById(R.id.mem_percent_num)).getText().toString()));

        ListView list = (ListView) page.findViewById(R.id.log_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the hour-old clean, shown with the time only; the two-day-old one shows its
        // full date.
        assertRow(list, 0, new SimpleDateFormat("HH:mm:ss").format(new Date(now - 3600 * 1000L)),
                "Auto clean freed 100MB", "5 processes closed");
        assertRow(list, 1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 2 * 24 * 3600 * 1000L)),
                "Manual clean freed 50MB", "2 processes closed");

        // The newest clean is the chart's last point; the first points stand for no clean.
        View chart = page.findViewById(R.id.chart1);
        TextView info = (TextView) page.findViewById(R.id.char_info);
        // width - 1 is the chart's last pixel column, where the newest clean's point lies.
        tap(chart, chart.getWidth() - 1);
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(now - 3600 * 1000L)), info.getText().toString());
        tap(chart, 0);
        // x = 0 hits one of the leading points that stand for no clean, and the readout is
        // emptied.
        assertEquals("", info.getText().toString());
    }

    private static void assertRow(ListView list, int position, String time, String size, String count) {
        // A null convertView makes the adapter build a fresh row for reading.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(time, ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(size, ((TextView) row.findViewById(R.id.tv_release_size)).getText().toString());
        assertEquals(count, ((TextView) row.findViewById(R.id.tv_release_count)).getText().toString());
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same spot, halfway down the view, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /** The phone's memory, as the app's MemoryInfo (made once per process) reads it. */
    private static void memory(long avail, long total) throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = avail;
        info.totalMem = total;
        // The field is read by reflection, and setAccessible lets the test reach it.
        Field am = MemoryInfo.class.getDeclaredField("activityManager");
        am.setAccessible(true);
        // Robolectric's shadow of that ActivityManager then hands info to whoever asks it for
        // memory info.
        shadowOf((ActivityManager) am.get(MemoryInfo.getInstance())).setMemoryInfo(info);
    }
}
