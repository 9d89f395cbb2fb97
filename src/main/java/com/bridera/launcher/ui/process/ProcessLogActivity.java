package com.bridera.launcher.ui.process;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.biz.process.KillLogEntity;
import com.bridera.launcher.biz.process.ProcessKillLogDB;
import com.bridera.launcher.thread.BackgroundExecutor;
import com.bridera.launcher.util.ByteSizeFormatter;
import com.bridera.launcher.uilibs.TRNumberView;
import com.bridera.launcher.uilibs.chartings.a.b;
import com.bridera.launcher.uilibs.chartings.c.f;
import com.bridera.launcher.uilibs.chartings.c.g;
import com.bridera.launcher.uilibs.chartings.charts.LineChart;
import com.bridera.launcher.uilibs.chartings.d.i;
import com.bridera.launcher.uilibs.chartings.d.j;
import com.bridera.launcher.uilibs.chartings.d.k;
import com.bridera.launcher.uilibs.chartings.h.c;
import com.bridera.launcher.uilibs.chartings.h.d;
import com.bridera.support.memory.MemoryInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows current memory use, a chart of the first five kill logs and the full log list. It
 * registers itself as both chart listeners.
 */
public class ProcessLogActivity extends Activity implements c, d {

    private TRNumberView memPercentView;
    private LineChart chartView;
    private ListView logListView;
    ArrayList<KillLogEntity> logs = null;
    private TextView charInfoView;


