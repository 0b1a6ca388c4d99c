/*
 * A frame layout that draws evenly spaced grid lines over its children, using a color and a grid
 * size read from the app preferences. The constructor applies the preferences and starts listening
 * for changes to them. A LocationFix event with a valid fix hides the lines, and an invalid one
 * shows them again. The bus subscription lasts from attach to detach.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalvebex.event.LocationFix;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GridlinesOverlay extends FrameLayout implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Paint gridPaint;
    private final float strokeWidth = 2.f;
    private float lineWidth = 1.f;
    private int columns = 0;
    private int rows = 0;

    private boolean gridlinesHidden = false;

    public GridlinesOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridlinesOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // applyPreferences creates gridPaint through setGridlineColor before any draw, so
        // dispatchDraw has a paint to use.
        applyPreferences();
        registerPreferenceListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationFix locationFix) {
        gridlinesHidden = locationFix.valid;
        invalidate();
    }

    public void setGridlineColor(int color) {
        // The paint is created once and reused; later calls only change its color.
        if (gridPaint == null) {
            gridPaint = new Paint();
            gridPaint.setStrokeWidth(strokeWidth);
        }
        gridPaint.setColor(color);
        invalidate();
    }

    public void applyPreferences() {
        setGridlineColor(Preferences.getGridlinesColor(super.getContext()));
        setNumGridLines(Preferences.getGridlinesSetting(super.getContext()));
    }

    /** Accepts "3x3" or "6x4" and configures the gridlines; any other value disables them. */
    public void setNumGridLines(String gridValue) {
        if (gridValue.equals("3x3")) {
            columns = 3;
            rows = 3;
        } else if (gridValue.equals("6x4")) {
            columns = 6;
            rows = 4;
        } else {
            columns = 0;
            rows = 0;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lines are drawn after super.dispatchDraw, so they lie on top of the children.
        super.dispatchDraw(canvas);

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        if (w == 0 || h == 0 || columns == 0 || rows == 0) return;
        if (gridlinesHidden) return;

        // Integer division: w = 1000 with 3 columns gives 333, so lines fall at 333 and 666 and
        // the last column is 334 wide.
        float columnSpacing = w / columns;
        float rowSpacing = h / rows;

        // Counting from 1 to columns - 1 draws only the inner lines; a 3x3 grid gets two vertical
        // and two horizontal lines.
        for (int i = 1; i < columns; i++) {
            float x = columnSpacing * i;
            canvas.drawLine(x, 0, x, h, gridPaint);
        }
        for (int i = 1; i < rows; i++) {
            float y = rowSpacing * i;
            canvas.drawLine(0, y, w, y, gridPaint);
        }

    }

    /**
     * Called when a shared preference is changed, added, or removed. This
     * may be called even if a preference is set to its existing value.
     *
     * <p>This callback will be run on your main thread.
     *
     * @param sharedPreferences The {@link android.content.SharedPreferences} that received
     *            the change.
     * @param key The key of the preference that was changed, added, or
     *            removed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the color and grid-size keys trigger a reapply; other preference changes are
        // ignored.
        if (key.equals(getContext().getString(Resources.Strings.PREF_GRIDLINES_COLOR)) || key.equals(getContext().getString(Resources.Strings.PREF_NUM_GRIDLINES))) {
            applyPreferences();
        }
    }

    private void registerPreferenceListener() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

}
