/*
 * Shows a horizontal strip of captured-image thumbnails and tracks which one is highlighted,
 * driven by EventBus events. ItemHolder events add or select thumbnails, ModeHolder events remove
 * one, and tapping a thumbnail selects it and loads the full image. Each thumbnail view carries
 * its CameraImage as its tag, and the strip is saved through these tags. When the view is
 * destroyed, the tags and the current selection are posted as a sticky ItemSelection, and
 * onViewCreated rebuilds the strip from that event. If an asynchronous load finishes after the
 * view is gone, its image is appended to that saved selection instead.
 */
package com.jalvebex.gui.fragments;

import static com.jalvebex.ptp.Resources.Strings.PREF_CAPTURE_ACTIONS;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvebex.CRApplication;
import com.jalvebex.event.ItemHolder;
import com.jalvebex.event.ItemSelection;
import com.jalvebex.event.ModeHolder;
import com.jalvebex.gui.CardContentsActivity;
import com.jalvebex.gui.ProgressHelper;
import com.jalvebex.gui.Thumbnail;
import com.jalvebex.ptp.Resources;
import com.jalvebex.ptp.Resources.Id;
import com.jalvebex.ptp.Resources.Layout;
import com.jalvebex.util.CameraImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThumbnailStripFragment extends Fragment implements View.OnClickListener {
    /**
     * One default bus is shared by all instances; each instance is registered from onCreateView
     * until onDestroyView.
     */
    protected static final EventBus eventBus = EventBus.getDefault();
    private LinearLayout thumbsLayout;
    private ImageView cardContentsButton;
    /**
     * The root layout of the highlighted thumbnail, or null when none is selected.
     */
    private View selectedThumb;
    private HorizontalScrollView thumbsScroll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        eventBus.register(this);
        return inflater.inflate(Layout.thumbnail_strip_fragment, container,
                                       false);
    }

    @Override
    public void onDestroyView() {
        eventBus.unregister(this);

        // Tags are read in child order, so the rebuilt strip keeps the same left-to-right order.
        int count = thumbsLayout.getChildCount();
        CameraImage[] images = new CameraImage[count];
        for (int i = 0; i < count; ++i)
            images[i] = (CameraImage) thumbsLayout.getChildAt(i).getTag();
        CameraImage current =
                selectedThumb != null ? (CameraImage) selectedThumb.getTag() :
                        null;
        // Posted as sticky so the next strip's onViewCreated can still read it, even though no
        // subscriber is registered in between.
        eventBus.postSticky(new ItemSelection(images, current));

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemHolder holder) {
        // A holder without an item clears the highlight and adds nothing.
        if (holder.item == null) {
            selectThumbnail(null);
        } else {
            final CameraImage image = holder.item;
            final boolean select;

            if (CRApplication.isShareApp()) {
                select = holder.selected;

                int count = thumbsLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = thumbsLayout.getChildAt(i);

                    // Matching is by hashCode, so an image already in the strip is only selected
                    // and never added twice; in this branch it is selected even when
                    // holder.selected is false.
                    if (((CameraImage) view.getTag()).hashCode() ==
                        image.hashCode()) {
                        selectThumbnail(thumbsLayout.getChildAt(i));
                        return;
                    }
                }
            } else
                // Select the new thumbnail only when a capture action is set.
                select = !PreferenceManager.getDefaultSharedPreferences(
                                   getActivity()).getString(
                        getString(PREF_CAPTURE_ACTIONS), "None").equals("None");

            // A new image takes the asynchronous load path, so its thumbnail joins the strip only
            // once the image arrives.
            addThumbnail(image, select, false);
        }
    }

    private void addThumbnail(final CameraImage image, final boolean select,
                              final boolean loaded) {
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout thumbView =
                (RelativeLayout) inflater.inflate(Layout.thumbnail, null);
        thumbView.setTag(image);

        Thumbnail thumbImage =
                (Thumbnail) thumbView.findViewById(Id.imageViewThumb);
        thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing unless the image passes checkFormat(true), and tapping the
                // thumbnail that is already selected does not reload it.
                if (image.checkFormat(true)) {
                    if (selectedThumb == null ||
                        !v.equals(selectedThumb.findViewById(
                                Id.imageViewThumb))) {
                        selectThumbnail(thumbView);
                        image.loadFullImage();
                    }
                }
            }
        });

        if (loaded) {
            thumbImage.setImage(image.getThumbFile());
            insertThumbnail(select, thumbView);
        } else {
            // This listener decides when the thumbnail is inserted; on cancel or failure the
            // thumbnail never joins the strip.
            image.displayIn(thumbImage, new DisplayImageOptions.Builder().cacheOnDisc(true).build(),
                                   new ImageLoadingListener() {
                                       @Override
                                       public void onLoadingStarted(String imageUri,
                                                     View view) {
                                           // don't care
                                       }

                                       @Override
                                       public void onLoadingCancelled(String imageUri,
                                                     View view) {
                                           promptCaptureAction();
                                       }

                                       @Override
                                       public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                           // A strip whose view is gone hands the image on: to
                                           // the strip that has taken its place, if any, and
                                           // through the strip it saved for the next view.
                                           if (getView() == null) {
                                               ItemSelection saved = eventBus.getStickyEvent(ItemSelection.class);
                                               // The saved array grows by one. For example, three
                                               // saved images become four, with this image at index
                                               // 3, and the current selection moves to it only if
                                               // select was set; the reposted ItemHolder reaches
                                               // whichever strip is registered now.
                                               CameraImage[] images = Arrays.copyOf(saved.items, saved.items.length + 1);
                                               images[saved.items.length] = image;
                                               eventBus.postSticky(new ItemSelection(images, select ? image : saved.current));
                                               eventBus.post(new ItemHolder(image));
                                               return;
                                           }
                                           // The thumbnail is inserted before the progress check,
                                           // so it is already visible when any dialog is
                                           // dismissed.
                                           insertThumbnail(select, thumbView);
                                           promptCaptureAction();
                                       }

                                       @Override
                                       public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     FailReason failReason) {
                                           promptCaptureAction();
                                           image.cancelThumbnail();
                                       }
                                   });
        }
    }

    /**
     * The selection is applied before the view joins the layout. A one-shot layout listener then
     * scrolls the strip to its right end once the new child has been laid out, which brings the
     * newest thumbnail into view.
     */
    private void insertThumbnail(boolean select, RelativeLayout thumbView) {
        if (select)
            selectThumbnail(thumbView);
        thumbsLayout.addView(thumbView);

        ViewTreeObserver.OnGlobalLayoutListener listener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {
                        thumbsScroll.fullScroll(View.FOCUS_RIGHT);
                        // Below API 16 only the older removal method exists; in both cases the
                        // listener removes itself after its first call.
                        if (android.os.Build.VERSION.SDK_INT < 16)
                            thumbsLayout.getViewTreeObserver().
                                    removeGlobalOnLayoutListener(this);
                        else
                            thumbsLayout.getViewTreeObserver().
                                    removeOnGlobalLayoutListener(this);
                    }
                };
        thumbsLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Dismisses the shared progress dialog only when no capture action is configured (the
     * preference reads "None", which is also its default); otherwise the dialog is left open.
     */
    protected void promptCaptureAction() {
        // A strip that has left its activity has no dialog to dismiss.
        if (getActivity() == null)
            return;
        final String captureActionKey = getString(PREF_CAPTURE_ACTIONS);
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String captureAction = pref.getString(captureActionKey,
                                                               "None");
        if (captureAction.equals("None"))
           ProgressHelper.getInstance().dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        thumbsLayout =
                (LinearLayout) view.findViewById(Id
                                                  .linearLayoutThumbsCollection);
        thumbsScroll =
                (HorizontalScrollView) view.findViewById(Id
                                                          .horizontalScrollViewThumbs);
        cardContentsButton =
                (ImageView) view.findViewById(Id.imageViewCardContents);
        cardContentsButton.setOnClickListener(this);

        // Rebuilds the strip from the sticky selection saved by an earlier view, with loaded set
        // to true, so each thumbnail is shown from its thumb file at once and inserted in the
        // saved order.
        ItemSelection event = eventBus.getStickyEvent(ItemSelection.class);
        if (event != null)
            for (CameraImage item : event.items)
                addThumbnail(item, item.equals(event.current), true);
    }

    @SuppressLint("NewApi")
    private void selectThumbnail(View thumbView) {
        // Passing null clears the highlight. Otherwise the previous thumbnail first takes the new
        // one's current, unselected background, and only then does the new one get the white
        // rounded background; reversing these steps would copy the highlight instead.
        if (selectedThumb != null)
            if (thumbView == null) {
                setThumbnailBackground(selectedThumb, null);
                selectedThumb = null;
                return;
            } else
                setThumbnailBackground(selectedThumb,
                                              thumbView.getBackground());
        if (thumbView == null)
            return;

        thumbView.setBackgroundResource(
                Resources.Drawable.rounded_corners_white_bg);
        selectedThumb = thumbView;
    }

    private void setThumbnailBackground(View view, Drawable drawable) {
        // Uses setBackgroundDrawable below API 16 and setBackground from 16 on; the drawable
        // always goes to selectedThumb, so callers invoke this while that field still holds the
        // thumbnail to change.
        if (android.os.Build.VERSION.SDK_INT < 16)
            selectedThumb.setBackgroundDrawable(drawable);
        else
            selectedThumb.setBackground(drawable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModeHolder holder) {
        // Removes only the first thumbnail whose image index equals the event's object id, then
        // stops, so the shifted child positions are not walked.
        int count = thumbsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = thumbsLayout.getChildAt(i);

            if (((CameraImage) view.getTag()).getIndex() ==
                holder.objectInfo.objectId) {
                thumbsLayout.removeView(view);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the card-contents icon opens CardContentsActivity.
        startActivity(new Intent(getActivity(), CardContentsActivity.class));
    }
}
