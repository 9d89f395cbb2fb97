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
import com.bridera.launcher.uilibs.chartings.c.e;
import com.bridera.launcher.uilibs.chartings.d.f;
import com.bridera.launcher.uilibs.chartings.d.i;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Marker for a selected chart point. It shows the released size of the attached log and passes
 * every selection to the listener.
 */
public class LogMarkerView extends e {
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
    public void a() {
        // Inflated into this view, measured without bounds and laid out at its natural size, so
        // getWidth and getHeight used by the offsets below are set.
        ViewGroup v = (ViewGroup) LayoutInflater.from(LauncherApplication.getContext()).inflate(R.layout.custom_marker_view, this);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void a(i e, com.bridera.launcher.uilibs.chartings.f.c highlight) {
        // f entries show only a formatted number. Other entries need an attached log; those
        // without one leave the previous text in place.
        if (e instanceof f) {
            f ce = (f) e;
            contentView.setText("" + com.bridera.launcher.uilibs.chartings.j.f.a(ce.a(), 0, true));
        } else if (e.g() != null) {
            KillLogEntity log = (KillLogEntity) e.g();
            String memSizeStr = ByteSizeFormatter.formatSize((long) e.b(), false);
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

        // Called for every entry, placeholders included, so the listener must accept a null g().
        if (listener != null) {
            listener.onSelected(e);
        }

    }

    public static interface OnLogSelectedListener {
        public void onSelected(i entity);
    }

    @Override
    public int a(float xpos) {
        return -(getWidth() / 2);
    }

    @Override
    public int b(float ypos) {
        return -getHeight();
    }
}
