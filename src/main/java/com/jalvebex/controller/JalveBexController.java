/*
 * Turns events posted on the shared event bus into commands for the camera, the serial accessory
 * and the image-sharing layer. Each handler reports a failure back as an error SettingEntry, and
 * some success paths post INFO entries or sticky state events. Static state is shared by all
 * handlers: the attached instance and session, which attach sets, and the bulb flag. Most handlers
 * run on ASYNC bus threads, so only the bulb handler and image processing are synchronized. A
 * captured file goes from the SettingHolder handler to processImage, then through shouldTransfer,
 * and then into a CameraImage.
 */
package com.jalvebex.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drew.imaging.ImageProcessingException;
import com.jalvebex.CRApplication;
import com.jalvebex.ConnectionHelper;
import com.jalvebex.ConnectionState;
import com.jalvebex.bridge.JalveBexInfo;
import com.jalvebex.bridge.CameraCommands;
import com.jalvebex.bridge.CameraFile;
import com.jalvebex.bridge.SharingControl;
import com.jalvebex.event.BoolFlag;
import com.jalvebex.event.BooleanValue;
import com.jalvebex.event.BulbRampRequest;
import com.jalvebex.event.CameraBinding;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.CountValue;
import com.jalvebex.event.EnabledFlag;
import com.jalvebex.event.EnabledState;
import com.jalvebex.event.FocusState;
import com.jalvebex.event.HdrRequest;
import com.jalvebex.event.ImageDeletedEvent;
import com.jalvebex.event.ImageSizeOption;
import com.jalvebex.event.IntValue;
import com.jalvebex.event.IntervalometerProgressEvent;
import com.jalvebex.event.ItemChangeEvent;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.LocationFix;
import com.jalvebex.event.LocationPoint;
import com.jalvebex.event.SaveImageRequest;
import com.jalvebex.event.SaveImageEvent;
import com.jalvebex.event.PingEvent;
import com.jalvebex.event.PongEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.event.NamedBytes;
import com.jalvebex.event.NoopEvent;
import com.jalvebex.event.PlaceholderEvent;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.event.SettingHolder;
import com.jalvebex.event.ShootMoveShootRequest;
import com.jalvebex.event.ShotParams;
import com.jalvebex.event.SilentEvent;
import com.jalvebex.event.StateHolder;
import com.jalvebex.event.ThumbnailList;
import com.jalvebex.event.TimeRange;
import com.jalvebex.event.TimestampedFlags;
import com.jalvebex.gui.ImageHolder;
import com.jalvebex.gui.fragments.FocusTabFragment;
import com.jalvebex.gui.fragments.MessageHelper.Severity;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.CameraImage;
import com.jalvebex.util.PropertyUtil;
import com.jalvebex.util.Preferences;
import com.jalvebex.gui.ProgressHelper;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles camera command events posted on the event bus.
 */
public abstract class JalveBexController {

	// Core Fields
	private Context context;
	/**
	 * Set only by attach and set back to null by shutdown, so getInstance returns null before
	 * attach and after shutdown.
	 */
	private static JalveBexController instance = null;
	/**
	 * Set only by attach. shutdown, restartPolling, getState, refreshSession and the
	 * ConnectionHolder handler all call through it, so attach must run before any of them.
	 */
	private static CommsManagerBase session;
	/**
	 * Static and reset to false by every constructor. It turns true only after the camera accepts
	 * a bulb start, and false only after it accepts a stop.
	 */
	private static boolean bulbActive;

    /**
     * The library's default bus, so every class posting through EventBus.getDefault() reaches
     * these handlers.
     */
    private static final EventBus eventBus = EventBus.getDefault();
	private SharedPreferences prefs;


    /**
     * Starts as null, so the first file name compared against it never matches and that file is
     * handled.
     */
    private String lastFileName;

	/**
	 * Registers with the bus only after the context and preferences are set, so a handler that
	 * runs at once can already read them. The constructor does not set the static instance, so
	 * attach must still be called.
	 */
	protected JalveBexController(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		bulbActive = false;

		eventBus.register(this);
	}

	protected Context getContext() {
		return context;
	}

	public static JalveBexController getInstance() {
		return instance;
	}
	

