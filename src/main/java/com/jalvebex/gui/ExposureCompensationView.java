/*
 * Draws an exposure scale on a button. The scale has ticks and stop numbers spanning three stops
 * either side of exposureOffset, in steps chosen by spacing, plus a fixed centre marker, + and -
 * signs at the ends, and a marker for each bracket value. Each setter stores its value and calls
 * invalidate(), and onDraw reads all the fields, so they can be set in any order. Ticks beyond the
 * compensation limits, widened by the bracket limits, are left out.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.ArrayList;

public class ExposureCompensationView extends Button {
    private float maxExposureComp;
    private float minExposureComp;
    private float spacing;
    private float exposureOffset;
    private float maxExposureBracket;
    private float minExposureBracket;
    private ArrayList<Float> bracketValues;
    private Paint paint;

    public ExposureCompensationView(Context context) {
        super(context);
        bracketValues = new ArrayList<Float>();
        paint = new Paint();
        paint.setColor(0xFF000000);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }

    public ExposureCompensationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bracketValues = new ArrayList<Float>();
        paint = new Paint();
        paint.setColor(0xFF000000);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }

    public ExposureCompensationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bracketValues = new ArrayList<Float>();
        paint = new Paint();
        paint.setColor(0xFF000000);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }

    public void setMaxExposureComp(float value) {
        maxExposureComp = value;
        invalidate();
    }
    public void setMinExposureComp(float value) {
        minExposureComp = value;
        invalidate();
    }
    public void setSpacing(float value) {
        spacing = value;
        invalidate();
    }
    public void setExposureOffset(float value) {
        exposureOffset = value;
        invalidate();
    }
    public void setMaxExposureBracket(float value) {
        maxExposureBracket = value;
        invalidate();
    }
    public void setMinExposureBracket(float value) {
        minExposureBracket = value;
        invalidate();
    }

    /** Adds a bracket value. Returns true if added, false if the value was outside the brackets */
    public boolean addBracketValue(float value) {
        // Both ends are inclusive: with brackets -2 and 2, the value 2 is added and 2.5 is
        // refused. Before the bracket limits are set, both are 0, so only 0 passes.
        if ((value < minExposureBracket) || (value > maxExposureBracket)) {
            // value outside brackets
            return false;
        }
        bracketValues.add(value);
        invalidate();
        return true;
    }

    public void clearBracketValues() {
        bracketValues.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The scale reaches past the compensation limits by the bracket limits. The fields keep
        // their values, so every draw shows the same range.
        float minLimit = minExposureComp + minExposureBracket;
        float maxLimit = maxExposureComp + maxExposureBracket;

        // Equal limits leave nothing to draw; with every field still 0 after construction, onDraw
        // stops here.
        if (minLimit == maxLimit) return;

        float left = 5.0f;
        float top = 5.0f;
        float right = 5.0f;
        float bottom = 5.0f;
        float w = getWidth() - left - right;
        float h = getHeight() - top - bottom;
        float outer_h_offset = 1.8f;

        /* centre of the scale */
        float centerX = w / 2.0f + left;

        float topOfMarker = (top + 4.0f + (h*3)/5);
        float bottomOfMarker = (h + bottom);
        canvas.drawRect(centerX-3.0f, topOfMarker, centerX+3.0f, bottomOfMarker-1, paint);

        // spacing 2 gives third stops, 1 gives half stops, and any other value gives whole stops.
        float step = 1.0f;
        if (spacing == 2) {
            step = 1.0f/3;
        } else if (spacing == 1) {
            step = 1.0f/2;
        }

        /* the scale covers three stops either side of the exposure offset */
        float offset = exposureOffset - 3.0f;
        float end = exposureOffset + 3.0f;

        // divisor is the width of one tick cell, and the scale holds (6 + step) / step cells. With
        // w = 380 and third stops: 380 / 3 / (6 + 1/3) = 20, so 19 cells of 20 px fill the width.
        float divisor = w * step;
        divisor = divisor / (end - offset + step);
        float outer_offset = left;

        int count = 0;
        // The 0.1 tolerance lets the last tick be drawn even if repeated float additions of step
        // overshoot end slightly. Skipped ticks still advance count, so every drawn tick keeps its
        // own cell.
        for (float i = offset; i < end + 0.1d; i += step) {
            if (i + 0.1d < minLimit) {
                ++count;
                continue;
            }
            if (i - 0.1d > maxLimit) {
                ++count;
                continue;
            }

            // d2 is the distance from i to the nearest whole number, between 0 and 0.5. d2 - d2*d2
            // is 0.22 at a third and 0.25 at a half, giving dots, and 0 at a whole stop, giving a
            // label.
            float d2 = Math.abs(i) - (float)Math.floor(Math.abs(i));
            if (d2 > 0.50f) d2 = 1.00f - d2;
            if (Math.abs(d2 - d2 * d2) >= 0.15) {
                canvas.drawCircle(divisor * count + divisor /2 + left, h/ outer_h_offset + top - 1.0f, 4.0f, paint);
            } else {
                // Stops are labelled by absolute value, with a bar at zero; the end signs show the
                // direction.
                int e = Math.round(i);
                e = Math.abs(e);
                paint.setTextSize(20.0f);

                String str = "|";
                if (e != 0)
                    str = String.format("%d", e);

                float textWidth = paint.measureText(str);
                canvas.drawText(str, outer_offset + divisor * count + (divisor-textWidth)/2, getHeight()/ outer_h_offset +top, paint);
            }
            ++count;
        }

        String str;
        int pad = 2;
        paint.setTextSize(24.0f);
        float fontVCenter = top + (paint.getFontSpacing()*2)/3 - pad*2;
        str = "-";
        if (offset >= 0)
            str = "+";
        canvas.drawText(str, pad + left, fontVCenter, paint);

        str = "-";
        if (end >= 0)
            str = "+";
        canvas.drawText(str, left + w - paint.measureText(str) - pad, fontVCenter, paint);

        for (int i = 0; i < bracketValues.size(); i++) {
            // The factor spacing + 1 turns divisor into the width of one stop for spacing 0, 1 and
            // 2. A bracket value is therefore a distance in stops from the centre marker, which
            // sits on the exposureOffset tick.
            float bracketX = centerX + bracketValues.get(i) * divisor * (spacing+1);
            canvas.drawRect(bracketX - 3.0f, topOfMarker, bracketX + 3.0f, bottomOfMarker - 2.0f, paint);
        }
    }

}
