/*
 * Wraps one camera image that the universal image loader downloads into its disk cache, using
 * thumbnail and full-image URIs built from an index. One listener handles both loads. A finished
 * thumbnail posts an ItemHolder on the default bus. A finished full image may first have its
 * embedded preview extracted, then posts an ImageEvent on a private bus; that handler reads EXIF
 * data, decodes a sampled bitmap and announces the image. The EXIF getters return real values only
 * after that handler has loaded metadata. Sharing, FTP upload and gallery saving all copy the
 * cached full image under the camera file name.
 */
package com.jalvebex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDescriptor;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.jalvebex.CRApplication;
import com.jalvebex.ConnectionHelper;
import com.jalvebex.bridge.CameraFile;
import com.jalvebex.bridge.HistogramRenderer;
import com.jalvebex.event.ActivityItem;
import com.jalvebex.event.ItemEvent;
import com.jalvebex.event.ItemHolder;
import com.jalvebex.event.ItemSelectedEvent;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.gui.ProgressHelper;
import com.jalvebex.gui.fragments.MessageHelper;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraImage {

	private static final String TAG = "CameraImage";
	/**
	 * Maps a cached source file path to its extracted preview file. It is static, so every
	 * instance shares it, and clearTempFiles empties it.
	 */
	private static HashMap<String, String> tempFileCache = new HashMap<String, String>();
	/**
	 * Either a list position or a camera object ID, depending on the constructor. equals and
	 * hashCode use only this value.
	 */
	private final int imageIndex;
    protected Context context;
    public String thumbPath = null;
	public String imagePath = null;
	/**
	 * Stays null until a preview extraction has been tried for this instance.
	 */
	public String cachedPath = null;
	private Bitmap bitmap;
	private ExifSubIFDDirectory jpegMetadata;
	protected EventBus defaultBus;
	private CameraFile imageInfo;
	/**
	 * When true, onEvent still loads metadata and the bitmap but returns before posting any
	 * announcement.
	 */
	private boolean fullForMetadata;
	/**
	 * Makes sure ItemSelectedEvent is posted at most once per instance, even if ImageEvent arrives
	 * again.
	 */
	private boolean announced;
	private boolean thumbForMetadata;
	/**
	 * Only this instance registers on this private bus, so an ImageEvent posted here reaches only
	 * its own onEvent.
	 */
	protected EventBus localBus;

	/**
	 * The thumbnail and full-image loads share this listener. A URI containing "thumb" is treated
	 * as the thumbnail, and any other URI as the full image.
	 */
	private ImageLoadingListener loadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ProgressHelper.getInstance().dismiss();
			if (imageUri.contains("thumb")) {
				// The URI is stored before the cache removal, so cancelThumbnail deletes the entry
				// of the URI that actually failed and the next load downloads it again.
				thumbPath = imageUri;
				cancelThumbnail();
			} else {
				imagePath = imageUri;
				cancelFullImage();
			}

			ProgressHelper.getInstance().dismiss();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (imageUri.contains("thumb")) {

				thumbPath = imageUri;
				// A thumbnail requested for metadata (thumbForMetadata set) does not post
				// an ItemHolder.
				if (thumbForMetadata == true)
					return;
				thumbForMetadata = false;
				// This is reached only for a thumbnail load that was not requested for metadata.
				defaultBus.post(new ItemHolder(CameraImage.this));

			} else {
				imagePath = imageUri;
				// Extraction runs once per instance and only for these three object formats. A
				// failed extraction stores "", which is not retried, and onEvent then falls back
				// to the image file because that path does not exist. No collection is forced here:
				// the loader holds the targets of loads still running only weakly.
				if (cachedPath == null && (getImageInfo().getObjectFormat() == 12288 || getImageInfo().getObjectFormat() == 45315 || getImageInfo().getObjectFormat() == 45320))  {
					// The source is the loader's disk cache file for the full image, so extraction
					// reads the bytes that were just downloaded.
					cachedPath = extractPreview(ImageLoader.getInstance().getDiscCache().get(imagePath).getPath(), context);
				}
				// Metadata reading and bitmap decoding are handed to onEvent, which runs
				// asynchronously and so off this callback's thread.
				localBus.post(new ImageEvent());
			}
			ProgressHelper.getInstance().dismiss();

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		    ProgressHelper.getInstance().dismiss();
		}
	};


	/**
	 * The constructor registers on the local bus before any load starts, so an ImageEvent from a
	 * fast completion always finds onEvent. forMetadata applies to whichever of the two loads is
	 * requested.
	 */
	public CameraImage(int position, Context context, boolean thumb, boolean full, boolean forMetadata, boolean singleMode) {
		this.context = context;
		this.defaultBus = EventBus.getDefault();
		localBus = new  EventBus();
		localBus.register(this);
		this.imageIndex = position;
		thumbPath = UriHelper.getThumbUri(position);
		imagePath = UriHelper.getImageUri(position);
		announced = false;
		if (thumb) {
			// The flag is set before the load starts so the completion callback sees it.
			thumbForMetadata = forMetadata;
			loadThumbnailImage();
		}
		if (full) {
			fullForMetadata = forMetadata;
			loadFullImage();
		}
	}

	/**
	 * Creates an image over a given path with index 0. It starts no load, and neither context nor
	 * any bus is set.
	 */
	public CameraImage(String path) {
		this.imageIndex = 0;
		this.imagePath = path;
	}
	
	public void share(Activity fromActivity) {

		// The subject and text carry the camera file name. The attached stream is the renamed
		// cached copy.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "JalveBex - " + imageInfo.getFileName());
		intent.putExtra(Intent.EXTRA_TEXT, imageInfo.getFileName());
		intent.setType("image/jpeg");

		File file = prepareShareFile();
		// prepareShareFile has already posted an error message, so the method just stops here.
		if (file == null)
			return;
		// Makes the copy readable by every user so the receiving app can open it through a plain
		// file URI.
		file.setReadable(true, false);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// Shows the compressed object size in mebibytes, for example 5242880 bytes becomes "5.00
		// MB".
		String dialogTitle = String.format("Share with... (Image Size %.2f MB)", imageInfo.getObjectInfo().objectCompressedSize / (1024f * 1024f));
		context.startActivity(Intent.createChooser(intent, dialogTitle));

	}

	/**
	 * Initializes the uploader the first time, then posts an ActivityItem carrying this image and
	 * the activity for its subscriber to handle.
	 */
	public void requestPermissions(Activity fromActivity) {
		if (!DropboxUploader.isInitialized())
			DropboxUploader.init(context);
        defaultBus.post(new ActivityItem(this, fromActivity));
	}

	public void uploadViaFtp(Activity fromActivity) {
		File file = prepareShareFile();
		if (file == null)
			return;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		// An unset preference yields "NA", so only a stored empty value fails the check below.
		String ftpServer = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(Resources.Strings.PREF_FTP_SERVER), "NA");
        if (ftpServer == null || ftpServer.isEmpty()) {
            EventBus.getDefault().post(new SettingEntry("Error: FTP Server must be configured within JalveBex settings.", null, MessageHelper.Severity.ERROR, false));
            return;
        }
				intent.setDataAndType(Uri.parse(String.format("ftp://%s", ftpServer)), "vnd.android.cursor.dir/lysesoft.andftp.uri");
		intent.putExtra("command_type", "upload");
		intent.putExtra("ftp_username", PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(Resources.Strings.PREF_FTP_ACCOUNT), ""));
		intent.putExtra("ftp_password", PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(Resources.Strings.PREF_FTP_PASSWORD), ""));
		intent.putExtra("ftp_pasv", "true");
		intent.putExtra("progress_title", String.format("Uploading %s ...", imageInfo.getFileName()));
		intent.putExtra("local_file1", file.getAbsolutePath());
		String ftpSubfolder = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(Resources.Strings.PREF_FTP_SUBDIRECTORY), "");
		// A remote folder is added only for a non-empty subfolder, with a leading slash: "photos"
		// becomes "/photos".
		if (ftpSubfolder != null && !ftpSubfolder.isEmpty())
			intent.putExtra("remote_folder", String.format("/%s", ftpSubfolder));

		// Tell AndFTP to close once done
		intent.putExtra("close_ui", "true");
		// Start AndFTP activity
		fromActivity.startActivityForResult(intent, 0);
	}

	/**
	 * Builds a copy of the cached full image under the camera file name, in the same directory.
	 * For example, a cache file named "12345" with camera name "IMG_0001.JPG" becomes
	 * ".../IMG_0001.JPG". An existing copy is reused rather than copied again, and null is
	 * returned after posting an error.
	 */
	File prepareShareFile() {
		File from = ImageLoader.getInstance().getDiscCache().get(imagePath);
		String path = from.getPath().replace(from.getName(), imageInfo.getFileName());
		File to = new File(path);
		if (!to.exists()) { //make a renamed copy
			try {
				FileUtil.copyFile(from, to);
			} catch (Exception e) {
				EventBus.getDefault().post(new SettingEntry("Failed to get image.", null, MessageHelper.Severity.ERROR, false));
				return null;
			}
		}
		return to;
	}

	/**
	 * Returns true when the PTP library reports the object format as JPEG or raw. Otherwise it
	 * returns false and, when toast is set, first posts an error message.
	 */
	public boolean checkFormat(boolean toast) {
		try {
			// Loads the camera file info lazily, like getImageInfo.
			if (imageInfo == null)
				imageInfo = new CameraFile(imageIndex);
			if (PtpLibrary.INSTANCE.PtpGenericInterface_IsJpgFormat(imageInfo.getObjectFormat()) == 0
					&& PtpLibrary.INSTANCE.PtpGenericInterface_IsRawFormat(imageInfo.getObjectFormat()) == 0){
				if (toast)
					EventBus.getDefault().post(new SettingEntry("Invalid format.", null, MessageHelper.Severity.ERROR, false));
				return false;
			} else return true;
		} catch (Exception e) {
			// format could not be checked, treat it as valid
		}
		return true;
	}

	/**
	 * The object ID becomes the index, so equality is by object ID. imageInfo is assigned only
	 * after the delegated constructor has started its loads, so their callbacks read it through
	 * getImageInfo.
	 */
	public CameraImage(CameraFile cameraFile, Context context, boolean thumb, boolean full, boolean forMetadata, boolean singleMode) {
		this(cameraFile.getObjectId(), context, thumb, full, forMetadata, singleMode);
		imageInfo = cameraFile;
	}

	/**
	 * Deletes the extracted previews; the cached images they came from stay. Delete failures are
	 * ignored. A later extractPreview for the same source extracts it again.
	 */
	public static void clearTempFiles() {
		for(String file: tempFileCache.values()) {
			try {
				new File(file).delete();
			} catch (Exception e) {
				
			}
		}
		tempFileCache.clear();
	}

    /**
     * Loads metadata lazily from the cached full image and reads an integer tag from the first
     * IFD0 directory. Any failure, including a missing directory, gives 1.
     */
    public int getOrientation(String file) {
        try {
            if (jpegMetadata == null)
                loadMetadata(getImageFile());
            return orientationReader.getInt(274);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    private ExifIFD0Directory orientationReader;

	/**
	 * Fills the SubIFD directory, its descriptor and the IFD0 reader from the first directory of
	 * each type. On a read error the fields stay as they were. A file without a SubIFD directory
	 * leaves jpegMetadata null, so the next caller reads the file again.
	 */
	private void loadMetadata(File file) {
		try {
			final Metadata exif = ImageMetadataReader.readMetadata(file);
			jpegMetadata = exif.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
			cameraSettings = new ExifSubIFDDescriptor(jpegMetadata);
			orientationReader = exif.getFirstDirectoryOfType(ExifIFD0Directory.class);
        } catch (ImageProcessingException e) {
            e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
		}
	}

	/**
	 * The ASYNC thread mode runs this on a background thread, so file reading and bitmap decoding
	 * stay off both the loader callback and the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent(ImageEvent event) {
        // In the share app the metadata and bitmap steps are skipped, but the image is still
        // announced below.
        if (!CRApplication.isShareApp()) {
            File imgFile = getImageFile();
            if (imgFile == null)
                return;
            if (jpegMetadata == null) {
                loadMetadata(imgFile);
            }
            try {

                if (bitmap == null) {
                    // The extracted preview is preferred when its file exists; otherwise the full
                    // image file is decoded.
                    final File cache = cachedPath != null ? new File(cachedPath) : null;
                    // The bitmap is decoded only once and is kept until release recycles it.
                    bitmap = HistogramRenderer.decodeSampledBitmap(cache != null && cache.exists() ? cache : imgFile, context);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
		//announce full image
		if (fullForMetadata)
			return;
		fullForMetadata = false;
		// The sticky post lets subscribers that register later still receive the latest ItemEvent.
		defaultBus.postSticky(new ItemEvent(this));
		if (!announced)
			defaultBus.post(new ItemSelectedEvent(this));
		announced = true;
	}

	/**
	 * An inner marker class: instances carry no data and only trigger onEvent through the local
	 * bus.
	 */
	public class ImageEvent {
	}

	private void showDownloading(String request) {
		ProgressHelper.getInstance().showMessage("Downloading " + request, "Please wait...");
	}
	
	private ExifSubIFDDescriptor cameraSettings;

	/**
	 * This and the other EXIF getters read what loadMetadata set. Before metadata is loaded the
	 * descriptor is null, and the catch returns an empty string.
	 */
	public String getFNumber() {
		try {
			return cameraSettings.getFNumberDescription();
		} catch (Exception e) {
			return "";
		}
	}

	// Turns an exposure bias text such as "-2/3 EV" into a whole and third/half stop label
	private static String parseExposureComp(String lastEv) {
		// Removes the last three characters, the " EV" suffix, so "-2/3 EV" becomes "-2/3".
		lastEv = lastEv.substring(0, lastEv.length() - 3);

		double ev;
		if (lastEv.contains("/")) {
			final String[] digits = lastEv.split("/");
			// A fraction is split and divided: "-2/3" gives about -0.667.
			ev = Double.parseDouble(digits[0]) / Double.parseDouble(digits[1]);
		} else {
			ev = Double.parseDouble(lastEv);
		}
		String prefix = "";

		// The cast truncates toward zero, so major keeps the sign of the whole stops. A "-" is
		// added by hand only when major is 0, because the format supplies the sign otherwise. For
		// example -4/3 gives "-1 1/3 EV" and -2/3 gives "- 2/3 EV".
		int major = (int) ev;
		if (ev > 0)
			prefix += "+";
		else if (ev < 0 && major == 0)
			prefix += "-";
        if (major != 0)
            prefix += String.format("%d", major);
		ev -= major;
		if (ev != 0) {
			// The checks run in order on the size of the remainder: below 0.43 gives " 1/3", 0.5
			// gives " 1/2", and about 0.667 gives " 2/3".
			if (Math.abs(ev) - 0.33 < 0.1)
                prefix += " 1/3";
            else if (Math.abs(ev) - 0.5 < 0.1)
                prefix += " 1/2";
            else if (Math.abs(ev) - 0.66 < 0.1)
                prefix += " 2/3";
        }
		
		// A zero bias leaves the prefix empty, so an empty string comes back without " EV".
		if (prefix.length() > 0)
			return prefix += " EV";
		return prefix;
	}

	public String getExposureComp() {
		try {
			String settings = cameraSettings.getExposureBiasDescription();
			return parseExposureComp(settings);
		} catch (Exception e) {
			return "";
		}
	}

    public String getMegapixels() {
        try {
            // Multiplies two integer tags and divides by one million, for example 6000 × 4000
            // gives "24.0MP". If either tag is missing, getInt throws and the result is "".
            return String.format("%.1fMP", jpegMetadata.getInt(40962) * jpegMetadata.getInt(40963) / 1000000f);
        } catch (Exception e) {
            return "";
        }
    }

	public String getIsoText() {
		try {
			String iso = cameraSettings.getIsoEquivalentDescription();
			// An empty or null value gives "ISO *". Otherwise the value follows with no space, so
			// "200" gives "ISO200".
			return "ISO" + (iso == null || iso.isEmpty() ? " *" : iso);
		} catch (Exception e) {
			return "";
		}		
	}

	public String getMeteringModeKey() {
		try {
			final String value = cameraSettings.getMeteringModeDescription();
			// Builds a lookup key from the description: "Multi-segment" gives
			// "metering_mode_multi_segment".
			return "metering_mode_" + value.toLowerCase().replace("-", "_").replace(" ", "_");
		} catch (Exception e) {
			return "";
		}		
	}
	
	public String getExposureTime() {
		try {
			return cameraSettings.getExposureTimeDescription();
		} catch (Exception e) {
			return "";
		}	
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Without a context the image is only loaded, with no view. With a context it is displayed
	 * into the retained imageTarget, which is created on first use.
	 */
	public void loadImage(DisplayImageOptions options, boolean omitDialog, ImageLoadingListener listener) {
		ConnectionHelper.prepareDownload();
		if (omitDialog == false)
			showDownloading("Image");
		if (context == null)
			ImageLoader.getInstance().loadImage(imagePath, options, listener);
		else
			ImageLoader.getInstance().displayImage(imagePath, imageTarget == null ? imageTarget = new ImageView(context) : imageTarget, options, listener);
	}

	public void loadThumbnail(DisplayImageOptions options, boolean omitDialog, ImageLoadingListener listener) {
		if (omitDialog == false)
			showDownloading("Thumbnail");
		// Unlike loadImage, this always needs a context, because it creates a view.
		ImageLoader.getInstance().displayImage(thumbPath, thumbTarget == null ? thumbTarget = new ImageView(context) : thumbTarget, options, listener);
	}

	/**
	 * The views that this image's loads fill. The loader holds the view of a load only weakly and
	 * drops the load when the view has been collected, so the image keeps its own.
	 */
	private ImageView thumbTarget, imageTarget;

	/**
	 * Deletes both disk cache entries and recycles the bitmap. Setting the bitmap to null makes
	 * getBitmap return null and lets a later onEvent decode again.
	 */
	public void release() {
		DiscCacheUtil.removeFromCache(thumbPath, ImageLoader.getInstance().getDiscCache());
		DiscCacheUtil.removeFromCache(imagePath, ImageLoader.getInstance().getDiscCache());
		if( bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}

	public void displayIn(ImageView imageView, DisplayImageOptions options, ImageLoadingListener loadListener) {
		// Uses the caller's listener instead of loadListener, so this display posts none of this
		// class's events.
		ImageLoader.getInstance().displayImage(thumbPath, imageView, options, loadListener);
	}

	public int getIndex() {
		return imageIndex;
	}

	public File getImageFile() {
		// Returns the cache file for the full image URI, which may not exist until the load has
		// finished.
		return ImageLoader.getInstance().getDiscCache().get(imagePath);
	}


	public File getThumbFile() {
		return ImageLoader.getInstance().getDiscCache().get(thumbPath);
	}


	/**
     * Check if active image is available in cache.
     */
	public boolean hasImageFile() {
		return getImageFile().exists();
	}


	public void loadFullImage() {
		// Caches on disk, passes the auto-sharing preference to the downloader as a Boolean extra,
		// and gives the loader a handler on the main looper. The thumbnail load below uses the
		// same options.
		loadImage(new DisplayImageOptions.Builder().cacheOnDisc(true).extraForDownloader(Boolean.valueOf(Preferences.isAutoSharingEnabled(context))).handler(new Handler(context.getMainLooper())).build(), false, loadListener);
	}

	public void loadThumbnailImage() {
		loadThumbnail(new DisplayImageOptions.Builder().cacheOnDisc(true).extraForDownloader(Boolean.valueOf(Preferences.isAutoSharingEnabled(context))).handler(new Handler(context.getMainLooper())).build(), false, loadListener);
	}

	
	public void saveToGallery(final boolean confirm) {
		// saveCopy runs on a new thread. A message is posted only when confirm is set: INFO on
		// success, ERROR on any exception.
		new Thread(new Runnable() {
		@Override
		public void run() {
			boolean success = false;
			String message = null;
			try {
                message = "Image saved as " + saveCopy().getName();
				success = true;
			} catch (Exception e) {
                e.printStackTrace();
				message = "Failed to save image.";
			}
			if (confirm) {
				if (success)
					defaultBus.post(new SettingEntry(message, null, MessageHelper.Severity.INFO, false));
				else
					defaultBus.post(new SettingEntry(message, null, MessageHelper.Severity.ERROR, false));
			}
		}
	}).start();
	}


	/**
	 * Copies the image to Pictures/JalveBex under its camera file name, on the calling thread, and
	 * has the media scanner take it in.
	 */
	public File saveCopy() throws IOException {
		File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String destDir = root.getPath() + File.separator + "JalveBex";
		new File(destDir).mkdirs();
		File to = new File(destDir + File.separator + getFileName());
		FileUtil.copyFile(getImageFile(), to);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
		return to;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since both depend only on imageIndex.
		return 31 + imageIndex;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes exactly means a subclass instance never equals a plain CameraImage.
		if (getClass() != obj.getClass())
			return false;
		CameraImage other = (CameraImage) obj;
		if (imageIndex != other.imageIndex)
			return false;
		return true;
	}


	public void cancelFullImage() {
		// Removes only the full image's disk cache entry, so the next load downloads it again.
		DiscCacheUtil.removeFromCache(imagePath, ImageLoader.getInstance().getDiscCache());
	}

	public void cancelThumbnail() {
		DiscCacheUtil.removeFromCache(thumbPath, ImageLoader.getInstance().getDiscCache());
	}


	public String getFileName() {
		return getImageInfo().getFileName();
	}


	public CameraFile getImageInfo() {
		// Created lazily from the index, which is why load callbacks may reach this before the
		// CameraFile constructor has assigned the field.
		if (imageInfo == null)
			imageInfo = new CameraFile(imageIndex);
		return imageInfo;
	}

	// Extracts the embedded preview raster of a raw file into a temporary cache file
	public static String extractPreview(String file, Context context) {
		// Results are remembered per source path for every instance. A failure is not stored, so a
		// later call tries again.
		if (tempFileCache.containsKey(file))
			return tempFileCache.get(file);
		File temp;
		boolean ok = false;
		byte[] blob = null;
		try {
			// The whole raw file is read into memory, because the native call needs all of its
			// bytes.
			blob = ImageUtils.readFileBytes(file);
			ok = true;
		} catch (IOException e) {
		}

		if (ok) {
			try {
                       
				IntBuffer rasterLength = IntBuffer.allocate(1);
				IntBuffer rasterOffset = IntBuffer.allocate(1);

                // The bytes are copied into native memory for the PTP call. The offset and length
                // come back through one-element buffers.
                Pointer rawFileP = new Memory(blob.length);
                rawFileP.write(0, blob, 0, blob.length);
				int extracted = PtpLibrary.INSTANCE.PtpGenericInterface_ExtractQuickRaster(rawFileP, blob.length, rasterOffset, rasterLength);

				// A non-zero result means a preview was found at the reported offset and length.
				if (extracted != 0) {
					final int length = rasterLength.get();
					final int offset = rasterOffset.get();
                    // The temp name is the source file name after its last "/", with suffix
                    // ".ext", in the app cache directory. createTempFile rejects a prefix shorter
                    // than three characters; that exception is caught below and gives "".
                    temp = File.createTempFile(file.substring(file.lastIndexOf("/") + 1, file.length()), ".ext", context.getCacheDir());
                    temp.deleteOnExit();

                    FileOutputStream fos = new FileOutputStream(temp);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					// Writes only the preview slice of the raw bytes, from offset for length
					// bytes.
					bos.write(blob, offset, length);
					bos.close();
					fos.close();
					final String path = temp.getAbsolutePath();
					tempFileCache.put(file, path);
					return path;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A read failure, a zero result or any exception all end here, with nothing cached.
		return "";
	}
}