	// Request to save current image
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (SaveImageRequest event)
	{
		// Makes no camera call; it only posts a SaveImageEvent for other subscribers.
		Log.d(JalveBexController.class.getSimpleName(),
				"Save current image requested");

		eventBus.post(new SaveImageEvent());
	}

	/**
	 * Runs on the main thread, and shutdown ends the process, so no handler runs after this one
	 * finishes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent (NoopEvent event)
	{
		shutdown();
	}
	

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(PingEvent event)
	{
        // Answers every ping with a pong and does nothing else.
        eventBus.post(new PongEvent());
    }

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (EnabledState event)
	{
		// An enabled event sends mode 0 and a disabled one sends mode 1. FocusState is posted
		// sticky even when the call fails, so listeners read the state back afterwards.
		int ret = PtpLibrary.INSTANCE.PtpGenericInterface_SetFocusMode(event.getEnabled() ? 0 : 1);
		if(ret != PtpLibrary.PTP_Response_OK)
			eventBus.post(new SettingEntry(CRApplication.describeWithCode("Failed to toggle focus.", ret), null, Severity.ERROR, true));
		eventBus.postSticky(new FocusState());
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (LocationPoint event)
	{
		// Set along with focus in liveview
		if(PtpLibrary.INSTANCE.PtpGenericInterface_GetMagnificationLevel() == PtpLibrary.MAGNIFICATION_NORMAL)
		{
			// The live view position is set only at normal magnification; at any other level the
			// focus runs at the current position.
			int ret = PtpLibrary.INSTANCE.PtpGenericInterface_SetLiveViewPosition(event.x, event.y);
			if(ret != PtpLibrary.PTP_Response_OK)
			{
				eventBus.post(new SettingEntry(CRApplication.describeWithCode("Set live view position failed.", ret), null, Severity.ERROR, true));
				return;
			}
		}
		
		// Focus runs for a fixed three seconds and is then stopped. A failure at any step posts an
		// error and skips the later steps.
		int ret = PtpLibrary.INSTANCE.PtpGenericInterface_Focus();
		if(ret != PtpLibrary.PTP_Response_OK)
		{
			eventBus.post(new SettingEntry(CRApplication.describeWithCode("Start focus failed.", ret), null, Severity.ERROR, true));
			return;
		}

		try 
		{
			// Blocks this bus worker thread for the whole wait. If the thread is interrupted, the
			// trace is printed and the stop-focus call still runs.
			Thread.sleep(3000L);
		} catch (InterruptedException e) {e.printStackTrace();}
		
		ret = PtpLibrary.INSTANCE.PtpGenericInterface_StopFocus();
		if(ret != PtpLibrary.PTP_Response_OK)
		{
			eventBus.post(new SettingEntry(CRApplication.describeWithCode("Stop focus failed.", ret), null, Severity.ERROR, true));
			return;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (SilentEvent event)
	{
		// When no handles are returned, nothing is posted and no thumbnail list is built.
		int[] imageHandles = CameraCommands.getObjectHandles();
        if (imageHandles == null)
            return;

		eventBus.post(new ThumbnailList(imageHandles, this.context));
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (LiveViewEvent event)
	{
		// Only request events act. An event without the request flag is ignored, whether it is
		// enabled or not.
		if (event.isRequest()) 
		{
			if (event.isEnabled()) 
			{
				ConnectionHelper.startLiveView();
			} 
			else 
			{
				ConnectionHelper.stopLiveView();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (MovieEvent event)
	{
		// Turning movie view off uses the same stopLiveView call as live view.
		if(event.isRequest() == false)
			return;
		
		if(event.isEnabled())
			ConnectionHelper.startMovieView();
		else
			ConnectionHelper.stopLiveView();
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (TimestampedFlags event)
	{
		if(event.isRequest() == false)
			return;
		
		if(event.isRecording())
		{
			// The sticky TimestampedFlags is posted only when the camera accepts the command, so
			// subscribers never see a state the camera refused.
			int ret = PtpLibrary.INSTANCE.PtpGenericInterface_StartRecordMovie();
			if(ret != PtpLibrary.PTP_Response_OK)
			{
				eventBus.post(new SettingEntry(CRApplication.describeWithCode("Failed to start movie recording.", ret), null, Severity.ERROR, true));	
			}
			else
			{
				eventBus.postSticky(new TimestampedFlags(true, false));
			}
		}
		else
		{
			int ret = PtpLibrary.INSTANCE.PtpGenericInterface_StopRecordMovie();
			if(ret != PtpLibrary.PTP_Response_OK)
			{
				eventBus.post(new SettingEntry(CRApplication.describeWithCode("Failed to stop movie recording.", ret), null, Severity.ERROR, true));	
			}
			else
			{
				eventBus.postSticky(new TimestampedFlags(false, false));
			}
		}
	}
	
	private void startBulb()
	{
		// The progress dialog is dismissed before the result is checked, so it closes on failure
		// as well as on success.
		ProgressHelper.getInstance().showMessage("Starting Bulb Shot...", "Please wait...");       
        int ret = PtpLibrary.INSTANCE.PtpGenericInterface_StartBulb();
        ProgressHelper.getInstance().dismiss();
		if(ret != PtpLibrary.PTP_Response_OK)
		{
			eventBus.post(new SettingEntry(CRApplication.describeWithCode("Failed to initiate bulb capture.", ret), null, Severity.ERROR, true));
			Log.e(JalveBexController.class.getSimpleName(), String.format("Failed to initiate bulb capture. Result: 0x%s", Integer.toHexString(ret)));
		}
		else
		{
			// The flag is set before BoolFlag(true) is posted, so a START handled after the
			// listeners hear of it will take the stop path.
			bulbActive = true;
			eventBus.post(new BoolFlag(true));
		}
	}
	
	private void stopBulb()
	{
		// This mirrors startBulb: bulbActive stays true when the stop fails.
		ProgressHelper.getInstance().showMessage("Stopping Bulb Shot...", "Please wait...");
		int ret = PtpLibrary.INSTANCE.PtpGenericInterface_StopBulb();
        ProgressHelper.getInstance().dismiss();
		if(ret != PtpLibrary.PTP_Response_OK)
		{
			eventBus.post(new SettingEntry(CRApplication.describeWithCode("Failed to stop bulb capture.", ret), null, Severity.ERROR, true));
            Log.e(JalveBexController.class.getSimpleName(), String.format("Failed to stop bulb capture. Result: 0x%s", Integer.toHexString(ret)));
		}
		else
		{
			bulbActive = false;
			eventBus.post(new BoolFlag(false));
		}
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public synchronized void onEvent (StateHolder event)
	{
		switch(event.getState())
		{
			case START:
				// START toggles bulb exposure. bulbActive changes only when the camera accepts the
				// start or stop, so after a failed stop the next START tries to stop again. The
				// events are handled one at a time, so a second START sees what the first did.
				if(bulbActive)
				{
					stopBulb();
				}
				else
				{
					// Check capture type
					if(PtpLibrary.INSTANCE.PtpGenericInterface_IsBulbMode() > 0)
					{
						startBulb();
					}
					else
					{
						// Show progress
						showCaptureProgress();
						int ret = PtpLibrary.INSTANCE.PtpGenericInterface_InitiateImageCapture();
						ProgressHelper.getInstance().dismiss();
						if(ret != PtpLibrary.PTP_Response_OK)
						{
							eventBus.post(new SettingEntry(CRApplication.describeWithCode("Failed to initiate image capture.", ret), null, Severity.ERROR, true));
							Log.e(JalveBexController.class.getSimpleName(), String.format("Failed to take image. Result: 0x%s", Integer.toHexString(ret)));
						}
					}
				}
				break;
			case STOP:
				// In bulb mode, releasing does nothing, because the next START stops the exposure.
				// Otherwise the shutter is released, and its result code is not checked.
				if(PtpLibrary.INSTANCE.PtpGenericInterface_IsBulbMode() > 0)
				{
					// Do nothing, wait for user to press again
				}
				else
				{
					// Instant capture
					PtpLibrary.INSTANCE.PtpGenericInterface_InitiateShutterRelease();
				}
				break;
			default:
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (CameraBinding event)
	{
        ProgressHelper.getInstance().showMessage("Setting Property...", "Please wait...");
        int ret;
		// The drive-mode property code depends on the camera maker. Its index goes to
		// SetBracketing; every other property goes to SetPropertyValue with its index and flag.
		if(event.getProperty().getPropertyCode() == PropertyUtil.getDriveModeCode(PropertyUtil.getCameraManufacturer()))
		{
			ret = PtpLibrary.INSTANCE.PtpGenericInterface_SetBracketing(event.getIndex());
		}
		else
		{
			ret = PtpLibrary.INSTANCE.PtpGenericInterface_SetPropertyValue(event.getProperty().getPropertyCode(), event.getIndex(), event.getFlag());
		}
        ProgressHelper.getInstance().dismiss();
		// On failure the error names the property, and the log line adds its code and the index
		// that was sent.
		if(ret != PtpLibrary.PTP_Response_OK)
		{
			String message = String.format("Failed to set " + event.getProperty().getName());
			eventBus.post(new SettingEntry(CRApplication.describeWithCode(message, ret), null, Severity.ERROR, true));
			Log.e(JalveBexController.class.getSimpleName(), String.format("%s. PropertyCode: 0x%s,  Value: 0x%s", message, event.getProperty().getPropertyCode(), event.getIndex()));
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (LocationFix event)
	{	
		// Set along with focus in liveview
		if(PtpLibrary.INSTANCE.PtpGenericInterface_GetMagnificationLevel() == PtpLibrary.MAGNIFICATION_NORMAL)
		{
			// As in the LocationPoint handler, the position is moved only at normal magnification,
			// and a failed move skips the toggle.
			int ret = PtpLibrary.INSTANCE.PtpGenericInterface_SetLiveViewPosition(event.x, event.y);
			if(ret != PtpLibrary.PTP_Response_OK)
			{
				eventBus.post(new SettingEntry(CRApplication.describeWithCode("Failed to set live view position.", ret), null, Severity.ERROR, true));
				return;
			}
		}
		
		int ret = PtpLibrary.INSTANCE.PtpGenericInterface_ToggleMagnification();
		if(ret != PtpLibrary.PTP_Response_OK)
		{
			eventBus.post(new SettingEntry(CRApplication.describeWithCode("Failed to set live view magnification.", ret), null, Severity.ERROR, true));
			return;
		}
	}
	
	/**
	 * Exceptions from processing are printed and dropped, so a bad file never reaches the bus as
	 * an error.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(SettingHolder event)
	{
    	// Gets called by capture from camera
    	handleCapture(event.file);
    }
	
	private void handleCapture(CameraFile capturedObject)
	{
		try
		{
			processImage(capturedObject);
		} 
		catch (ImageProcessingException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true unless one of two checks rejects the format. First, a non-JPEG format is
	 * rejected when IsRawFormat is negative or jpgOnly is set, so a format where both checks
	 * return 0 still passes when jpgOnly is false. Second, on a camera that is not a Nikon, a RAW
	 * format is checked against the storage-card settings.
	 */
	private boolean shouldTransfer(int format)
	{
		boolean ret = true;
		
		if(PtpLibrary.INSTANCE.PtpGenericInterface_IsJpgFormat(format) == 0 && (PtpLibrary.INSTANCE.PtpGenericInterface_IsRawFormat(format) < 0 || PropertyUtil.jpgOnly))
		{
			ret = false;
		}
		else if(PtpLibrary.INSTANCE.PtpGenericInterface_IsNikon() == 0 && (PtpLibrary.INSTANCE.PtpGenericInterface_IsRawFormat(format) > 0))
		{
			int numSlots = PtpLibrary.INSTANCE.PtpGenericInterface_GetNumStorageCards();
		    PropertyUtil secondaryAllocation = PropertyUtil.createProperty(53674);
		    // The slot check applies only when property 53674 reads 2 and the camera reports more
		    // than one card. A missing property or a single card keeps the result true.
		    if(secondaryAllocation != null && secondaryAllocation.getValue() == 2 && numSlots > 1)
		    {
		    	PropertyUtil primaryAllocation = PropertyUtil.createProperty(53532);
			    if(primaryAllocation != null && primaryAllocation.getPropertyCode() != 0)
			    {
			    	// The value of property 53532 chooses the property to read: 53538 when it is
			    	// 1, and 53537 otherwise.
			    	if(primaryAllocation.getValue() == 1)
				    {
			    		// See what slot is active
			    		PropertyUtil raw = PropertyUtil.createProperty(53538);
			    		if (raw != null && raw.getPropertyCode() != 0) 
					    {
			    			// For example, 0x01000000 gives (0x01) & 0x0F = 1, so the file is
			    			// skipped, while 0x12000000 gives 0x12 & 0x0F = 2, so it is
			    			// transferred. Only the low four bits of the top byte count.
			    			int currentlySelected = (raw.getValue() >> 24) & 0x0F; // slot number sits in the top byte
					    	if(currentlySelected == 0x01)
					    	{
					    		ret = false;
					    	}
					    }
				    }
			    	else
			    	{
			    		// See what slot is active
			    		PropertyUtil raw = PropertyUtil.createProperty(53537);
			    		if (raw != null && raw.getPropertyCode() != 0) 
					    {
			    			int currentlySelected = (raw.getValue() >> 24) & 0x0F; // slot number sits in the top byte
					    	if(currentlySelected == 0x01)
					    	{
					    		ret = false;
					    	}
					    }
			    	}
			    }
		    }
		}
	    
	    return ret;
	}
	
