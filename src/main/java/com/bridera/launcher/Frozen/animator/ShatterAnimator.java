/*
 * Runs progress from 0 to 1 over 1000 ms and paints a grid of Shards, one per cell of the bounds,
 * colored from evenly spaced pixels of the bitmap. The host must call drawShards from onDraw. Each
 * call advances every shard by the current progress and invalidates the host, so drawing repeats
 * each frame until the animator stops.
 */
package com.bridera.launcher.Frozen.animator;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ShatterAnimator extends ValueAnimator
{

   private Shard[][] shards;
   private Paint paint = new Paint();
   private View host;

   public ShatterAnimator(View target, Bitmap bitmap, Rect bounds)
   {
      this.host = target;
      setFloatValues(new float[] {0.0f, 1.0f});
      setDuration(1000);
      shards = buildShardGrid(bitmap, bounds);
   }

   private Shard[][] buildShardGrid(Bitmap bitmap, Rect bounds)
   {
      int w = bounds.width();
      int h = bounds.height();
      // No grid means drawShards draws nothing, as for bounds smaller than one cell.
      if (w < Shard.cellSize || h < Shard.cellSize)
         return null;
      int horizontalCount = w / Shard.cellSize;
      int verticalCount = h / Shard.cellSize;
      // A 148 px wide bitmap over 7 columns samples every 21 px: columns 0, 21 and so on up to
      // 126.
      int hSampleInterval = bitmap.getWidth() / horizontalCount;
      int vSampleInterval = bitmap.getHeight() / verticalCount;
      Shard[][]  gridArray = new Shard[verticalCount][horizontalCount];
      for (int i = 0; i < verticalCount; i++)
      {
         for (int j = 0; j < horizontalCount; j++)
         {
            int px = bitmap.getPixel(j * hSampleInterval, i * vSampleInterval);
            Point point = new Point(j, i);
            gridArray[i][j] = Shard.create(px, bounds, point);
         }
      }
      return gridArray;
   }

   public void drawShards(Canvas c)
   {
      // The isStarted check means nothing is painted before start or after the end.
      if (isStarted() && shards != null)
      {
          for (Shard[] shardList : shards)
          {
              for (Shard shard : shardList)
              {
                  shard.update(((Float) getAnimatedValue()).floatValue());
                  paint.setColor(shard.color);
                  // The shard's alpha scales the color's own alpha, up to opaque.
                  paint.setAlpha(Math.min(255, (int) (Color.alpha(shard.color) * shard.alpha)));
                  c.drawRect(shard.rect, paint);
              }
          }
         host.invalidate();
      }
   }

    @Override
    public void start()
    {
        super.start();
        // Invalidating here triggers the first onDraw, which keeps the frame loop going.
        host.invalidate();
    }
}
