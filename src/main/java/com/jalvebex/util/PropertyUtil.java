package com.jalvebex.util;

import com.jalvebex.bridge.Brand;
import com.jalvebex.bridge.CameraInfo;
import com.jalvebex.bridge.CameraProperty;
import com.jalvebex.event.BatteryEvent;
import com.jalvebex.event.CameraEvent;
import com.jalvebex.event.CameraInfoEvent;
import com.jalvebex.event.ConnectionEvent;
import com.jalvebex.event.DeviceStatus;
import com.jalvebex.event.ErrorEvent;
import com.jalvebex.event.ExposureChangedEvent;
import com.jalvebex.event.FocusChangedEvent;
import com.jalvebex.event.FocusState;
import com.jalvebex.event.ImageReadyEvent;
import com.jalvebex.event.ImageSavedEvent;
import com.jalvebex.event.MeteringEvent;
import com.jalvebex.event.ModeChangedEvent;
import com.jalvebex.event.NamedValue;
import com.jalvebex.event.PowerEvent;
import com.jalvebex.event.ProgressEvent;
import com.jalvebex.event.ResetEvent;
import com.jalvebex.event.ShootingEvent;
import com.jalvebex.event.ShutterEvent;
import com.jalvebex.event.StatusEvent;
import com.jalvebex.event.StorageEvent;
import com.jalvebex.event.WhiteBalanceEvent;
import com.jalvebex.event.ZoomEvent;
import com.jalvebex.ptp.PropertyDesc;
import com.jalvebex.ptp.PtpLibrary;

import org.greenrobot.eventbus.EventBus;

/**
 * Wraps a CameraProperty and maps property codes to CameraEvent handlers, which are posted on the
 * default EventBus.
 */
public class PropertyUtil extends CameraProperty {

    /**
     * When set, captures in formats other than JPEG are not downloaded. Nothing in the app sets
     * it, so every format is considered.
     */
    public static boolean jpgOnly;

    public PropertyUtil(CameraProperty property) {
        super(property);
    }

    public static PropertyUtil createProperty(int code) {
        final CameraProperty cameraProperty = getPropertyByCode(code);
        return new PropertyUtil(cameraProperty);
    }

    public static PropertyUtil createPropertyFromDevice(PropertyDesc desc) {
        CameraProperty prop = CameraProperty.fromNative(desc);
        return new PropertyUtil(prop);
    }

    /**
     * Posts the camera info and lens name as sticky events first, then one handler per property in
     * this fixed order. The codes are looked up for the current brand, and Nikon also gets 0xD061.
     */
    public static void postCameraState() {
        final Brand brand = CameraProperty.getCameraManufacturer();
        CameraInfo cameraInfo = getCameraInfo();
        EventBus.getDefault().postSticky(new CameraInfoEvent(cameraInfo));
        String lensName = PtpLibrary.INSTANCE.PtpGenericInterface_LensName();
        EventBus.getDefault().postSticky(new NamedValue(lensName));
        applyHandler(createHandler(createProperty(getExposureCompCode(brand))), true);
        applyHandler(createHandler(createProperty(getShutterSpeedCode(brand))), true);
        applyHandler(createHandler(createProperty(getApertureCode(brand))), true);
        applyHandler(createHandler(createProperty(getWhiteBalanceCode(brand))), true);
        applyHandler(createHandler(createProperty(getImageQualityCode(brand))), true);
        applyHandler(createHandler(createProperty(getDriveModeCode(brand))), true);
        applyHandler(createHandler(createProperty(getMeteringCode(brand))), true);
        applyHandler(createHandler(createProperty(getFocusModeCode(brand))), true);
        applyHandler(createHandler(createProperty(getImageSizeCode(brand))), true);
        applyHandler(createHandler(createProperty(getIsoCode(brand))), true);
        applyHandler(createHandler(createProperty(getBatteryCode(brand))), true);
        applyHandler(createHandler(createProperty(getTimerCode(brand))), true);
        applyHandler(createHandler(createProperty(getFlashCode(brand))), true);
        if (brand == Brand.NIKON) {
            applyHandler(createHandler(createProperty(0xD061)), true);
        }
    }

