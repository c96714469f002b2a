/*
 * Custom view that redraws one filled wave shape on each onDraw. It traces a sine from left to
 * right and then closes the path along the bottom edge. The colour is fixed in the constructor,
 * and the one Path object is reset and reused for every frame.
 */
package com.dordanex.softwareupdate.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wave at the bottom of the scan screen: one sine period across the view's width, filled
 * down to its bottom edge.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 128 of 255, about half transparent, lets the background show through the wave.
        paint.setColor(Color.argb(128, 255, 255, 255));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The reused path is cleared first, otherwise each frame would add onto the last one.
        path.reset();
        path.moveTo(0, height);
        // Samples every 4 pixels and joins them with straight lines. When the width is not a
        // multiple of 4 the last sample falls short of it, and the lineTo after the loop closes
        // that gap.
        for (int x = 0; x <= width; x += 4) {
            // The baseline is half the height and the amplitude a quarter, both in integer
            // division. For example, with height 100 and width 400, x 100 gives 50 + 25 × sin(π/2)
            // = 75, and x 200 is back at 50.
            path.lineTo(x, (float) (height / 2 + height / 4 * Math.sin(2 * Math.PI * x / width)));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
