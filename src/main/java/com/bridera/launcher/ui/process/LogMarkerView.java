/*
 * A chart marker that shows a text bubble for the highlighted point. setupContent inflates the
 * layout into the marker and sizes it once. refreshContent then writes into the TextView that
 * setupContent found, so it must not run before setupContent. Candle points show their high value.
 * Points carrying a KillLogEntity show the freed memory size, worded as an automatic or a manual
 * release. After each refresh the owner's listener receives the entry, and the marker is centred
 * horizontally above its anchor by the offset methods.
 */
package com.bridera.launcher.ui.process;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.biz.process.KillLogEntity;
import com.bridera.launcher.util.ByteSizeFormatter;
import com.bridera.launcher.uilibs.chartings.c.MarkerView;
import com.bridera.launcher.uilibs.chartings.d.CandleEntry;
import com.bridera.launcher.uilibs.chartings.d.Entry;
import com.bridera.launcher.uilibs.chartings.f.Highlight;
import com.bridera.launcher.uilibs.chartings.j.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class LogMarkerView extends MarkerView {
    private OnLogSelectedListener listener;
    private TextView contentView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Context context;
    private List<KillLogEntity> logs;

    public LogMarkerView(Context context, List<KillLogEntity> logs, OnLogSelectedListener listener) {
        super(context);
        this.context = context;
        this.logs = logs;
        this.listener = listener;
    }

    @Override
    public void setupContent() {
        // Measuring with UNSPECIFIED specs lets the inflated layout take its natural wrap-content
        // size, and laying it out at that size gives getWidth and getHeight real values for the
        // offset methods.
        ViewGroup v = (ViewGroup) LayoutInflater.from(LauncherApplication.getContext()).inflate(R.layout.custom_marker_view, this);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // CandleEntry points show only a formatted number. Other entries need an attached log; those
        // without one leave the previous text in place.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            contentView.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else if (e.getData() != null) {
            KillLogEntity log = (KillLogEntity) e.getData();
            // The point's value holds the freed size in bytes, so it is cast back to long before
            // formatting.
            String memSizeStr = ByteSizeFormatter.formatSize((long) e.getVal(), false);
            String viewText;
            // kill entry 2 is an automatic release (ProcessService)
            if (log.killEntry == 2) {
                String rstr = context.getResources().getString(R.string.log_release_size_auto);
                viewText = String.format(rstr, memSizeStr);
            } else {
                String rstr = context.getResources().getString(R.string.log_release_size_manul);
                viewText = String.format(rstr, memSizeStr);
            }
            contentView.setText(viewText);
        }

        // Called for every entry, placeholders included, so the listener must accept a null getData().
        if (listener != null) {
            listener.onSelected(e);
        }

    }

    public static interface OnLogSelectedListener {
        public void onSelected(Entry entity);
    }

    @Override
    public int getXOffset(float xpos) {
        // Shifts the marker left by half its width, so a 200 px wide marker gets an offset of -100
        // and sits centred.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // Shifts the marker up by its full height, so its bottom edge lands at the anchor; an 80
        // px tall marker gives -80.
        return -getHeight();
    }
}
