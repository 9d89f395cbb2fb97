/*
 * Shows the process kill log screen: a memory-use percentage, a list of kill log entries and a
 * line chart of up to five of them. The percentage is computed on a background thread and handed
 * to the main thread as handler message 101. The logs are read once from ProcessKillLogDB into the
 * shared logs list, which feeds the list adapter, the chart data and the marker. When a chart
 * point is highlighted, LogMarkerView fills its bubble and then calls back here to put the entry's
 * kill time into charInfoView.
 */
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
import com.bridera.launcher.uilibs.chartings.a.Easing;
import com.bridera.launcher.uilibs.chartings.c.Legend;
import com.bridera.launcher.uilibs.chartings.c.XAxis;
import com.bridera.launcher.uilibs.chartings.c.YAxis;
import com.bridera.launcher.uilibs.chartings.charts.LineChart;
import com.bridera.launcher.uilibs.chartings.d.Entry;
import com.bridera.launcher.uilibs.chartings.d.LineData;
import com.bridera.launcher.uilibs.chartings.d.LineDataSet;
import com.bridera.launcher.uilibs.chartings.f.Highlight;
import com.bridera.launcher.uilibs.chartings.h.ChartTouchListener;
import com.bridera.launcher.uilibs.chartings.h.OnChartGestureListener;
import com.bridera.launcher.uilibs.chartings.h.OnChartValueSelectedListener;
import com.bridera.support.memory.MemoryInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProcessLogActivity extends Activity implements OnChartGestureListener, OnChartValueSelectedListener {

    private TRNumberView memPercentView;
    private LineChart chartView;
    private ListView logListView;
    /**
     * Stays null until loadLogs runs, and getCount treats null as an empty list.
     */
    ArrayList<KillLogEntity> logs = null;
    private TextView charInfoView;


    /**
     * Entries killed within the last 24 hours show only the time of day. Older ones show the full
     * date and time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created on the main thread, so messages are handled there, where memPercentView may be
     * touched. Only what == 101 is acted on, and its arg1 carries the percentage.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    int percent = msg.arg1;
                    memPercentView.setNumber(String.valueOf(percent));
                    break;
            }
        }

    };
    /**
     * Rows come straight from logs by position. getItem returns null and getItemId returns 0, so
     * nothing here may rely on them.
     */
    private BaseAdapter logAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered. Its holder is stored as
            // the tag, so later rebinds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(ProcessLogActivity.this).inflate(R.layout.process_log_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.sizeView = (TextView) convertView.findViewById(R.id.tv_release_size);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_release_count);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            KillLogEntity entity = logs.get(position);
            long occtime = entity.killedTime;
            Date occDate = new Date(occtime);

            String occTimeStr;
            long current = System.currentTimeMillis();
            // 24 * 3600 * 1000 is 86,400,000 ms and fits in an int. A log from 25 hours ago prints
            // as a full date-time, and one from 2 hours ago as HH:mm:ss. A timestamp in the future
            // gives a negative difference and uses the short form.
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

            // The killed-process count is inserted into the log_release_count string format.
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
        // loadLogs has to run before setupChart, because setupChart hands logs to the marker and
        // to setChartData. The memory percentage arrives later through uiHandler.
        loadMemoryPercent();
        loadLogs();
        setupChart();
    }

    private void loadMemoryPercent() {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                MemoryInfo memInfo = MemoryInfo.getInstance();
                // Both values are scaled to KiB before the percentage is taken. For example, a
                // total of 4,194,304 with 1,048,576 available leaves 3,145,728 used; 0.75 × 100
                // gives 75, and the int cast truncates any fraction.
                long total = memInfo.getTotalMemory() / 1024;
                long avail = memInfo.getAvailableMemory() / 1024;
                long use = total - avail;
                int result = (int) ((use / (float) total) * 100);

                // The message is posted rather than applied directly, because this runs on the
                // background thread and views may only be changed on the main thread.
                Message msg = uiHandler.obtainMessage();
                msg.what = 101;
                msg.arg1 = result;
                uiHandler.sendMessage(msg);
            }
        }, "LogPage-Thread");
    }

    private void loadLogs() {
        ProcessKillLogDB db = ProcessKillLogDB.getInstance(this);
        // This read is synchronous on the main thread. notifyDataSetChanged makes the list pick up
        // the new count.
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
        // The later setScaleEnabled(false) overrides this call, so scaling ends disabled and only
        // dragging and per-drag highlighting stay on.
        chartView.setScaleEnabled(true);

        chartView.setPinchZoom(false);
        chartView.setScaleEnabled(false);

        chartView.getAxisRight().setEnabled(false);

        chartView.setHighlightPerDragEnabled(true);

        // Placeholder points carry null data and clear the info text. Real points show their kill
        // time, using the same 24-hour rule as the list rows.
        LogMarkerView markerView = new LogMarkerView(ProcessLogActivity.this, logs, new LogMarkerView.OnLogSelectedListener() {

            @Override
            public void onSelected(Entry entry) {
                if (entry.getData() == null) {
                    charInfoView.setText("");
                } else {
                    KillLogEntity log = (KillLogEntity) entry.getData();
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

        // The bottom of the axis mirrors half the memory below zero. With 4 GiB total and a
        // largest log of 500 MiB, the axis runs from -2 GiB to +2 GiB, so zero sits at mid-height.
        // With a largest log of 3 GiB, the top becomes 3 GiB plus 10 MiB and the bottom stays at
        // -2 GiB.
        long minData = -maxVale;

        YAxis leftAxis = chartView.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setAxisMaxValue(maxData);
        leftAxis.setAxisMinValue(minData);
        leftAxis.setStartAtZero(false);
        leftAxis.disableGridDashedLine();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setGridColor(0x33ffffff);
        leftAxis.setLabelCount(5, true);

        YAxis rightAxis = chartView.getAxisRight();
        rightAxis.setLabelCount(5, true);

        XAxis xAxis = chartView.getXAxis();
        leftAxis.removeAllLimitLines();
        xAxis.disableGridDashedLine();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);

        // Data is set after the axes are configured. With no logs setChartData returns early, and
        // the chart is left without data.
        setChartData(logs);
        // Values rise from the baseline over 2500 ms with ease-in-out-quart easing.
        chartView.animateY(2500, Easing.EasingOption.EaseInOutQuart);

        Legend legend = chartView.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setEnabled(false);
    }

    private void setChartData(ArrayList<KillLogEntity> logs) {
        // An empty or null list leaves the chart empty instead of drawing five zero placeholders.
        if (logs == null || logs.size() == 0) {
            return;
        }

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int logCount = logs.size();
        int i = 0;
        // j is the x index and runs from 0 to 4, while i walks the logs backwards. Log 4 lands at
        // x 0 and log 0 at x 4. With three logs, i = 4 and i = 3 give zero-valued placeholders at
        // x 0 and 1, and logs 2, 1 and 0 fill x 2 to 4.
        int j = 0;
        // five points, taken from log index 4 down to 0; missing logs become empty placeholder entries
        for (i = 4; i >= 0; i--) {

            if (i > (logCount - 1)) {
                xVals.add("");
                yVals.add(new Entry(0f, j, null, true));
                j++;
            } else {
                KillLogEntity log = logs.get(i);
                xVals.add(dateTimeFormat.format(new Date(log.killedTime)));
                float memSize = log.memorySaved;
                // The log is attached as the entry's data, which is what LogMarkerView and the
                // selection listener read back.
                yVals.add(new Entry(memSize, j, log));
                j++;
            }
        }

        LineDataSet dataSet = new LineDataSet(yVals, "");
        dataSet.setColor(Color.WHITE);
        dataSet.setCircleColor(Color.WHITE);
        dataSet.setHighLightColor(0xff517fea);
        dataSet.setLineWidth(3f);
        dataSet.setCircleSize(6f);
        dataSet.setDrawCircles(true);
        dataSet.setValueTextSize(9f);
        // A colour of 0 is fully transparent, and value drawing is also switched off on the next
        // line.
        dataSet.setValueTextColor(0);
        dataSet.setDrawValues(false);
        dataSet.setCircleColorHole(Color.WHITE);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(0x66ffffff);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(dataSet);

        // One data set is paired with the x labels. The labels themselves are hidden, since the x
        // axis draws none.
        LineData data = new LineData(xVals, dataSets);
        chartView.setData(data);
    }

    /**
     * These callbacks are required by OnChartGestureListener and OnChartValueSelectedListener; none
     * of them reacts to anything.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Caches a recycled row's three TextViews, so getView can rebind them without searching the
     * layout again.
     */
    private class ViewHolder {
        private TextView timeView;
        private TextView sizeView;
        private TextView countView;
    }
}
