/*
 * Computes the wallpaper's desired size and supplies a cropped, scaled, round-cornered wallpaper
 * bitmap kept in a static cache. getCachedWallpaper tries loadSystemWallpaper and falls back to
 * the bundled drawable; both go through scaleWallpaper and produce a bitmap half the screen size.
 * The cache is read and written only while holding lock, and clearCache recycles the bitmap, so
 * bitmaps returned earlier by getWallpaper become unusable after it. getScreenSize computes its
 * answer once and keeps it in screenSize.
 */
package com.bridera.launcher.util;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.support.util.DensityUtil;
import com.bridera.support.util.ScreenUtil;

public final class WallpaperHelper {
	private static Object lock = new Object();
    private static Bitmap cachedWallpaper = null;

    /**
     * Uses the size stored under wallpaper.width and wallpaper.height; if either is missing it
     * returns early unless force is set, in which case it uses getScreenSize. Single-page mode
     * clamps both to the real screen, and dimensions are suggested only when they differ from the
     * current ones.
     */
    public static void applyDesiredSize(Resources resources, SharedPreferences sp, WindowManager manager,WallpaperManager wallpaperManager,boolean force) {
    	Point screen = getScreenSize(resources, manager);
    	int oldWidth = wallpaperManager.getDesiredMinimumWidth();
    	int oldHeight = wallpaperManager.getDesiredMinimumHeight();
    	int width = sp.getInt("wallpaper.width", -1);
    	int height = sp.getInt("wallpaper.height", -1);
    	if(width == -1 || height == -1) {
    		if(!force) {
    			return;
    		}
    		width = screen.x;
    		height = screen.y;
    	}
    	if(LauncherApplication.isWallpaperSinglePage()) {
    		Rect rect = ScreenUtil.getRealScreenRect(LauncherApplication.getContext());
    		width = Math.min(rect.width(),width);
    		height = Math.min(rect.height(),height);
    	}
    	if(width != oldWidth || height != oldHeight) {
    		wallpaperManager.suggestDesiredDimensions(width, height);
    	}
    }

    /**
     * Linear in the aspect ratio: a 16:9 screen gives 1.778 * 0.3077 + 1.0077, about 1.555, and a
     * square one about 1.315.
     */
    public static float computeScale(int greatSide, int smallSide) {
        float ratio = ((float) greatSide) / smallSide;
        return ratio * 0.30769226f + 1.0076923f;
    }

    @TargetApi(17)
	public static Point getScreenSize(Resources resources, WindowManager manager) {
    	// Computed once and cached, so later configuration changes do not alter the result. On a
    	// phone with a 1080x1920 real size and smallestScreenWidthDp below 720 the width is
    	// max(2160, 1920) = 2160, giving Point(2160, 1920).
    	if (screenSize == null) {
    		Point minEdge = new Point();
    		Point maxEdge = new Point();
    		Display display = manager.getDefaultDisplay();
    		display.getCurrentSizeRange(minEdge, maxEdge);
    		int smallSide = Math.max(minEdge.x, minEdge.y);
    		int greatSide = Math.max(maxEdge.x, maxEdge.y);
    		int width;
    		if(Build.VERSION.SDK_INT >= 17) {
    			Point pt = new Point();
    			display.getRealSize(pt);
    			greatSide = Math.max(pt.x, pt.y);
    			smallSide = Math.min(pt.x, pt.y);
    		}
    		Configuration conf = resources.getConfiguration();
    		int minWidth = conf.smallestScreenWidthDp;
    		if(minWidth >= 720) {
    			width = (int) (greatSide * computeScale(greatSide, smallSide));
    		} else {
    			width = Math.max(2 * smallSide, greatSide);
    		}
    		screenSize = new Point(width, greatSide);
    	}
    	return screenSize;
    }

