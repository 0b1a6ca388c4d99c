/*
 * Wraps SubsamplingScaleImageView so that subclasses override three empty hooks instead of
 * registering listeners. The constructor routes the library's scale callback and its load errors
 * to those hooks. onReady passes on the starting scale and readiness. Once the view is ready,
 * every draw computes the rectangle the image covers in view coordinates.
 */
package com.jalvebex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvebex.util.ImageUtils;

/**
 * A zoomable image view with hooks for its subclasses: the scale as it changes, the area the
 * image covers on screen after each draw, and the moment the image is ready or has failed to load.
 */
public class SubsamplingScaleImageViewBase extends SubsamplingScaleImageView {

    public SubsamplingScaleImageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre changes are dropped; only the scale reaches subclasses.
        setOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onScaleChanged(float newScale, int origin) {
                SubsamplingScaleImageViewBase.this.onScaleChanged(newScale);
            }

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
            }
        });
        // A failed load also calls onImageReady, so a subclass waiting for the image stops waiting
        // either way. The other image callbacks keep the library's defaults.
        setOnImageEventListener(new DefaultOnImageEventListener() {
            @Override
            public void onImageLoadError(Exception e) {
                onImageReady();
            }
        });
    }

    /**
     * Shows the image file, turned as its EXIF orientation (1 to 8) says, with pan and zoom on.
     */
    public void setImageFile(String path, int exifOrientation) {
        setOrientation(ImageUtils.getExifRotation(exifOrientation));
        setImage(ImageSource.uri(path));
        setPanZoomEnabled(true);
    }

    public void setImageAsset(String assetName) {
        // Resetting the orientation keeps a rotation left from an earlier file from turning the
        // asset. Pan and zoom are not touched and stay as they were.
        setOrientation(ORIENTATION_0);
        setImage(ImageSource.asset(assetName));
    }

    public void setPanZoomEnabled(boolean enabled) {
        setPanEnabled(enabled);
        setZoomEnabled(enabled);
    }

    protected void onScaleChanged(float scale) {
    }

    protected void setVisibleArea(Rect visibleArea) {
    }

    protected void onImageReady() {
    }

    @Override
    protected void onReady() {
        super.onReady();
        // Subclasses receive the starting scale before onImageReady runs.
        onScaleChanged(getScale());
        onImageReady();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the image is ready its source size is unknown, so no area is reported.
        if (!isReady())
            return;
        PointF corner = sourceToViewCoord(0, 0);
        PointF opposite = sourceToViewCoord(getSWidth(), getSHeight());
        // Min and max are needed because a rotation can put the source origin at any corner; at
        // 180 degrees it lands bottom right. When the image is zoomed in, the rectangle extends
        // past the view's edges.
        setVisibleArea(new Rect(Math.round(Math.min(corner.x, opposite.x)), Math.round(Math.min(corner.y, opposite.y)),
                Math.round(Math.max(corner.x, opposite.x)), Math.round(Math.max(corner.y, opposite.y))));
    }
}
