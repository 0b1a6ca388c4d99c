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
     * Process-wide flag, false at start. Only activate() and deactivate() change it, and it is not
     * kept across a process restart.
     */
    private static boolean active = false;
    /**
     * Computed once in onCreate and false until then.
     */
    private static boolean shareApp = false;
    private static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate so getResponseMessage can resolve strings. It holds
        // the application context, which lives as long as the process.
        appContext = getApplicationContext();
        initImageLoader(getApplicationContext());
        int labelRes = getApplicationContext().getApplicationInfo().labelRes;
        String appName = getApplicationContext().getString(labelRes);
        // Share-app mode depends on an exact, case-sensitive match on the app label as resolved at
        // startup. A renamed or translated label turns it off.
        shareApp = appName.equals("JalveBex Share App");
        initPreferences(getApplicationContext());
    }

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
     * Called once from onCreate, so the loader is set up before any activity can request an image.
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
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().clearDiscCache();
    }

    public static boolean isShareApp() {
        return shareApp;
    }

    public static void initPreferences(Context context)
    {
    }

    /**
     * Joins both parts with one space. For example, ("Capture failed", 8217) gives "Capture failed
     * " followed by the DeviceBusy text. For an unlisted code the result ends in a trailing space.
     */
    public static String describeWithCode(String genericDescription, int responseCode) {
        return String.format("%s %s", genericDescription, getResponseMessage(responseCode));
    }

    /**
     * Needs onCreate to have run first, since every message is read through appContext.
     */
    public static String getResponseMessage(int responseCode) {
        // Stays empty for any code no table lists, so callers get an empty string rather than
        // null.
        String responseString = "";

        // 8192..8224 are 0x2000..0x2020, the consecutive standard PTP response codes. They mean
        // the same on every camera, so they are resolved before any vendor check.
        switch(responseCode)
        {
            case 8192:
                responseString = appContext.getString(Resources.Strings.PTP_Response_Undefined);
                break;
            case 8193:
                responseString = appContext.getString(Resources.Strings.PTP_Response_OK);
                break;
            case 8194:
                responseString = appContext.getString(Resources.Strings.PTP_Response_GeneralError);
                break;
            case 8195:
                responseString = appContext.getString(Resources.Strings.PTP_Response_SessionNotOpen);
                break;
            case 8196:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidTransactionID);
                break;
            case 8197:
                responseString = appContext.getString(Resources.Strings.PTP_Response_OperationNotSupported);
                break;
            case 8198:
                responseString = appContext.getString(Resources.Strings.PTP_Response_ParameterNotSupported);
                break;
            case 8199:
                responseString = appContext.getString(Resources.Strings.PTP_Response_IncompleteTransfer);
                break;
            case 8200:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidStorageId);
                break;
            case 8201:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidObjectHandle);
                break;
            case 8202:
                responseString = appContext.getString(Resources.Strings.PTP_Response_DevicePropNotSupported);
                break;
            case 8203:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidObjectFormatCode);
                break;
            case 8204:
                responseString = appContext.getString(Resources.Strings.PTP_Response_StoreFull);
                break;
            case 8205:
                responseString = appContext.getString(Resources.Strings.PTP_Response_ObjectWriteProtected);
                break;
            case 8206:
                responseString = appContext.getString(Resources.Strings.PTP_Response_StoreReadOnly);
                break;
            case 8207:
                responseString = appContext.getString(Resources.Strings.PTP_Response_AccessDenied);
                break;
            case 8208:
                responseString = appContext.getString(Resources.Strings.PTP_Response_NoThumbnailPresent);
                break;
            case 8209:
                responseString = appContext.getString(Resources.Strings.PTP_Response_SelfTestFailed);
                break;
            case 8210:
                responseString = appContext.getString(Resources.Strings.PTP_Response_PartialDeletion);
                break;
            case 8211:
                responseString = appContext.getString(Resources.Strings.PTP_Response_StoreNotAvailable);
                break;
            case 8212:
                responseString = appContext.getString(Resources.Strings.PTP_Response_SpecificationByFormatUnsupported);
                break;
            case 8213:
                responseString = appContext.getString(Resources.Strings.PTP_Response_NoValidObjectInfo);
                break;
            case 8214:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidCodeFormat);
                break;
            case 8215:
                responseString = appContext.getString(Resources.Strings.PTP_Response_UnknownVendorCode);
                break;
            case 8216:
                responseString = appContext.getString(Resources.Strings.PTP_Response_CaptureAlreadyTerminated);
                break;
            case 8217:
                responseString = appContext.getString(Resources.Strings.PTP_Response_DeviceBusy);
                break;
            case 8218:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidParentObject);
                break;
            case 8219:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidDevicePropFormat);
                break;
            case 8220:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidDevicePropValue);
                break;
            case 8221:
                responseString = appContext.getString(Resources.Strings.PTP_Response_InvalidParameter);
                break;
            case 8222:
                responseString = appContext.getString(Resources.Strings.PTP_Response_SessionAlreadyOpened);
                break;
            case 8223:
                responseString = appContext.getString(Resources.Strings.PTP_Response_TransactionCanceled);
                break;
            case 8224:
                responseString = appContext.getString(Resources.Strings.PTP_Response_SpecificationOfDestinationUnsupported);
                break;
            // Only codes outside 8192..8224 reach here, and only these make the native vendor
            // query.
            default:
            {
                // Vendor-specific response codes overlap, so the camera vendor decides the meaning
                if(PtpLibrary.INSTANCE.PtpGenericInterface_IsNikon() > 0) {
                    // For Nikon, 0xA00E and 0xA200 are tested before the switch, which acts the
                    // same as two more cases. Any other unlisted code leaves the string empty.
                    if (responseCode == 0xA00E)
                    {
                        responseString = appContext.getString(Resources.Strings.NIKON_MfDrive_Step_Insufficiency);
                    }
                    else if (responseCode == 0xA200)
                    {
                        responseString = appContext.getString(Resources.Strings.NIKON_Bulb_Release_Busy);
                    }
                    else
                    {
                        switch(responseCode)
                        {
                            case 0xA001:
                                responseString = appContext.getString(Resources.Strings.NIKON_Hardware_Error);
                                break;
                            case 0xA002:
                                responseString = appContext.getString(Resources.Strings.NIKON_Out_Of_Focus);
                                break;
                            case 0xA003:
                                responseString = appContext.getString(Resources.Strings.NIKON_Change_CameraMode_Failed);
                                break;
                            case 0xA004:
                                responseString = appContext.getString(Resources.Strings.NIKON_Invalid_Status);
                                break;
                            case 0xA006:
                                responseString = appContext.getString(Resources.Strings.NIKON_Wb_Preset_Error);
                                break;
                            case 0xA007:
                                responseString = appContext.getString(Resources.Strings.NIKON_Dust_Reference_Error);
                                break;
                            case 0xA008:
                                responseString = appContext.getString(Resources.Strings.NIKON_Shutter_Speed_Bulb);
                                break;
                            case 0xA009:
                                responseString = appContext.getString(Resources.Strings.NIKON_Mirror_Up_Sequence);
                                break;
                            case 0xA00A:
                                responseString = appContext.getString(Resources.Strings.NIKON_CameraMode_Not_Adjust_Fnumber);
                                break;
                            case 0xA00B:
                                responseString = appContext.getString(Resources.Strings.NIKON_Not_LiveView);
                                break;
                            case 0xA00C:
                                responseString = appContext.getString(Resources.Strings.NIKON_MfDrive_Step_End);
                                break;
                            case 0xA021:
                                responseString = appContext.getString(Resources.Strings.NIKON_Store_Error);
                                break;
                            case 0xA022:
                                responseString = appContext.getString(Resources.Strings.NIKON_Store_Unformatted);
                                break;
                            case 0xA801:
                                responseString = appContext.getString(Resources.Strings.NIKON_Invalid_ObjectPropCode);
                                break;
                            case 0xA802:
                                responseString = appContext.getString(Resources.Strings.NIKON_Invalid_ObjectProp_Format);
                                break;
                        }
                    }
                } else {
                    // Every camera not reported as Nikon is read with this table. So 0xA001 and
                    // 0xA006 give different messages here than in the Nikon branch.
                    switch (responseCode) {
                        case 0xa001:
                            responseString = appContext.getString(Resources.Strings.CANON_Response_Unknown_Command);
                            break;
                        case 0xa005:
                            responseString = appContext.getString(Resources.Strings.CANON_Response_Operation_Refused);
                            break;
                        case 0xa006:
                            responseString = appContext.getString(Resources.Strings.CANON_Response_Lens_Cover);
                            break;
                        case 0xa101:
                            responseString = appContext.getString(Resources.Strings.CANON_Response_Battery_Low);
                            break;
                        case 0xa102:
                            responseString = appContext.getString(Resources.Strings.CANON_Response_Not_Ready);
                            break;
                    }
                }
            }
            break;
        }
        return responseString;
    }
}
