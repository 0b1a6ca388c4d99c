/*
 * Image view on the subsampling base view that draws optional grid lines and a centered
 * translucent watermark over the image. It also writes the zoom percentage into an attached scale
 * TextView and shows or hides an attached filename TextView. Settings are read from Preferences in
 * the constructor and re-applied from onSharedPreferenceChanged whenever a matching key changes.
 * Watermark size and position depend on the view's width and height, so they are recomputed in
 * onSizeChanged and onLayout. Loading a file shows a "Rendering Image" message, which onImageReady
 * dismisses after a delay.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.CRApplication;
import com.jalvebex.SubsamplingScaleImageViewBase;
import com.jalvebex.event.LocationFix;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.Preferences;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CRImageView extends SubsamplingScaleImageViewBase implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final float baseScale = 2f;

    private Paint gridlinePaint;
    /**
     * Area the grid is drawn in; setVisibleArea sets it, and onDraw falls back to the whole canvas
     * only while it is still null.
     */
    private Rect gridBounds;
    /**
     * Both overlay TextViews are held weakly so this view does not keep them alive, and every use
     * checks get() for null.
     */
    private WeakReference<TextView> scaleTextView;
    private WeakReference<TextView> filenameView;
    private int gridColsCount = 0;
    private int gridRowsCount = 0;
    private boolean filenameVisible = false;
    private String watermarkText = "";
    private boolean watermarkOn = false;
    private TextPaint watermarkPaint = new TextPaint();
    /**
     * Distance from the bottom of the view to the watermark baseline, computed by
     * updateWatermarkMetrics and subtracted from the height in onDraw.
     */
    private int watermarkBaseline;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     */
    private Handler handler;

    public CRImageView(Context context, AttributeSet attr) {
        super(context, attr);

        watermarkPaint.setColor(Color.GRAY);
        watermarkPaint.setTextAlign(Paint.Align.CENTER);
        watermarkPaint.setAntiAlias(true);
        // An alpha of 127 out of 255 draws the gray watermark about half transparent.
        watermarkPaint.setAlpha(127);

        applyGridPrefs();
        registerPrefListener();

        handler = new Handler();
        // The width may still be 0 at this point, giving a text size of 0; onSizeChanged and
        // onLayout size it again once the view has real dimensions.
        setWatermark(Preferences.getWatermarkText(getContext()));
        setWatermarkEnabled(Preferences.isWatermarkEnabled(getContext()));
    }

    private void registerPrefListener() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * A null view clears the text of the previously attached view and detaches it; a non-null view
     * is attached, shown or hidden from preferences, and given the name.
     */
    public void setFilenameOverlay(TextView textView, String name) {
        if (textView == null) {
            if (filenameView != null && filenameView.get() != null)
                filenameView.get().setText("");
            filenameView = null;
        }
        else {
            filenameView = new WeakReference<TextView>(textView);
            updateFilenameOverlayLayout();

            textView.setText(name);
        }
    }

    /**
     * The filename overlay preference decides both views: when it is shown, the scale text has no
     * bottom padding; when it is hidden, the scale text gets 20 px of bottom padding.
     */
    protected void updateFilenameOverlayLayout() {
        if ((filenameView == null) || (filenameView.get() == null))
            return;

        if (Preferences.isFilenameOverlayEnabled(getContext())) {
            filenameView.get().setVisibility(View.VISIBLE);
            if ((scaleTextView != null) && (scaleTextView.get() != null))
                scaleTextView.get().setPadding(20, 0, 0, 0);
        }
        else {
            filenameView.get().setVisibility(View.GONE);
            if ((scaleTextView != null) && (scaleTextView.get() != null))
                scaleTextView.get().setPadding(20, 0, 0, 20);
        }
    }

    /**
     * The text size must be set before updateWatermarkMetrics, because the measured bounds depend
     * on it.
     */
    protected void setWatermark(String text) {
        watermarkText = text;

        fitWatermarkTextSize();
        updateWatermarkMetrics();

        invalidate();
    }

    public void setWatermarkEnabled(boolean enabled) {
        watermarkOn = enabled;
        invalidate();
    }

    @Override
    public void setImageFile(String file, int orientation) {
        setImageFile(file, orientation, false);
    }

    /**
     * The wait message is skipped for fade-in loads and in the share app; otherwise onImageReady
     * dismisses it.
     */
    public void setImageFile(String file, int orientation, boolean fadeIn) {
        if (!fadeIn && !CRApplication.isShareApp())
            ProgressHelper.getInstance().showMessage("Rendering Image", "Please wait...");
        super.setImageFile(file, orientation);
    }

    @Override
    public void setImageAsset(String assetName) {
        super.setImageAsset(assetName);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Subscribed only while attached, because onDetachedFromWindow unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationFix locationFix) {
        filenameVisible = locationFix.valid;
        invalidate();
    }

    /**
     * The paint is created on the first call with a 2 px stroke; later calls change only its
     * color.
     */
    public void setGridlineColor(int color) {
        if (gridlinePaint == null) {
            gridlinePaint = new Paint();
            gridlinePaint.setStrokeWidth(2);
        }
        gridlinePaint.setColor(color);
        invalidate();
    }

    /**
     * A null argument blanks the text of any current view before dropping it, so no stale
     * percentage stays on screen.
     */
    public void setScaleTextView(TextView textView) {
        if (textView == null) {
            TextView v = null;
            if (scaleTextView != null)
                v = scaleTextView.get();
            if (v != null)
                v.setText("");
            scaleTextView = null;
        }
        else
            scaleTextView = new WeakReference<TextView>(textView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Re-read on every layout so that size and baseline use the final view dimensions.
        setWatermark(Preferences.getWatermarkText(getContext()));
    }

    public void applyGridPrefs() {
        setGridlineColor(Preferences.getGridlinesColor(super.getContext()));
        setNumGridLines(Preferences.getGridlinesSetting(super.getContext()));
    }

    /**
     * Only "3x3" and "6x4" turn the grid on; any other value sets both counts to 0, and onDraw
     * then skips the grid.
     */
    public void setNumGridLines(String setting) {
        if (setting.equals("3x3")) {
            gridColsCount = 3;
            gridRowsCount = 3;
        }
        else if (setting.equals("6x4")) {
            gridColsCount = 6;
            gridRowsCount = 4;
        }
        else {
            gridColsCount = 0;
            gridRowsCount = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (gridBounds == null)
            gridBounds = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

        // draw grid
        if ((gridColsCount > 0) && (gridRowsCount > 0)) {
            // The division is between ints, so for a width of 1000 and 3 columns boxWidth is 333
            // and the lines fall at 333 and 666 from the left edge.
            float boxWidth = gridBounds.width() / gridColsCount;
            float boxHeight = gridBounds.height() / gridRowsCount;
            // Starting at 1 and stopping before the count draws only the inner lines, for example
            // 2 vertical lines for 3 columns.
            for (int i = 1; i < gridColsCount; i++)
                canvas.drawLine(boxWidth * i + gridBounds.left, gridBounds.top, boxWidth * i + gridBounds.left, gridBounds.bottom, gridlinePaint);
            for (int i = 1; i < gridRowsCount; i++)
                canvas.drawLine(gridBounds.left, boxHeight * i + gridBounds.top, gridBounds.right, boxHeight * i + gridBounds.top, gridlinePaint);
        }

        // draw watermark
        if (watermarkOn)
            canvas.drawText(watermarkText, getWidth() / 2, getHeight() - watermarkBaseline, watermarkPaint);
    }

    /**
     * Each setting is matched by key: grid color or count re-applies both grid prefs, and a
     * watermark text change also re-reads the enabled flag.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getContext().getString(Resources.Strings.PREF_GRIDLINES_COLOR)) || key.equals(getContext().getString(Resources.Strings.PREF_NUM_GRIDLINES)))
            applyGridPrefs();

        if (key.equals("Filename Overlay"))
            updateFilenameOverlayLayout();

        if (key.equals(getContext().getString(Resources.Strings.PREF_WATERMARK_TEXT))) {
            setWatermark(Preferences.getWatermarkText(getContext()));
            setWatermarkEnabled(Preferences.isWatermarkEnabled(getContext()));
        }
        if (key.equals(getContext().getString(Resources.Strings.PREF_WATERMARK_ENABLED)))
            setWatermarkEnabled(Preferences.isWatermarkEnabled(getContext()));
    }

    /**
     * The scale is shown as a rounded percentage; for example, 0.3333 becomes 33.33 and is shown
     * as "33%", and 1.5 is shown as "150%".
     */
    @Override
    protected void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        if (scaleTextView == null)
            return;

        TextView textView = scaleTextView.get();

        if (textView != null) {
            float percent = scale * 100f;

            textView.setText(Integer.toString(Math.round(percent)) + "%");
        }
    }

    /**
     * Replaces the grid area instead of calling the superclass, so later grids line up with the
     * visible image area.
     */
    @Override
    protected void setVisibleArea(Rect visibleArea) {
        gridBounds = visibleArea;
    }

    /**
     * Dismissal waits 1250 ms after the image is ready, through the handler's looper.
     */
    @Override
    protected void onImageReady() {
        super.onImageReady();

        // get rid of spinner
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressHelper.getInstance().dismiss();
            }
        }, 1250);
    }

    /**
     * Swaps in the placeholder asset, detaches and blanks both overlay TextViews, and turns pan
     * and zoom off.
     */
    public void resetImage() {
        setImageAsset(getContext().getString(Resources.Strings.AndroidPlaceholder));
        setScaleTextView(null);
        setFilenameOverlay(null, "");
        setPanZoomEnabled(false);
    }

    /**
     * Centers the text vertically: with a height of 1000 and bounds from -70 to 20, h is 90 and
     * the baseline offset is 455 + 20 = 475, so the text is drawn at y 525 and spans 455 to 545.
     */
    void updateWatermarkMetrics() {
        // reset scaleX as initial measurement before further measurements
        watermarkPaint.setTextScaleX(1);

        Rect bounds = new Rect();
        watermarkPaint.getTextBounds(watermarkText, 0, watermarkText.length(), bounds);
        int h = bounds.bottom - bounds.top;

        watermarkBaseline = (getHeight() - h) / 2 + bounds.bottom;
    }

    /**
     * The text size is one twelfth of the view width, so a 1200 px wide view gives 100 px text; an
     * empty watermark keeps its previous size.
     */
    void fitWatermarkTextSize() {
        if (watermarkText.isEmpty())
            return;
        float candidate = (float) getWidth() / 12.0f;
        watermarkPaint.setTextSize(candidate);
    }

    /**
     * Size and baseline are recomputed whenever the dimensions change, because both use getWidth
     * and getHeight.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitWatermarkTextSize();
        updateWatermarkMetrics();
    }
}