	// Called by on capture event
	private synchronized void processImage(CameraFile image) throws ImageProcessingException, IOException
	{
		// An object id of 0 stops here, before the name check, so lastFileName is left as it was.
		if(image.getObjectId() == 0)
		{
			clearPending();
			return;
		}
		
        String fileName = image.getFileName();
        
        // A file is handled only when its name differs from the last one transferred, so a
        // repeated capture event for the same file is ignored, even when both arrive at once.
        // lastFileName changes only for files that pass shouldTransfer.
        if (!fileName.equals(lastFileName) && shouldTransfer(image.getObjectFormat())) 
        {
        	lastFileName = fileName;
        	
            // Any saved capture-action setting other than "None" turns on the action; when the key
            // is missing, the default "None" leaves it off.
            boolean shouldTriggerAction = !prefs.getString(context.getString(Resources.Strings.PREF_CAPTURE_ACTIONS), "None").equals("None");
            
            // Just let them use the custom focus stacking share option on capture
            if(FocusTabFragment.isFocusStackRunning())
            	shouldTriggerAction = false;
            
            // The CameraImage is created and not stored, so whatever it does happens through its
            // constructor.
            new CameraImage(image, context, true, shouldTriggerAction, false, false);
        }
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (IntValue event)
	{
		// The int is narrowed to a byte, keeping its low 8 bits; for example, 257 becomes 1. A
		// failure is only logged, and nothing is posted to the bus.
		int ret = PtpLibrary.INSTANCE.PtpGenericInterface_SetConnectionHostMode((byte)event.value, (byte)1);
		if(ret != PtpLibrary.PTP_Response_OK)
		{
			Log.e(JalveBexController.class.getSimpleName(), "Failed to set connection mode");
		}
	}
	
	private void showCaptureProgress()
	{
        String title = "Initiating Capture...";
        String message = "Please wait...";
        ProgressHelper.getInstance().showMessage(title, message);
    }
	
	private void shutdown()
	{
		// Calls the LiveViewEvent handler directly on this thread, not through the bus, and then
		// calls stopLiveView again itself.
		onEvent(new LiveViewEvent(false, true));
		ConnectionHelper.stopLiveView();
		// Polling stops and the instance is unregistered and cleared before the temp files are
		// removed and System.exit ends the process.
		session.stopPolling();
		
		eventBus.unregister(instance);
    	instance = null;
        
        CameraImage.clearTempFiles();
        System.runFinalization();
        System.exit(0);
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(CountValue event)
	{	
		// The event value is passed to DriveLens unchanged. A failure posts an error.
		int ret = PtpLibrary.INSTANCE.PtpGenericInterface_DriveLens(event.value);
        if(ret != PtpLibrary.PTP_Response_OK)
        {
            eventBus.post(new SettingEntry(CRApplication.describeWithCode("Drive focus failed.", ret), null, Severity.ERROR, true));
            return;
        }
    }
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (ImageSizeOption event)
	{	
        // Only an enabled event starts the focus stack; a disabled event does nothing.
        if(event.enabled)
        {
        	int ret = PtpLibrary.INSTANCE.PtpGenericInterface_DoFocusStack(event.count, event.mode);
            if(ret != PtpLibrary.PTP_Response_OK)
        	{
        		eventBus.post(new SettingEntry(CRApplication.describeWithCode("Failed to start focus stacking.", ret), null, Severity.ERROR, true));
        		return;
        	}
        }
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (ShootMoveShootRequest event)
	{
		// shotDelaySeconds is multiplied by 1000 into milliseconds, so 5 becomes 5000. direction
		// is narrowed to a byte, and returnToStart is sent as 1 or 0. Only a negative result
		// counts as failure.
		int ret = PtpLibrary.INSTANCE.Serial_SendRepeatMessage(event.shotCount, (byte)event.direction, event.moveDuration, event.tripodSpeed, event.shotDelaySeconds*1000, event.speed, event.returnToStart ? (byte)1 : (byte)0, event.acceleration, event.settleTime,
				event.exposureTime, event.repeatCount, event.interval);
		if(ret < 0)
		{
			eventBus.post(new SettingEntry("Failed to initiate shoot move shoot sequence.", null, Severity.ERROR, true));
		}
		else
		{
			eventBus.post(new SettingEntry("Shoot move shoot sequence initiated.", null, Severity.INFO, false));
		}
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (BulbRampRequest event)
	{
		// maxExposure is narrowed to a byte here, while the other values are passed as they are.
		// Only a negative result counts as failure.
		int ret = PtpLibrary.INSTANCE.Serial_SendUsbBulbRampMessage(event.shotCount, event.direction, event.moveDuration, event.shotDelay, event.initialExposure, (byte)event.maxExposure, event.evChange, event.holdTime);
		if(ret < 0)
		{
			eventBus.post(new SettingEntry("Failed to initiate bulb ramping sequence.", null, Severity.ERROR, true));
		}
		else
		{
			eventBus.post(new SettingEntry("Bulb ramping sequence initiated.", null, Severity.INFO, false));
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (ShotParams event)
	{
		// The last argument is 1 when the hardware version is 4 or higher, and 0 otherwise. Unlike
		// the PTP calls, only a negative result counts as failure.
		int ret = PtpLibrary.INSTANCE.PtpGenericInterface_SendPackRepeatImageCapture(event.shotCount, event.initialDelay, event.shotDelay, event.bulbDuration, event.flagA, event.flagB, event.shotDelayRepeated, event.exposure, event.aperture, event.flagC, (JalveBexInfo.getHardwareVersion() >= 4) ? (byte)(1) : (byte)(0));
		
		if(ret < 0)
		{
			eventBus.post(new SettingEntry("Failed to initiate capture sequence.", null, Severity.ERROR, true));
		}
		else
		{
			eventBus.post(new SettingEntry("Time lapse sequence initiated.", null, Severity.INFO, false));
			
			IntervalometerProgressEvent progressEvent = new IntervalometerProgressEvent((byte)PtpLibrary.DELAY_TYPE_INTERVELOMETER, 0, event.shotCount, event.shotDelay, event.initialDelay);
			// Posted sticky, so a progress screen opened later still receives the starting state
			// of the sequence.
			eventBus.postSticky(progressEvent);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (HdrRequest event)
	{
		// This call uses the same hardware-version rule: 1 for version 4 or higher, 0 below.
		boolean success = CameraCommands.sendPackStepPropertyWithShots(event.propertyCode, event.startValue, event.stepSize, event.initialDelay, event.extraDelay, event.shotCount, event.offset, (JalveBexInfo.getHardwareVersion() >= 4)? (byte)(1) : (byte)(0));
		
		if(!success)
		{
			eventBus.post(new SettingEntry("Failed to start HDR.", null, Severity.ERROR, true));
		}
		else
		{
			eventBus.post(new SettingEntry("HDR Started.", null, Severity.INFO, false));
		}
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (TimeRange event)
	{
		// A disabled range does nothing. CanStartBulb must not return a negative value before the
		// capture is sent.
		if(event.enabled)
		{
			int ret = PtpLibrary.INSTANCE.PtpGenericInterface_CanStartBulb();
			if(ret < 0)
			{
				eventBus.post(new SettingEntry("Failed to start bulb shot.", null, Severity.ERROR, true));
			}
			else
			{
				// The long values are narrowed to int, keeping their low 32 bits.
				int initialDelay = (int) event.initialDelay;
				// For example, 5000000000L keeps its low 32 bits and becomes 705032704.
				int durationMilliseconds = (int) event.duration;
				
				int res = PtpLibrary.INSTANCE.PtpGenericInterface_SendPackBulbCapture(initialDelay, durationMilliseconds);
				// Success here means the call returned DELAY_TYPE_BULB, not the PTP OK response.
				if(res != PtpLibrary.DELAY_TYPE_BULB)
				{
					eventBus.post(new SettingEntry("Failed to generate bulb capture.", null, Severity.ERROR, true));
				}
				else
				{
					eventBus.post(new SettingEntry("Bulb capture initiated.", null, Severity.INFO, false));
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (ItemChangeEvent event)
	{
		// The item's index is sent as the object handle to delete.
		int handle = event.item.getIndex();
		
		int ret = PtpLibrary.INSTANCE.PtpGenericInterface_DeleteObject(handle, 0);
		if(ret != PtpLibrary.PTP_Response_OK)
        {
			Log.e(JalveBexController.class.getSimpleName(), "PtpGenericInterface_DeleteObject failed. Handle: "+handle);
			eventBus.post(new SettingEntry(CRApplication.describeWithCode("Failed to delete image.", ret), null, Severity.ERROR, true));
        }
		else
		{
			event.item.release(); // destroys object
			// The item is released and ImageDeletedEvent is posted only after the camera confirms
			// the delete; on failure the item is kept.
			eventBus.post(new ImageDeletedEvent());
		}
	}

	/**
	 * Fills the static fields that getInstance, shutdown and the session-based methods read.
	 * Subclasses are expected to call it once they are built.
	 */
	protected static void attach(JalveBexController instance, CommsManagerBase session) 
	{
	    JalveBexController.instance = instance;
	    JalveBexController.session = session;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ConnectionHolder event)
	{
		// Only NEW_REGISTRATION stops polling; all other connection states are ignored here. This
		// handler runs on the main thread.
		if(event.getConnection() == ConnectionState.NEW_REGISTRATION)
		{
			session.stopPolling();
		}
	}

	// Used to share an image
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ImageHolder event)
	{
		// An event without an image source is ignored, and no message is posted.
		if(event.imageSource == null)
			return;

		if(!SharingControl.sendImageToClients(event.imageSource.getImageInfo().getObjectInfo()))
			eventBus.post(new SettingEntry("Failed to share image.", null, Severity.ERROR, true));
		else
			eventBus.post(new SettingEntry("Image shared", null, Severity.INFO, false));
	}
	
	// Used to share watermark
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (NamedBytes event)
	{
		// A failure posts an error, and a success posts nothing.
		boolean success = SharingControl.sendWatermarkToClients(event.text, event.length, event.secondByte);
		if(!success)
		{
			eventBus.post(new SettingEntry("Failed to share watermark.", null, Severity.ERROR, false));
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (PlaceholderEvent event)
	{
		// As with the watermark share, only a failure is reported.
		boolean success = SharingControl.disableWatermarkForClients();
		if(!success)
		{
			eventBus.post(new SettingEntry("Failed to disable watermark.", null, Severity.ERROR, false));
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (BooleanValue event)
	{
		// After sharing is turned on, live view sharing follows the saved preference. Turning
		// sharing off leaves the live view setting alone.
		boolean success = SharingControl.setSharing(event.value);
		if(!success)
		{
			eventBus.post(new SettingEntry("Failed to enable/disable sharing mode.", null, Severity.ERROR, false));
		}
	    else
		{
			if(event.value)
            {
                boolean showLiveView = Preferences.isShareLiveView(context);
                SharingControl.setLiveViewSharingObject(showLiveView);
            }
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent (EnabledFlag event)
	{
		// Changes only live view sharing, separately from the general sharing mode set by the
		// BooleanValue handler.
		boolean success = SharingControl.setLiveViewSharing(event.enabled);
		if(!success)
		{
			eventBus.post(new SettingEntry("Failed to enable/disable live view sharing.", null, Severity.ERROR, false));
		}
	}

	public void restartPolling() 
	{
		// Delegates to the session set by attach.
		session.restartPolling();
	}

    public ConnectionState getState() 
	{
    	// Reads the state from the session set by attach, so it depends on attach having run.
    	return session.getStatus();
    }
    
    public static void refreshSession() {
        // Static, and uses the static session, so it needs attach but no instance.
        session.markConnecting();
    }

	/**
	 * Has no body, so for an object id of 0 processImage only returns.
	 */
	private void clearPending() {
	}
}
