/*
 * Shows a list of camera images as swipeable full-screen pages, with a share popup for the page on
 * screen. onCreate takes the image list and three display flags from the sticky ItemListConfig
 * event, and the starting page from the intent or from saved state. The inner adapter builds each
 * page and loads its image through Universal Image Loader's disc cache. Load callbacks set
 * shareVisible and call invalidateOptionsMenu, which makes onPrepareOptionsMenu show or hide the
 * Share item. The Share item opens a popup, and shareMenuOnClick acts on the page the pager is
 * showing.
 */
package com.jalvebex.gui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.event.ItemListConfig;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.CameraImage;
import com.jalvebex.util.ImageUtils;
import com.jalvebex.util.Preferences;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ImagePagerActivity extends CRFragmentActivity {


	private ActionBar actionBar;
	/**
	 * Read by onPrepareOptionsMenu; the load callbacks set it false when a load starts and true
	 * when one completes, then call invalidateOptionsMenu so the menu picks up the change.
	 */
	private boolean shareVisible =false;
	private ImagePager pager;
	private Context context;
	/**
	 * Written by instantiateItem for each page it builds, and overwritten in shareMenuOnClick from
	 * the pager's current position before any share action uses it.
	 */
	private CameraImage currentItem;
	 FrameLayout gridImageFrame;
	 /**
	  * Set by showSharingMenu and dismissed by shareMenuOnClick, so a share click needs the popup
	  * to have been shown first.
	  */
	 private PopupWindow sharePopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		context=this;
		// Registration lasts until the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
		setContentView(Resources.Layout.gallery_image_pager);
		actionBar=getActionBar();
		Bundle extras = getIntent().getExtras();
		// Falls back to page 0 when the intent carries no position.
		int imagePosition = extras.getInt("com.jalvebex.IMAGE_POSITION", 0);
		if (savedInstanceState != null) {
			// A saved position wins over the intent, so the page shown survives recreation; the
			// key matches the one written in onSaveInstanceState.
			imagePosition = savedInstanceState.getInt("STATE_POSITION");
		}

		pager = (ImagePager) findViewById(Resources.Id.pager);
		gridImageFrame = (FrameLayout) findViewById(Resources.Id.frameLayoutGridImage);

		ItemListConfig event = EventBus.getDefault().getStickyEvent(ItemListConfig.class);
		// Without the sticky list the pager gets no adapter and the activity shows no pages.
		if (event==null)return;

		pager.setAdapter(new ImagePagerAdapter(event.items, event.gridLinesHidden, event.filenameOverlayEnabled, event.scaleTextEnabled));
		pager.setPageTransformer(true,new PageTransformer());
		// Runs after setAdapter so the pager has a page count to position within.
		pager.setCurrentItem(imagePosition);

	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// Runs again after each invalidateOptionsMenu call from the load callbacks.
		menu.findItem(Resources.Id.menuImageItemShare).setVisible(shareVisible);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false in client mode means no menu is shown, so the Share item and its popup
		// can't be reached.
		if (Preferences.isClientMode(this))return false;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(Resources.Menu.image, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == Resources.Id.menuImageItemShare) {
			// Looks up the on-screen view of the Share item to use as the anchor; if none is
			// found, showSharingMenu returns without a popup.
			showSharingMenu(findViewById(Resources.Id.menuImageItemShare));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}



	public void showSharingMenu(View settingAnchor) {
	if (settingAnchor==null) return;
		LayoutInflater layoutInflater
				= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(Resources.Layout.share_popup_window, null);
		// A new popup is built on every call and replaces the previous reference in sharePopup.
		sharePopup = new PopupWindow(ImagePagerActivity.this);
		sharePopup.setContentView(popupView);

		sharePopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		sharePopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		sharePopup.setFocusable(true);

		// Gravity 0 with offsets from the anchor's right and bottom edges; an anchor with right
		// 600 and bottom 100 puts the popup at x 680, y 140.
		sharePopup.showAtLocation(popupView, 0, settingAnchor.getRight()+80, settingAnchor.getBottom()+40);



	}

/**
 * Picks the action by the clicked view's id; an id matching no branch does nothing but dismiss the
 * popup.
 */
public void shareMenuOnClick(View view){
	// The image of the page shown; the pager builds its neighbours ahead.
	currentItem = ((ImagePagerAdapter) pager.getAdapter()).items.get(pager.getCurrentItem());
if(view.getId()==Resources.Id.layoutShareJalveBex){
	CameraImage item= currentItem;
	if (item!=null) {
		EventBus.getDefault().post(new ImageHolder(item));
	}
}
else if(view.getId()==Resources.Id.layoutDnpPrint){
	 // Prints the image of the page on screen, passing true as the second argument.
	 ImageUtils.printImage(currentItem,true);
}
else if(view.getId()==Resources.Id.layoutShareSave) {
	currentItem.saveToGallery(true);
}
else if(view.getId()==Resources.Id.layoutShareOther) {
	currentItem.share(this);
}

	// Runs after every branch, so the popup closes whichever entry was tapped.
	sharePopup.dismiss();

}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate under the same key.
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Builds one page per CameraImage and applies the display flags captured from ItemListConfig.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<CameraImage> items;
		private LayoutInflater inflater;
		private final boolean gridLinesHidden;
		private final boolean filenameOverlayEnabled;
		private final boolean scaleTextEnabled;



		ImagePagerAdapter(ArrayList<CameraImage> items, boolean gridLinesHidden, boolean filenameOverlayEnabled, boolean scaleTextEnabled) {
			this.items=items;
			inflater = getLayoutInflater();
			this.gridLinesHidden = gridLinesHidden;
			this.filenameOverlayEnabled = filenameOverlayEnabled;
			this.scaleTextEnabled = scaleTextEnabled;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ImagePager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching; the page is added to the pager at index 0 further down
			// and then returned as the key object.
			View imageLayout = inflater.inflate(Resources.Layout.gallery_item_pager_image, view, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(Resources.Id.image);
			final TextView scaleFactorView = (TextView) imageLayout.findViewById(Resources.Id.textViewScaleFactor);
			if (gridLinesHidden) {
				imageView.setNumGridLines("none");
			}
			final ProgressBar loadingBar = (ProgressBar) imageLayout.findViewById(Resources.Id.loading);
			final CameraImage image = items.get(position);
			currentItem=image;
			// The view id comes from the path's hashCode, so two images with equal paths get the
			// same id.
			imageView.setId(image.imagePath.hashCode());

			final TextView filenameView = (TextView) imageLayout.findViewById(Resources.Id.textViewFilename);

			// Caches the file on disc, scales exactly and decodes at RGB_565, which takes 2 bytes
			// per pixel instead of the 4 of ARGB_8888.
			image.loadImage(new DisplayImageOptions.Builder()
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)

					.build(), true, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// Shows the spinner and hides Share until this page's load completes.
					loadingBar.setVisibility(View.VISIBLE);
					shareVisible=false;
					invalidateOptionsMenu();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Only these four failure types produce a toast; any other type leaves message
					// null and shows nothing.
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
					}
					if (message != null) Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();

					// Drops the cached file so the next attempt fetches it again instead of
					// reusing the failed copy.
					DiscCacheUtil.removeFromCache(imageUri, ImageLoader.getInstance().getDiscCache());
					loadingBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The decoded bitmap is recycled because the view is given the disc-cached
					// file path below, not this bitmap.
					loadedImage.recycle();

					String path = ImageLoader.getInstance().getDiscCache().get(imageUri).getPath();
					// An image with index 0 gets no scale text, no filename overlay and no preview
					// extraction, and is shown from the cached file as it is.
					if (image.getIndex() != 0) {
						imageView.setScaleTextView(scaleFactorView);

						if (filenameOverlayEnabled) imageView.setFilenameOverlay(filenameView, image.getFileName());

						// these object formats are shown from an extracted preview unless already cached
						int format = image.getImageInfo().getObjectFormat();
						if ((format == 0x3000 || format == 0xB103 || format == 0xB108) && image.cachedPath == null) {
							path = CameraImage.extractPreview(path, context);
						}
					}
					// Orientation is always read from the cached file, even when path now points
					// to an extracted preview.
					imageView.setImageFile(path, image.getOrientation(ImageLoader.getInstance().getDiscCache().get(imageUri).getPath()), true);
					loadingBar.setVisibility(View.GONE);
					shareVisible=true;
					invalidateOptionsMenu();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {}

			});

			((ImagePager) view).addView(imageLayout, 0);



			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, as returned by instantiateItem.
			return view.equals(object);
		}


	}

}
