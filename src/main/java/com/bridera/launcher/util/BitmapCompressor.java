package com.bridera.launcher.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;

import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.support.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Assorted static helpers: bitmap encoding, text with inline icons, the app version and URLs.
 */
public class BitmapCompressor {

    private static final String TAG = "BitmapCompressor";
    private static final Pattern ICON_MARKER = Pattern.compile("%(\\d+)\\$s");

    /**
     * The bitmap encoded as PNG.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * text followed by icon, drawn at scale times its own size.
     */
    public static CharSequence appendIcon(String text, float scale, Drawable icon) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = builder.length();
        builder.append('\uFFFC');
        builder.setSpan(iconSpan(icon, scale), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Replaces each marker %N$s in text by the N-th icon, drawn at scale times its own size.
     */
    public static CharSequence buildImageText(String text, float scale, Drawable... icons) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher m = ICON_MARKER.matcher(text);
        int last = 0;
        while (m.find()) {
            builder.append(text, last, m.start());
            int index = Integer.parseInt(m.group(1)) - 1;
            if (index >= 0 && index < icons.length) {
                int start = builder.length();
                builder.append('\uFFFC');
                builder.setSpan(iconSpan(icons[index], scale), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.append(m.group());
            }
            last = m.end();
        }
        builder.append(text, last, text.length());
        return builder;
    }

    private static ImageSpan iconSpan(Drawable icon, float scale) {
        icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * scale), (int) (icon.getIntrinsicHeight() * scale));
        return new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * {versionName, versionCode} of this app, or null when they cannot be read.
     */
    public static String[] getVersionInfo() {
        Context context = LauncherApplication.getContext();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new String[]{pi.versionName, String.valueOf(pi.versionCode)};
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "no package info", e);
            return null;
        }
    }

    /**
     * Opens url in the browser, in a new task.
     */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            LauncherApplication.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no browser for " + url, e);
        }
    }

    /**
     * Shows the home screen anew with the current desktop settings and items: the current
     * launcher rebuilds its pages and icons. Main thread only.
     */
    public static void refresh() {
        Launcher launcher = LauncherCore.getCurrentLauncher();
        if (launcher != null) {
            launcher.refreshWorkspace();
        }
    }

    /**
     * The bitmap's main colour: about samples x samples pixels are read, grouped by hue in 36
     * steps and weighted by saturation; the average colour of the heaviest group (grey when no
     * sampled pixel has any colour).
     */
    public static int getMainColor(Bitmap bitmap, int samples) {
        int stepX = Math.max(1, bitmap.getWidth() / samples);
        int stepY = Math.max(1, bitmap.getHeight() / samples);
        float[] weights = new float[36];
        float[][] sums = new float[36][3];
        float[] hsv = new float[3];
        int best = -1;
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int color = bitmap.getPixel(x, y);
                if (Color.alpha(color) < 128) {
                    continue;
                }
                Color.colorToHSV(color, hsv);
                int group = (int) (hsv[0] / 10) % 36;
                weights[group] += hsv[1];
                sums[group][0] += hsv[1] * Color.red(color);
                sums[group][1] += hsv[1] * Color.green(color);
                sums[group][2] += hsv[1] * Color.blue(color);
                if (best < 0 || weights[group] > weights[best]) {
                    best = group;
                }
            }
        }
        if (best < 0 || weights[best] == 0) {
            return Color.GRAY;
        }
        return Color.rgb((int) (sums[best][0] / weights[best]), (int) (sums[best][1] / weights[best]),
                (int) (sums[best][2] / weights[best]));
    }

    /**
     * A device the system counts as low on memory, where redraws are kept to the least.
     */
    public static boolean isSlowDevice() {
        ActivityManager am = (ActivityManager) LauncherApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am.isLowRamDevice();
    }

    /**
     * label as a String without leading and trailing white space (no-break spaces too), "" for
     * null, for comparing labels.
     */
    public static String normalize(CharSequence label) {
        return label == null ? "" : label.toString().replaceAll("^[\\s\\u00A0]+|[\\s\\u00A0]+$", "");
    }

    /**
     * Where cell xy (column, row) of a cols x rows grid is drawn: mirrored left to right in right
     * to left locales, the row kept within the grid.
     */
    public static int[] mapGridPosition(int cols, int rows, int[] xy) {
        boolean rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        return new int[]{rtl ? cols - 1 - xy[0] : xy[0], Math.min(xy[1], rows - 1)};
    }
}
