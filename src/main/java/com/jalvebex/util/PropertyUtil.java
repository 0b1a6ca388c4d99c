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
 * Wraps a CameraProperty and maps property codes to CameraEvents, which are posted on the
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
     * Posts the camera info and lens name as sticky events first, then one event per property in
     * this fixed order. The codes are looked up for the current brand, and Nikon also gets 0xD061.
     */
    public static void postCameraState() {
        final Brand brand = CameraProperty.getCameraManufacturer();
        CameraInfo cameraInfo = getCameraInfo();
        EventBus.getDefault().postSticky(new CameraInfoEvent(cameraInfo));
        String lensName = PtpLibrary.INSTANCE.PtpGenericInterface_LensName();
        EventBus.getDefault().postSticky(new NamedValue(lensName));
        postEvent(createEvent(createProperty(getExposureCompCode(brand))), true);
        postEvent(createEvent(createProperty(getShutterSpeedCode(brand))), true);
        postEvent(createEvent(createProperty(getApertureCode(brand))), true);
        postEvent(createEvent(createProperty(getWhiteBalanceCode(brand))), true);
        postEvent(createEvent(createProperty(getImageQualityCode(brand))), true);
        postEvent(createEvent(createProperty(getDriveModeCode(brand))), true);
        postEvent(createEvent(createProperty(getMeteringCode(brand))), true);
        postEvent(createEvent(createProperty(getFocusModeCode(brand))), true);
        postEvent(createEvent(createProperty(getImageSizeCode(brand))), true);
        postEvent(createEvent(createProperty(getIsoCode(brand))), true);
        postEvent(createEvent(createProperty(getBatteryCode(brand))), true);
        postEvent(createEvent(createProperty(getTimerCode(brand))), true);
        postEvent(createEvent(createProperty(getFlashCode(brand))), true);
        if (brand == Brand.NIKON) {
            postEvent(createEvent(createProperty(0xD061)), true);
        }
    }

    /**
     * Codes that share a case get the same event type. For example, both 0x5001 and 0xD111 give a
     * BatteryEvent. Codes without a case return null unless the check after the switch sets an
     * event.
     */
    public static CameraEvent createEvent(PropertyUtil property) {
        CameraEvent event;
        int code = property.getPropertyCode();
        switch (code) {
            case 0x5001:
            case 0xD111:
                event = new BatteryEvent(property);
                break;
            case 0x5004:
            case 0xD120:
                int imageType = property.getValue();
                // The flag is set on the property before the event is built from it, and it is
                // true only when the native call returns 0 for the current value.
                boolean byRaw = PtpLibrary.INSTANCE.PtpGenericInterface_IsImagePropertyRawOnly(imageType) == 0;
                CameraProperty.defaultEnabled = byRaw;
                event = new FocusChangedEvent(property);
                break;
            case 0x5005:
            case 0xD109:
                event = new ShootingEvent(property);
                break;
            case 0x5007:
            case 0xD101:
                event = new ImageSavedEvent(property);
                break;
            case 0x500B:
            case 0xD107:
                event = new MeteringEvent(property);
                break;
            case 0x500E:
            case 0xD105:
                event = new PowerEvent(property);
                break;
            case 0x500F:
            case 0xD0B4:
            case 0xD103:
                event = new ModeChangedEvent(property);
                break;
            case 0x5010:
            case 0xD104:
                event = new StatusEvent(property);
                break;
            case 0x5013:
            case 0xD106:
                event = new ProgressEvent(property);
                break;
            case 0xD061:
                event = new ConnectionEvent(property);
                break;
            case 0xD0C0:
                // handled through the companion property 0xD0C1
                PropertyUtil relatedProperty = createProperty(0xD0C1);
                // The event is built from a new 0xD0C1 property, not from the 0xD0C0 property that
                // was passed in.
                event = new ErrorEvent(relatedProperty);
                break;
            case 0xD0C1:
            case 0xD1D9:
                event = new ErrorEvent(property);
                break;
            case 0xD100:
            case 0xD102:
                event = new ResetEvent(property);
                break;
            case 0xD11B:
            case 0xD1F1:
                event = new DeviceStatus(property);
                break;
            case 0xD179:
                event = new WhiteBalanceEvent(property);
                break;
            case 0xD1A1:
                event = new ImageReadyEvent(property);
                break;
            case 0xD1A8:
                event = new StorageEvent(property);
                break;
            case 0xD1A9:
                event = new ShutterEvent(property);
                break;
            case 0xD1AA:
                event = new ZoomEvent(property);
                break;
            default:
                event = null;
                break;
        }
        // This runs after the switch and replaces whatever event the switch chose. The
        // focus-mode code is compared only when the manufacturer call returns 15.
        if (property.getPropertyCode() == 0xD108 ||
                (PtpLibrary.INSTANCE.PtpGenericInterface_CameraManufacturer() == PtpLibrary.NIKON
                 && property.getPropertyCode() ==
                        PtpLibrary.INSTANCE.PtpNikonInterface_GetFocusModePropertyCode())) {
            event = new ExposureChangedEvent(property);
            EventBus.getDefault().postSticky(new FocusState());
        } else if (property.getPropertyCode() == 0xD1A0) {
            EventBus.getDefault().postSticky(new FocusState());
        }
        return event;
    }

    /**
     * The code of the property whose long value labels get wider buttons in the picker: the image
     * format, on every model of the camera's brand.
     */
    public static int getPropertyCodeForModel(String model) {
        return getImageSizeCode(getCameraManufacturer());
    }

    /**
     * A null event, or one with no property, posts nothing. Because of this, the result of
     * createEvent can be passed in directly.
     */
    public static void postEvent(CameraEvent event, boolean sticky) {
        if (event == null || event.getProperty() == null) {
            return;
        }
        event.post(sticky);
    }

}