    private static Point screenSize;
    /**
     * Crops a centered strip of the source that has the screen's aspect ratio at the source's full
     * height, then draws it into a bitmap half the screen size. For a 1080x1920 screen and a
     * 2160x1920 source the strip is 1080 wide, offset 540, and the output is 540x960.
     */
    public static Bitmap scaleWallpaper(Context ctx, Bitmap src, int radius, int screenWidth, int screenHeight) {
        float iw = screenWidth / 2.0f;
        float ih = screenHeight / 2.0f;
        Bitmap wallpaper = Bitmap.createBitmap((int) iw, (int) ih, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(wallpaper);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        int screenWidthOfWallpaperHeight = (int) (((float) screenWidth / screenHeight) * src.getHeight());
        int w = Math.min(src.getWidth(), screenWidthOfWallpaperHeight);
        int h = Math.min(src.getHeight(), src.getHeight());
        int offset = (src.getWidth() - w) / 2;
        Rect inSrc = new Rect(offset, 0, offset + w, h);
        Rect dstRect = new Rect(0, 0, (int) iw, (int) ih);
        c.drawBitmap(src, inSrc, dstRect, paint);
        wallpaper = BitmapUtils.roundCorners(wallpaper,radius,true);
        return wallpaper;
    }

    public static boolean isLiveWallpaper(Context ctx) {
    	return WallpaperManager.getInstance(ctx).getWallpaperInfo() != null;
    }

    public static Bitmap getWallpaper(Context context) {
    	return getCachedWallpaper(context,false);
    }

    /**
     * The cache is filled even when the wallpaper is live, but a live wallpaper yields null unless
     * allowLiveWallpaper is true.
     */
    public static Bitmap getCachedWallpaper(Context context, boolean allowLiveWallpaper) {
        Bitmap wallpaper;
        synchronized (lock) { 
            boolean isLive = isLiveWallpaper(context);
            if(cachedWallpaper == null) {
                cachedWallpaper = loadSystemWallpaper(context);
            }
            if(cachedWallpaper == null) {
                cachedWallpaper = loadDefaultWallpaper(context);
            }
            if (isLive) {
                wallpaper = allowLiveWallpaper ? cachedWallpaper : null;
            } else {
                wallpaper = cachedWallpaper;
            }
        }
        return wallpaper; 
    }

    /**
     * Recycles the bitmap, so the next getCachedWallpaper call reloads it.
     */
    public static void clearCache() {
        synchronized (lock) {
            if(cachedWallpaper != null) {
                if(!cachedWallpaper.isRecycled()) {
                    cachedWallpaper.recycle();
                }
                cachedWallpaper = null;
            }
        }
    }

    /**
     * Encodes and decodes the cached bitmap to get a separate Bitmap object, so later cache
     * clearing does not recycle the result.
     */
    public static Bitmap getWallpaperCopy(Context context, boolean allowLiveWallpaper) {
        Bitmap origin = getCachedWallpaper(context, allowLiveWallpaper);
        Bitmap result = null;
        if(origin != null) {
            byte[] bytes = BitmapCompressor.toBytes(origin);
            result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return result;
    }

    /**
     * The real screen rect's right and bottom serve as width and height; the source can be
     * recycled because scaleWallpaper draws into a new bitmap.
     */
    public static Bitmap loadDefaultWallpaper(Context context) {
        Rect screenRect = ScreenUtil.getRealScreenRect(context);
        int screenWidth = screenRect.right; 
        int screenHeight = screenRect.bottom;
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_wallpaper_01);
        int radius = DensityUtil.dpToPx(context, 13.0f);
        Bitmap result = scaleWallpaper(context, src, radius, screenWidth, screenHeight);
        src.recycle();
        return result;
    }

    private static Bitmap loadSystemWallpaper(Context context) {
    	Rect screenRect = ScreenUtil.getRealScreenRect(context);
    	int screenWidth = screenRect.right;
    	int screenHeight = screenRect.bottom;
        // A null drawable returns null, which makes getCachedWallpaper fall back to the default
        // wallpaper.
        BitmapDrawable d = (BitmapDrawable) WallpaperManager.getInstance(context).getDrawable();
        return d != null ? scaleWallpaper(context, d.getBitmap(), DensityUtil.dpToPx(context, 13.0f), screenWidth, screenHeight) : null;
    }
}
