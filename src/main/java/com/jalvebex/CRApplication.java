/*
 * Sets up process-wide state when the Android application starts and turns numeric PTP response
 * codes into localised messages. On creation it stores the application context in a static field,
 * configures the shared image loader and wipes its disc cache. It then decides once, from the
 * app's label, whether this build is the share variant, and runs preference setup. The static
 * helpers read that stored context, so response codes can only be translated after onCreate has
 * run. Codes from the standard table are matched first; any other code is read with the Nikon or
 * the Canon table, depending on which vendor the native library reports.
 */
package com.jalvebex;

import android.app.Application;
import android.content.Context;

import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.ContextImageDownloader;
import com.jalvebex.util.GuardedBitmapDecoder;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class CRApplication extends Application {
    /**
     * Process-wide flag that starts false on each launch and changes only through activate and
     * deactivate; this class only stores and reports it.
     */
    private static boolean active = false;
    /**
     * Computed once in onCreate from the application label and then only read through isShareApp.
     */
    private static boolean shareApp = false;
    /**
     * Application context kept for the static helpers; it stays null until onCreate assigns it,
     * and getResponseMessage resolves all its strings through it.
     */
    private static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that any static helper reached later in startup, including message
        // lookup, already has a context to resolve strings with.
        appContext = getApplicationContext();
        initImageLoader(getApplicationContext());
        // The label is resolved from its resource id rather than read directly, so the comparison
        // below sees the text for the current locale.
        int labelRes = getApplicationContext().getApplicationInfo().labelRes;
        String appName = getApplicationContext().getString(labelRes);
        // The match is exact and case-sensitive, so any other label, including a translated or
        // reworded one, leaves the flag false and the app runs as the regular variant.
        shareApp = appName.equals("JalveBex Share App");
        initPreferences(getApplicationContext());
    }

    /**
     * Reports the flag last set by activate or deactivate, or false if neither has been called in
     * this process.
     */
    public static boolean isActive()
    {
        return active;
    }

    public static void activate()
    {
        active = true;
    }

    public static void deactivate()
    {
        active = false;
    }

    /**
     * Builds one configuration for the image loader singleton. Tasks run in first-in, first-out
     * order at thread priority 10, the highest Java thread priority. Only one decoded size per
     * image is kept in memory. Disc cache files are named by MD5 hash. Loading goes through the
     * context-bound downloader and the guarded decoder.
     */
    public void initImageLoader(Context context) {
        // Configure and initialise the shared image loader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(10)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .imageDownloader(new ContextImageDownloader(context))
                .imageDecoder(new GuardedBitmapDecoder(true))
                .build();
        // The singleton must be initialised before it can load or display anything, so this call
        // has to come before any screen requests an image.
        ImageLoader.getInstance().init(config);
        // Runs after init because the disc cache exists only once a configuration is set. Every
        // launch therefore starts with an empty disc cache, so images cached in an earlier run are
        // fetched and decoded again.
        ImageLoader.getInstance().clearDiscCache();
    }

    public static boolean isShareApp() {
        return shareApp;
    }

    public static void initPreferences(Context context)
    {
    }

    /**
     * Joins the caller's text and the code's message with one space. For example, "Download
     * failed" with the OK code gives "Download failed " followed by the localised OK text. An
     * unrecognised code gives the description plus a trailing space, because the lookup then
     * returns an empty string.
     */
    public static String describeWithCode(String genericDescription, int responseCode) {
        return String.format("%s %s", genericDescription, getResponseMessage(responseCode));
    }

    /**
     * Looks up the code in the standard PTP table first, then in a vendor table. Each match loads
     * a string resource through appContext, so this relies on onCreate having stored the context.
     */
    public static String getResponseMessage(int responseCode) {
        // Stays empty when neither the standard table nor the chosen vendor table knows the code,
        // and callers receive the empty string rather than null.
        String responseString = "";

        switch(responseCode)
        {
            // Standard codes are listed as cases of the outer switch, so they always keep their
            // standard meaning, whatever vendor the camera is.
            case PtpLibrary.PTP_Response_Undefined:
                responseString = appContext.getString(Resources.Strings.PTP_Response_Undefined);
                break;
            case PtpLibrary.PTP_Response_OK:
                responseString = appContext.getString(Resources.Strings.PTP_Response_OK);
                break;
            case PtpLibrary.PTP_Response_GeneralError:
                responseString = appContext.getString(Resources.Strings.PTP_Response_GeneralError);
                break;
            case PtpLibrary.PTP_Response_SessionNotOpen:
                responseString = appContext.getString(Resources.Strings.PTP_Response_SessionNotOpen);
                break;
            case PtpLibrary.PTP_Response_InvalidTransactionID:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidTransactionID);
                break;
            case PtpLibrary.PTP_Response_OperationNotSupported:
                responseString = appContext.getString(Resources.Strings.PTP_Response_OperationNotSupported);
                break;
            case PtpLibrary.PTP_Response_ParameterNotSupported:
                responseString = appContext.getString(Resources.Strings.PTP_Response_ParameterNotSupported);
                break;
            case PtpLibrary.PTP_Response_IncompleteTransfer:
                responseString = appContext.getString(Resources.Strings.PTP_Response_IncompleteTransfer);
                break;
            case PtpLibrary.PTP_Response_InvalidStorageId:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidStorageId);
                break;
            case PtpLibrary.PTP_Response_InvalidObjectHandle:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidObjectHandle);
                break;
            case PtpLibrary.PTP_Response_DevicePropNotSupported:
                responseString = appContext.getString(Resources.Strings.PTP_Response_DevicePropNotSupported);
                break;
            case PtpLibrary.PTP_Response_InvalidObjectFormatCode:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidObjectFormatCode);
                break;
            case PtpLibrary.PTP_Response_StoreFull:
                responseString = appContext.getString(Resources.Strings.PTP_Response_StoreFull);
                break;
            case PtpLibrary.PTP_Response_ObjectWriteProtected:
                responseString = appContext.getString(Resources.Strings.PTP_Response_ObjectWriteProtected);
                break;
            case PtpLibrary.PTP_Response_StoreReadOnly:
                responseString = appContext.getString(Resources.Strings.PTP_Response_StoreReadOnly);
                break;
            case PtpLibrary.PTP_Response_AccessDenied:
                responseString = appContext.getString(Resources.Strings.PTP_Response_AccessDenied);
                break;
            case PtpLibrary.PTP_Response_NoThumbnailPresent:
                responseString = appContext.getString(Resources.Strings.PTP_Response_NoThumbnailPresent);
                break;
            case PtpLibrary.PTP_Response_SelfTestFailed:
                responseString = appContext.getString(Resources.Strings.PTP_Response_SelfTestFailed);
                break;
            case PtpLibrary.PTP_Response_PartialDeletion:
                responseString = appContext.getString(Resources.Strings.PTP_Response_PartialDeletion);
                break;
            case PtpLibrary.PTP_Response_StoreNotAvailable:
                responseString = appContext.getString(Resources.Strings.PTP_Response_StoreNotAvailable);
                break;
            case PtpLibrary.PTP_Response_SpecificationByFormatUnsupported:
                responseString = appContext.getString(Resources.Strings.PTP_Response_SpecificationByFormatUnsupported);
                break;
            case PtpLibrary.PTP_Response_NoValidObjectInfo:
                responseString = appContext.getString(Resources.Strings.PTP_Response_NoValidObjectInfo);
                break;
            case PtpLibrary.PTP_Response_InvalidCodeFormat:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidCodeFormat);
                break;
            case PtpLibrary.PTP_Response_UnknownVendorCode:
                responseString = appContext.getString(Resources.Strings.PTP_Response_UnknownVendorCode);
                break;
            case PtpLibrary.PTP_Response_CaptureAlreadyTerminated:
                responseString = appContext.getString(Resources.Strings.PTP_Response_CaptureAlreadyTerminated);
                break;
            case PtpLibrary.PTP_Response_DeviceBusy:
                responseString = appContext.getString(Resources.Strings.PTP_Response_DeviceBusy);
                break;
            case PtpLibrary.PTP_Response_InvalidParentObject:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidParentObject);
                break;
            case PtpLibrary.PTP_Response_InvalidDevicePropFormat:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidDevicePropFormat);
                break;
            case PtpLibrary.PTP_Response_InvalidDevicePropValue:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidDevicePropValue);
                break;
            case PtpLibrary.PTP_Response_InvalidParameter:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidParameter);
                break;
            case PtpLibrary.PTP_Response_SessionAlreadyOpened:
                responseString = appContext.getString(Resources.Strings.PTP_Response_SessionAlreadyOpened);
                break;
            case PtpLibrary.PTP_Response_TransactionCanceled:
                responseString = appContext.getString(Resources.Strings.PTP_Response_TransactionCanceled);
                break;
            case PtpLibrary.PTP_Response_SpecificationOfDestinationUnsupported:
                responseString = appContext.getString(Resources.Strings.PTP_Response_SpecificationOfDestinationUnsupported);
                break;
            // Only codes outside the standard table arrive here. A positive result from the
            // library's Nikon check selects the Nikon table; zero or a negative result selects the
            // Canon table.
            default:
            {
                // Vendor-specific response codes overlap, so the camera vendor decides the meaning
                if(PtpLibrary.INSTANCE.PtpGenericInterface_IsNikon() > 0) {
                    // These two codes are tested with equality before the inner switch. If either
                    // one also equals a value listed in that switch, the message chosen here wins.
                    if (responseCode == PtpLibrary.NIKON_MfDrive_Step_Insufficiency)
                    {
                        responseString = appContext.getString(Resources.Strings.NIKON_MfDrive_Step_Insufficiency);
                    }
                    else if (responseCode == PtpLibrary.NIKON_Bulb_Release_Busy)
                    {
                        responseString = appContext.getString(Resources.Strings.NIKON_Bulb_Release_Busy);
                    }
                    else
                    {
                        // Remaining Nikon-specific codes. A code matching none of these cases
                        // leaves the response string empty.
                        switch(responseCode)
                        {
                            case PtpLibrary.NIKON_Hardware_Error:
                                responseString = appContext.getString(Resources.Strings.NIKON_Hardware_Error);
                                break;
                            case PtpLibrary.NIKON_Out_Of_Focus:
                                responseString = appContext.getString(Resources.Strings.NIKON_Out_Of_Focus);
                                break;
                            case PtpLibrary.NIKON_Change_CameraMode_Failed:
                                responseString = appContext.getString(Resources.Strings.NIKON_Change_CameraMode_Failed);
                                break;
                            case PtpLibrary.NIKON_Invalid_Status:
                                responseString = appContext.getString(Resources.Strings.NIKON_Invalid_Status);
                                break;
                            case PtpLibrary.NIKON_Wb_Preset_Error:
                                responseString = appContext.getString(Resources.Strings.NIKON_Wb_Preset_Error);
                                break;
                            case PtpLibrary.NIKON_Dust_Reference_Error:
                                responseString = appContext.getString(Resources.Strings.NIKON_Dust_Reference_Error);
                                break;
                            case PtpLibrary.NIKON_Shutter_Speed_Bulb:
                                responseString = appContext.getString(Resources.Strings.NIKON_Shutter_Speed_Bulb);
                                break;
                            case PtpLibrary.NIKON_Mirror_Up_Sequence:
                                responseString = appContext.getString(Resources.Strings.NIKON_Mirror_Up_Sequence);
                                break;
                            case PtpLibrary.NIKON_CameraMode_Not_Adjust_Fnumber:
                                responseString = appContext.getString(Resources.Strings.NIKON_CameraMode_Not_Adjust_Fnumber);
                                break;
                            case PtpLibrary.NIKON_Not_LiveView:
                                responseString = appContext.getString(Resources.Strings.NIKON_Not_LiveView);
                                break;
                            case PtpLibrary.NIKON_MfDrive_Step_End:
                                responseString = appContext.getString(Resources.Strings.NIKON_MfDrive_Step_End);
                                break;
                            case PtpLibrary.NIKON_Store_Error:
                                responseString = appContext.getString(Resources.Strings.NIKON_Store_Error);
                                break;
                            case PtpLibrary.NIKON_Store_Unformatted:
                                responseString = appContext.getString(Resources.Strings.NIKON_Store_Unformatted);
                                break;
                            case PtpLibrary.NIKON_Invalid_ObjectPropCode:
                                responseString = appContext.getString(Resources.Strings.NIKON_Invalid_ObjectPropCode);
                                break;
                            case PtpLibrary.NIKON_Invalid_ObjectProp_Format:
                                responseString = appContext.getString(Resources.Strings.NIKON_Invalid_ObjectProp_Format);
                                break;
                        }
                    }
                } else {
                    // Every camera not reported as Nikon is read with this Canon table, whatever
                    // its actual vendor. Codes not listed here also leave the response string
                    // empty.
                    switch (responseCode) {
                        case PtpLibrary.CANON_Response_Unknown_Command:
                            responseString = appContext.getString(Resources.Strings.CANON_Response_Unknown_Command);
                            break;
                        case PtpLibrary.CANON_Response_Operation_Refused:
                            responseString = appContext.getString(Resources.Strings.CANON_Response_Operation_Refused);
                            break;
                        case PtpLibrary.CANON_Response_Lens_Cover:
                            responseString = appContext.getString(Resources.Strings.CANON_Response_Lens_Cover);
                            break;
                        case PtpLibrary.CANON_Response_Battery_Low:
                            responseString = appContext.getString(Resources.Strings.CANON_Response_Battery_Low);
                            break;
                        case PtpLibrary.CANON_Response_Not_Ready:
                            responseString = appContext.getString(Resources.Strings.CANON_Response_Not_Ready);
                            break;
                    }
                }
            }
            // Ends the default branch once a vendor message has been chosen, or none was found.
            break;
        }
        // Returns the localised message for the code, or the empty string if no table matched it.
        return responseString;
    }
}
