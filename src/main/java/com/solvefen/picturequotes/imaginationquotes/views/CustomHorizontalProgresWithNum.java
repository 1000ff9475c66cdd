/*
 * Draws the bar as its ProgressBar style does, then paints the progress as a whole percentage
 * centred over it, using one black anti-aliased paint that the constructor sets up.
 */
package com.solvefen.picturequotes.imaginationquotes.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar (its style is set in the layout) that draws its percentage over the
 * bar.
 */
public class CustomHorizontalProgresWithNum extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomHorizontalProgresWithNum(Context context, AttributeSet attrs) {

        super(context, attrs);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Integer arithmetic truncates the result, and multiplying before dividing keeps small
        // fractions from becoming 0: progress 37 of max 200 gives 3700 / 200 = 18, so "18%".
        String text = getProgress() * 100 / getMax() + "%";
        // ascent is negative, so this baseline puts the middle of the text box at the middle of
        // the view: height 40, ascent -13 and descent 3 give (40 - 3 + 13) / 2 = 25, so the text
        // spans 12 to 28 around 20.
        float baseline = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);

    }

}
