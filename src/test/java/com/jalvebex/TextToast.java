/*
 * Wraps Toast.makeText: the shadow builds the toast, and for an older target SDK the platform's
 * text view is then set on it, so code that reads getView has a view to colour.
 */
package com.jalvebex;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast shadow gives a text toast no view. On a device an app that targets an SDK
 * below 30 gets the platform's text view with its toasts, which the message helper colours; this
 * shadow hands it on in the same way.
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // From R (API 30) on, the toast stays without a view, since Toast.getView also returns
        // null for text toasts on such targets on a device.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R)
            toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