    /**
     * The list adapter and the marker listener share both formats. SimpleDateFormat is not
     * thread-safe, so use them from the main thread only.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created on the main thread, so messages from the background memory read are handled where
     * views may be touched.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 101 carries the used-memory percentage in arg1, as sent by loadMemoryPercent.
                case 101:
                    int percent = msg.arg1;
                    memPercentView.setNumber(String.valueOf(percent));
                    break;
            }
        }

    };
    private BaseAdapter logAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ProcessLogActivity.this).inflate(R.layout.process_log_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.sizeView = (TextView) convertView.findViewById(R.id.tv_release_size);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_release_count);
                convertView.setTag(holder);
            }

            // Rows inflated above keep their holder as the tag, so recycled rows reuse the views
            // already found.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            KillLogEntity entity = logs.get(position);
            long occtime = entity.killedTime;
            Date occDate = new Date(occtime);

            String occTimeStr;
            long current = System.currentTimeMillis();
            // Logs older than 24 hours (86,400,000 ms) show date and time; newer ones show only
            // the time of day.
            if ((current - occtime) > 24 * 3600 * 1000) {
                occTimeStr = dateTimeFormat.format(occDate);
            } else {
                occTimeStr = timeFormat.format(occDate);
            }

            String sizeStr = ByteSizeFormatter.formatSize(entity.memorySaved, false);

            String sizeTMp = null;
            // kill entry 2 is an automatic release (ProcessService)
            if (entity.killEntry == 2) {
                String rstr = getResources().getString(R.string.log_release_size_auto);
                sizeTMp = String.format(rstr, sizeStr);
            } else {
                String rstr = getResources().getString(R.string.log_release_size_manul);
                sizeTMp = String.format(rstr, sizeStr);
            }

            String coutTmp = String.format(getResources().getString(R.string.log_release_count), entity.killedProcessCount);

            holder.timeView.setText(occTimeStr);
            holder.sizeView.setText(sizeTMp);
            holder.countView.setText(coutTmp);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Before loadLogs runs, or if it yields null, the list stays empty.
            return logs == null ? 0 : logs.size();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.process_log);

        chartView = (LineChart) findViewById(R.id.chart1);
        logListView = (ListView) findViewById(R.id.log_list);
        logListView.setAdapter(logAdapter);
        logListView.setSelector(getResources().getDrawable(R.drawable.sel_list_view_null));
        memPercentView = (TRNumberView) findViewById(R.id.mem_percent_num);
        charInfoView = (TextView) findViewById(R.id.char_info);
        // loadLogs must run before setupChart, which hands logs to the marker and to setChartData.
        loadMemoryPercent();
        loadLogs();
        setupChart();
    }

    private void loadMemoryPercent() {
        // Memory is read off the main thread, and the result is posted back through uiHandler.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                MemoryInfo memInfo = MemoryInfo.getInstance();
                // Both values are divided alike, so the units cancel. The float division keeps the
                // ratio from truncating to 0. Example: total 4096 and avail 1024 give use 3072 and
                // 75. A total that divides down to 0 makes the ratio NaN, which casts to 0.
                long total = memInfo.getTotalMemory() / 1024;
                long avail = memInfo.getAvailableMemory() / 1024;
                long use = total - avail;
                int result = (int) ((use / (float) total) * 100);

                Message msg = uiHandler.obtainMessage();
                msg.what = 101;
                msg.arg1 = result;
                uiHandler.sendMessage(msg);
            }
        }, "LogPage-Thread");
    }

    private void loadLogs() {
        ProcessKillLogDB db = ProcessKillLogDB.getInstance(this);
        logs = db.getAllLogsEntities();
        logAdapter.notifyDataSetChanged();
    }

    private void setupChart() {
        chartView.setOnChartGestureListener(this);
        chartView.setOnChartValueSelectedListener(this);

        chartView.setDrawGridBackground(false);
        // no description text
        chartView.setDescription("");
        chartView.setNoDataTextDescription("");
        // enable touch gestures
        chartView.setTouchEnabled(true);

        // enable dragging and scaling
        chartView.setDragEnabled(true);
        chartView.setScaleEnabled(true);

        chartView.setPinchZoom(false);
        chartView.setScaleEnabled(false);

        chartView.getAxisRight().e(false);

        chartView.setHighlightPerDragEnabled(true);

        // Placeholder points carry no log, so the info text is cleared for them.
        LogMarkerView markerView = new LogMarkerView(ProcessLogActivity.this, logs, new LogMarkerView.OnLogSelectedListener() {

            @Override
            public void onSelected(i entry) {
                if (entry.g() == null) {
                    charInfoView.setText("");
                } else {
                    KillLogEntity log = (KillLogEntity) entry.g();
                    Date date = new Date(log.killedTime);
                    String occ;
                    if ((System.currentTimeMillis() - log.killedTime) > 24 * 3600 * 1000) {
                        occ = dateTimeFormat.format(date);
                    } else {
                        occ = timeFormat.format(date);
                    }
                    charInfoView.setText(occ);
                }

            }
        });

        chartView.setMarkerView(markerView);

        // The axis top is half of getTotalMemory() (bytes). If the largest logged size exceeds
        // that, the top is that size plus 10 MiB (10,485,760) of headroom instead.
        long maxVale = MemoryInfo.getInstance().getTotalMemory() / 2;
        long maxData = ProcessKillLogDB.getInstance(this).getMaxMemSize();
        if (maxVale > maxData) {
            maxData = maxVale;
        } else {
            maxData += 10 * 1024 * 1024;
        }

        // The bottom mirrors half the memory below zero, whichever top was chosen.
        long minData = -maxVale;

        g leftAxis = chartView.getAxisLeft();
        leftAxis.h();
        leftAxis.b(maxData);
        leftAxis.a(minData);
        leftAxis.f(false);
        leftAxis.k();
        leftAxis.d(true);
        leftAxis.b(false);
        leftAxis.c(false);
        leftAxis.a(0x33ffffff);
        leftAxis.a(5, true);

        g rightAxis = chartView.getAxisRight();
        rightAxis.a(5, true);

        f xAxis = chartView.getXAxis();
        leftAxis.h();
        xAxis.k();
        xAxis.a(false);
        xAxis.b(false);
        xAxis.c(false);

        setChartData(logs);
        chartView.a(2500, b.b_2.EaseInOutQuart);

        com.bridera.launcher.uilibs.chartings.c.c l = chartView.getLegend();
        l.a(com.bridera.launcher.uilibs.chartings.c.c.b.LINE);
        l.e(false);
    }

    private void setChartData(ArrayList<KillLogEntity> logs) {
        // With no logs, the chart is given no data at all.
        if (logs == null || logs.size() == 0) {
            return;
        }

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<i> yVals = new ArrayList<i>();
        int logCount = logs.size();
        int i = 0;
        int j = 0;
        // five points, taken from log index 4 down to 0; missing logs become empty placeholder entries
        for (i = 4; i >= 0; i--) {

            // Indices past the end become empty-label entries with value zero and a null log. j
            // still advances, so x positions always run 0 to 4. Example: with two logs, positions
            // 0 to 2 are placeholders, log 1 sits at 3 and log 0 at 4.
            if (i > (logCount - 1)) {
                xVals.add("");
                yVals.add(new i(0f, j, null, true));
                j++;
            } else {
                KillLogEntity log = logs.get(i);
                xVals.add(dateTimeFormat.format(new Date(log.killedTime)));
                // The released size becomes the point's value, and the log itself is attached for
                // the marker and its listener.
                float memSize = log.memorySaved;
                yVals.add(new i(memSize, j, log));
                j++;
            }
        }

        k set1 = new k(yVals, "");
        set1.e(Color.WHITE);
        set1.i(Color.WHITE);
        set1.j(0xff517fea);
        set1.c(3f);
        set1.b(6f);
        set1.b(true);
        set1.a(9f);
        set1.g(0);
        set1.c(false);
        set1.k(Color.WHITE);
        set1.a(true);
        set1.a(0x66ffffff);

        ArrayList<k> dataSets = new ArrayList<k>();
        dataSets.add(set1);

        j data = new j(xVals, dataSets);
        chartView.setData(data);
    }

    /**
     * These callbacks are required by c and d; none of them reacts to anything.
     */
    @Override
    public void a(i e, int dataSetIndex, com.bridera.launcher.uilibs.chartings.f.c h) {

    }

    @Override
    public void a(MotionEvent me, com.bridera.launcher.uilibs.chartings.h.b.a lastPerformedGesture) {
    }

    @Override
    public void b(MotionEvent me, com.bridera.launcher.uilibs.chartings.h.b.a lastPerformedGesture) {
    }

    @Override
    public void a(MotionEvent me) {
    }

    @Override
    public void b(MotionEvent me) {
    }

    @Override
    public void c(MotionEvent me) {
    }

    @Override
    public void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void a(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void b(MotionEvent me, float dX, float dY) {
    }

    @Override
    public void a() {

    }

    /**
     * Caches a row's views so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        private TextView timeView;
        private TextView sizeView;
        private TextView countView;
    }
}