    /**
     * Codes that share a case get the same event type. For example, both 0x5001 and 0xD111 give a
     * BatteryEvent. Codes without a case return null unless the check after the switch sets a
     * handler.
     */
    public static CameraEvent createHandler(PropertyUtil property) {
        CameraEvent handler;
        int code = property.getPropertyCode();
        switch (code) {
            case 0x5001:
            case 0xD111:
                handler = new BatteryEvent(property);
                break;
            case 0x5004:
            case 0xD120:
                int imageType = property.getValue();
                // The flag is set on the property before the event is built from it, and it is
                // true only when the native call returns 0 for the current value.
                boolean byRaw = PtpLibrary.INSTANCE.PtpGenericInterface_IsImagePropertyRawOnly(imageType) == 0;
                property.defaultEnabled = byRaw;
                handler = new FocusChangedEvent(property);
                break;
            case 0x5005:
            case 0xD109:
                handler = new ShootingEvent(property);
                break;
            case 0x5007:
            case 0xD101:
                handler = new ImageSavedEvent(property);
                break;
            case 0x500B:
            case 0xD107:
                handler = new MeteringEvent(property);
                break;
            case 0x500E:
            case 0xD105:
                handler = new PowerEvent(property);
                break;
            case 0x500F:
            case 0xD0B4:
            case 0xD103:
                handler = new ModeChangedEvent(property);
                break;
            case 0x5010:
            case 0xD104:
                handler = new StatusEvent(property);
                break;
            case 0x5013:
            case 0xD106:
                handler = new ProgressEvent(property);
                break;
            case 0xD061:
                handler = new ConnectionEvent(property);
                break;
            case 0xD0C0:
                // handled through the companion property 0xD0C1
                PropertyUtil relatedProperty = createProperty(0xD0C1);
                // The event is built from a new 0xD0C1 property, not from the 0xD0C0 property that
                // was passed in.
                handler = new ErrorEvent(relatedProperty);
                break;
            case 0xD0C1:
            case 0xD1D9:
                handler = new ErrorEvent(property);
                break;
            case 0xD100:
            case 0xD102:
                handler = new ResetEvent(property);
                break;
            case 0xD11B:
            case 0xD1F1:
                handler = new DeviceStatus(property);
                break;
            case 0xD179:
                handler = new WhiteBalanceEvent(property);
                break;
            case 0xD1A1:
                handler = new ImageReadyEvent(property);
                break;
            case 0xD1A8:
                handler = new StorageEvent(property);
                break;
            case 0xD1A9:
                handler = new ShutterEvent(property);
                break;
            case 0xD1AA:
                handler = new ZoomEvent(property);
                break;
            default:
                handler = null;
                break;
        }
        // This runs after the switch and replaces whatever handler the switch chose. The
        // focus-mode code is compared only when the manufacturer call returns 15.
        if (property.getPropertyCode() == 0xD108 ||
                (PtpLibrary.INSTANCE.PtpGenericInterface_CameraManufacturer() == 15
                 && property.getPropertyCode() ==
                        PtpLibrary.INSTANCE.PtpNikonInterface_GetFocusModePropertyCode())) {
            handler = new ExposureChangedEvent(property);
            EventBus.getDefault().postSticky(new FocusState());
        } else if (property.getPropertyCode() == 0xD1A0) {
            EventBus.getDefault().postSticky(new FocusState());
        }
        return handler;
    }

    /**
     * The code of the property whose long value labels get wider buttons in the picker: the image
     * format, on every model of the camera's brand.
     */
    public static int getPropertyCodeForModel(String model) {
        return getImageSizeCode(getCameraManufacturer());
    }

    /**
     * A null handler, or one with no camera, posts nothing. Because of this, the result of
     * createHandler can be passed in directly.
     */
    public static void applyHandler(CameraEvent handler, boolean post) {
        if (handler == null || handler.getProperty() == null) {
            return;
        }
        handler.post(post);
    }

}
