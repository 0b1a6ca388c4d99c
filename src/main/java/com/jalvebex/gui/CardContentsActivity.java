/*
 * Shows the camera card's images as a grid of thumbnails, and lets the user open one full screen
 * or pick several to save to the device or delete from the camera. onCreate registers on the event
 * bus and posts a SilentEvent. The image list arrives as a ThumbnailList event, which fills
 * imageHandles and installs the click listener and a GalleryAdapter. The Delete and Save menu
 * items set deleteMode or saveMode and start an action mode, in which grid clicks toggle positions
 * in selectedPositions. The action item then runs deleteSelectedImages or saveSelectedImages, and
 * closing the action mode clears the selection and both modes.
 */
package com.jalvebex.gui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvebex.CRApplication;
import com.jalvebex.event.ItemListConfig;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.event.SilentEvent;
import com.jalvebex.event.ThumbnailList;
import com.jalvebex.gui.fragments.MessageHelper;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.CameraImage;
import com.jalvebex.util.ImageUtils;
import com.jalvebex.util.Preferences;
import com.jalvebex.util.ProgressTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardContentsActivity extends CRFragmentActivity implements ActionMode.Callback {
    private static final String logTag = "CardContentsActivity";

    private GridView gridView;

    /**
     * Image list from the last ThumbnailList event. It is null until one arrives, and both the
     * adapter and the click handler index into it by grid position.
     */
    private ArrayList<CameraImage> imageHandles;
    /**
     * Grid positions the user picked in action mode, in click order, used as indexes into
     * imageHandles. It is emptied after each save or delete and when the action mode ends.
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * deleteMode and saveMode are set by the menu before the action mode starts and reset in
     * onDestroyActionMode. Where both are checked, deleteMode is tested first.
     */
    private boolean deleteMode;
    private boolean saveMode;
    /**
     * First item of the action-mode menu, kept so that clicks can rewrite its title with the
     * selection count.
     */
    private MenuItem actionModeItem;
    private ActionBar actionBar;
    private ProgressDialog progressDialog;
    /**
     * savedCount and failedCount count results for the running save batch; the batch ends when
     * their sum reaches its size.
     */
    private int savedCount;
    private int failedCount;
    private final EventBus eventBus = EventBus.getDefault();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resources.Layout.card_contents_layout);

        gridView = (GridView) findViewById(Resources.Id.gridviewThumbnailGallery);
        // Passing false, false means thumbnail loading is not paused while the grid scrolls or
        // flings.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
        int thumbDesiredSize = 140;
        gridView.setColumnWidth(thumbDesiredSize);

        // Columns that fit the screen at 140 each, truncated: a 400 dp wide screen gives 400 /
        // 140, which truncates to 2 columns.
        int numColumns = (int)(ImageUtils.getScreenWidthDp(this) / thumbDesiredSize);

        gridView.setNumColumns(numColumns);

        selectedPositions = new ArrayList<Integer>();

        actionBar = getActionBar();

        eventBus.register(this);

        eventBus.post(new SilentEvent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(Preferences.isClientMode(this)) {
            return false;
        } else {
            /* the option menu (delete, save) is only
             * offered outside client mode */
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(Resources.Menu.card_contents, menu);

            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Both items start the same action mode, with this class as its callback. The flag set
        // here decides which action it performs and which titles it shows.
        if(itemId == Resources.Id.itemDelete) {
            deleteMode = true;
            startActionMode(this);
            return true;
        } else if(itemId == Resources.Id.itemSave) {
            saveMode = true;
            startActionMode(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops further ThumbnailList deliveries to an activity that is going
        // away.
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * ASYNC mode runs this on a bus background thread rather than the main thread, so the adapter
     * is installed via runOnUiThread. Each new list replaces imageHandles and gets a fresh
     * adapter.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ThumbnailList event){
        imageHandles = event.items;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                /* check if we're in delete/save mode or not */

                /* in delete and save mode a click toggles the
                *  selection of the image, marked by its background */
                if(saveMode || deleteMode) {
                    // The tag is set by setItemSelected, which getView calls, so every shown cell
                    // carries it; unboxing reads the cell's current selection state.
                    final boolean isSelected = (Boolean) view.getTag(Resources.Strings.CARD_CONTENTS_TAG_BOOL_KEY);
                    if (isSelected) {
                        setItemSelected((ImageView) view, false);
                        // Integer.valueOf makes this remove(Object), which drops the position
                        // value; remove(int) would instead drop the element at that index.
                        selectedPositions.remove(Integer.valueOf(position));
                    } else {
                        setItemSelected((ImageView) view, true);
                        selectedPositions.add(Integer.valueOf(position));
                    }
                    // The title shows the new count; for example, selecting a third image gives
                    // "Delete 3 items".
                    if (deleteMode) {
                        actionModeItem.setTitle(
                                String.format("Delete %d items", selectedPositions.size())
                        );
                    } else if (saveMode) {
                        actionModeItem.setTitle(
                                String.format("Save %d items", selectedPositions.size())
                        );
                    }
                } else {
                    /* open image in full screen if it's safe */
                    final CameraImage image = imageHandles.get(position);
                    if(!image.checkFormat(true))
                        return;

                    /* we're in normal mode so
                     *  show the fullscreen activity */
                    openImagePager(position);
                }
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter each time, so getCount and getView read the list just stored in
                // imageHandles.
                gridView.setAdapter(new GalleryAdapter());
            }
        });
    }

    /**
     * The boolean tag under CARD_CONTENTS_TAG_BOOL_KEY and the background always change together,
     * so the click handler can read the state back from the view. Passing false sets the
     * background to fully transparent.
     */
    protected void setItemSelected(ImageView layout, boolean isSelected) {
        if(!isSelected) {
            layout.setTag(Resources.Strings.CARD_CONTENTS_TAG_BOOL_KEY, false);
            layout.setBackgroundColor(0x00000000);
        } else {
            layout.setTag(Resources.Strings.CARD_CONTENTS_TAG_BOOL_KEY, true);
            layout.setBackgroundResource(Resources.Drawable.rounded_corners_white_bg);
        }
    }

    /**
     * Posts the image list as a sticky ItemListConfig for the
     * pager and opens it at the given position.
     */
    private void openImagePager(final int position) {
        final Intent intent = new Intent(this, ImagePagerActivity.class);
        // postSticky keeps the event on the bus after delivery, so the pager started next receives
        // the list when it registers. The position travels separately as an intent extra.
        eventBus.postSticky(new ItemListConfig(imageHandles));
        intent.putExtra("com.jalvebex.IMAGE_POSITION", position);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Queues a full-size load of each selected image and saves a copy of each one that loads,
     * showing progress in a dialog. The loads finish in callbacks after this method returns. Each
     * callback counts a success or a failure, and the one that brings savedCount plus failedCount
     * to the batch size dismisses the dialog. With nothing selected, the method returns before any
     * dialog is created.
     */
    private void saveSelectedImages() {
        final Iterator<Integer> iter =
                selectedPositions.iterator();

        final int total = selectedPositions.size();
        if(total == 0) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        // This no-op listener only makes the dialog create the Cancel button; the real handler is
        // attached after show().
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing,
            }
        });
        // Not cancelable, so back or an outside touch cannot close the dialog while saves are
        // pending. It closes only once every load has reported back.
        progressDialog.setCancelable(false);
        progressDialog.setMax(total);
        progressDialog.setIcon(Resources.Drawable.ic_jalvebex_launcher);
        progressDialog.setProgress(0);
        progressDialog.setTitle("Saving Image(s)");
        progressDialog.setMessage("Saving...");
        savedCount = 0;
        failedCount = 0;

        /* determinate horizontal progress */
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        // getButton returns the button only after the dialog is shown, hence the call after
        // show(). Replacing the button's own click listener keeps the dialog open on Cancel, where
        // the default button handling would dismiss it.
        final Button cancelButton =
                progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* stop all loading and disable the button */
                ImageLoader.getInstance().stop();
                progressDialog.setMessage("Cancelling save operation(s). Please wait...");
                cancelButton.setEnabled(false);
            }
        });
        // Each pass captures its own nextImage, so the callbacks save and name the right image
        // whatever order the loads finish in.
        while(iter.hasNext()) {
            final CameraImage nextImage =
                    imageHandles.get(iter.next());

            // Hands nextImage to the image downloader as its extra.
            // Kept on disc: the saved copy is made from the disc-cache file.
            DisplayImageOptions aDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).extraForDownloader(nextImage).build();

            nextImage.loadImage(aDisplayOptions, true, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String pUri, View pView) {
                    /* do nothing */
                }

                @Override
                public void onLoadingComplete(String pUri, View pView, Bitmap pFinalImage) {
                    try {
                        // A save that throws counts as a failure but still falls through to the
                        // completion check, so the dialog is dismissed even when the last image
                        // fails here.
                        nextImage.saveCopy();
                        progressDialog.setMessage("Saved " + nextImage.getFileName());
                        progressDialog.setProgress(++savedCount);
                    } catch(Exception e) {
                        Toast.makeText(CardContentsActivity.this, "Failed to save image " + nextImage.getFileName(), Toast.LENGTH_SHORT).show();
                        ++failedCount;
                    }
                    // check whether all images are done
                    if((savedCount+failedCount) >= total) {
                        // done saving, report failures if any
                        String message = "Saving complete";
                        if(failedCount != 0) {
                            message = String.format(
                               "Failed to save %d of %d images to device", failedCount, (savedCount+failedCount)
                            );
                        }
                        Toast.makeText(CardContentsActivity.this, message, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onLoadingFailed(String pUri, View pView, FailReason pReason) {
                    // A failed load counts toward the total like a failed save. When it is the
                    // last result, this path only dismisses the dialog and shows no summary toast.
                    nextImage.cancelFullImage();
                    ++failedCount;
                    Toast.makeText(CardContentsActivity.this,
                            "Failed to save image " + nextImage.getFileName(), Toast.LENGTH_SHORT).show();
                    Log.e(logTag, "Failed to save image " + nextImage.getFileName());
                    if((savedCount+failedCount) >= total) {
                        // done saving
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onLoadingCancelled(String pUri, View pView) {
                    // Cancelled loads count as failures, so the batch can still reach its total
                    // and dismiss the dialog.
                    ++failedCount;
                    if((savedCount+failedCount) >= total) {
                        // done saving
                        progressDialog.dismiss();
                    }
                }
            });

        }
        // This runs right after the loads are queued, not after they finish. The callbacks hold
        // their images rather than positions, so clearing the selection does not affect them; the
        // redraw removes the highlights.
        selectedPositions.clear();
        ((GalleryAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Deletes the selected images on the camera, in selection order, through
     * PtpGenericInterface_DeleteObject, then drops the deleted ones from the grid. A non-OK
     * response code is reported in onPostExecute as an error SettingEntry.
     */
    private void deleteSelectedImages() {
        Log.e(logTag, "Number of images to remove: " + Integer.toString(selectedPositions.size()));
        class DeleteImagesTask extends ProgressTask<Void, Void, Integer> {
            private ArrayList<CameraImage> deletedImages;

            @Override
            protected Integer doInBackground(Void... params) {
                // Filled with only the images the camera confirmed as deleted; onPostExecute
                // removes exactly these from the list.
                deletedImages = new ArrayList<CameraImage>();
                Iterator<Integer> iter = selectedPositions.iterator();
                while (iter.hasNext()) {
                    CameraImage image = imageHandles.get(iter.next());
                    int result =
                            PtpLibrary.INSTANCE.PtpGenericInterface_DeleteObject(image.getIndex(), 0);
                    if(result != PtpLibrary.PTP_Response_OK) {
                        /* deleting an image failed */
                        Log.e(logTag, "PtpGenericInterface_DeleteObject failed. Handle: " + image.getIndex());
                        // Selected images after this one are never tried. Those already deleted
                        // stay in deletedImages and are still removed in onPostExecute.
                        return result;
                    } else {
                        deletedImages.add(image);
                    }
                }
                return PtpLibrary.PTP_Response_OK;
            }

            @Override
            protected void onPostExecute(Integer result) {
                hideProgress();
                if (result.intValue() != PtpLibrary.PTP_Response_OK) {
                    eventBus.post(
                            new SettingEntry(CRApplication.describeWithCode("Failed to delete all images.", result),
                                    null, MessageHelper.Severity.ERROR, true)
                    );
                }
                // Removal and redraw
                for(CameraImage deletedImage:deletedImages) {
                    // Removal is by object, not by position, because removing positions one by one
                    // shifts later indices. For example, after dropping position 1, the image
                    // selected at position 3 would sit at 2.
                    if(imageHandles.remove(deletedImage)) {
                        Log.e(logTag, "Removed from mImageHandles: " + deletedImage.thumbPath);
                    } else {
                        Log.e(logTag, "FAILED TO REMOVE from mImageHandles: " + deletedImage.thumbPath);
                    }
                }
                selectedPositions.clear();
                ((GalleryAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        };
        DeleteImagesTask deleteTask = new DeleteImagesTask();
        deleteTask.setTitle("Deleting images...");
        deleteTask.execute();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater menuInflater = actionMode.getMenuInflater();
        menuInflater.inflate(Resources.Menu.card_contents_action_mode, menu);
        // Index 0 is taken as the action item; its title tracks the selection count.
        actionModeItem = menu.getItem(0);
        if (deleteMode) {
            actionModeItem.setTitle("Delete 0 items");
        } else if(saveMode) {
            actionModeItem.setTitle("Save 0 items");
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false reports that the menu needs no update after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // The action mode stays open after the action, so the title is reset to zero items for a
        // new selection. Both action methods clear selectedPositions themselves.
        if (menuItem.getItemId() == Resources.Id.itemCardContentsAction) {
            if (deleteMode) {
                deleteSelectedImages();
                actionModeItem.setTitle("Delete 0 items");
            } else if (saveMode) {
                saveSelectedImages();
                actionModeItem.setTitle("Save 0 items");
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Runs when the mode closes by Done or by back. It drops the selection and, through the
        // redraw, the highlights.
        selectedPositions.clear();
        GalleryAdapter galleryAdapter = ((GalleryAdapter) gridView.getAdapter());
        // The adapter is null if the mode ends before the first ThumbnailList has arrived.
        if (galleryAdapter != null) {
            galleryAdapter.notifyDataSetChanged();
        }
        /* Reset the modes (backpress case!) */
        deleteMode = false;
        saveMode = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Grid adapter over imageHandles. It is set only after imageHandles is assigned, so getCount
     * does not meet null. getItem and getItemId return fixed placeholders, and clicks work by
     * position instead.
     */
    public class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageHandles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // not recycled, inflate a new item
                imageView = (ImageView) getLayoutInflater().inflate(Resources.Layout.gallery_item_grid_image, parent, false);
            }
            else {
                imageView = (ImageView) convertView;
            }
            /* mark selected items via the background */
            boolean isSelected = selectedPositions.contains(Integer.valueOf(position));
            // A recycled cell keeps the tag and background of its old position, so the state is
            // recomputed from selectedPositions on every call.
            setItemSelected(imageView, isSelected);

            // RGB_565 stores two bytes per pixel instead of four. resetViewBeforeLoading clears a
            // recycled cell's old thumbnail while the new one loads.
            DisplayImageOptions aDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .resetViewBeforeLoading(true)
                    .build();

            final CameraImage image = imageHandles.get(position);
            // Records which image the cell shows, under a key separate from the selection flag.
            imageView.setTag(Resources.Strings.CARD_CONTENTS_TAG_IMAGE_KEY, image);
            final Animation fadeInAnimation = AnimationUtils
                    .loadAnimation(CardContentsActivity.this,
                            Resources.Animation.fade_in_animation);

            image.displayIn(imageView,
                    aDisplayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String pUri, View pView) {
                            /* do nothing */
                        }

                        @Override
                        public void onLoadingComplete(String pUri, View pView, Bitmap pFinalImage) {
                            imageView.startAnimation(fadeInAnimation);
                        }

                        @Override
                        public void onLoadingFailed(String pUri, View pView, FailReason failReason) {
                            // A failed thumbnail shows the platform delete icon instead, faded in
                            // just like a loaded one.
                            imageView.setImageResource(android.R.drawable.ic_delete);
                            imageView.startAnimation(fadeInAnimation);
                        }

                        @Override
                        public void onLoadingCancelled(String pUri, View pView) {
                            /* do nothing */
                        }
                    });

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return imageView;
        }
    }
}
