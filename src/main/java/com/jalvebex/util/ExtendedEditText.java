/*
 * An EditText that, when the back key is released before the input method handles it, also
 * dispatches that event through its own key handling, then returns the default pre-IME result.
 */
package com.jalvebex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ExtendedEditText extends EditText {

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Lets this field's key listeners see the back release even while the keyboard
                // would otherwise take it.
                this.dispatchKeyEvent(event);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
