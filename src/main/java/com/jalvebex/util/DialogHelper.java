/*
 * Static helpers that show dialogs for editing a value. A minutes:seconds picker writes formatted
 * text back into an EditText. Two numeric prompts copy typed text into a view. A number picker
 * posts the chosen value on the default EventBus. Only the two text prompts share the static
 * dialog field, so opening either one dismisses the other's open prompt.
 */
package com.jalvebex.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalvebex.event.CameraBinding;
import com.jalvebex.gui.MyTimePicker;
import com.jalvebex.gui.TimePickerDialog;

import org.greenrobot.eventbus.EventBus;

public class DialogHelper {

    /**
     * Holds the prompt last shown by showTextInputDialog or showTextViewInputDialog, so that the
     * next call can close it.
     */
    private static AlertDialog dialog;

    public static void showTimePickerDialog(EditText view, String title) {
        String currentText = view.getText().toString();
        // The field must already hold text in m:s form. For example, "05:30" gives mins 5 and secs
        // 30. Text without a ':' throws ArrayIndexOutOfBoundsException at parts[1], and non-digits
        // throw NumberFormatException.
        String[] parts = currentText.split(":");
        int mins = Integer.parseInt(parts[0]);
        int secs = Integer.parseInt(parts[1]);
        // This local dialog hides the static field, so the text prompts never track or dismiss a
        // time picker.
        TimePickerDialog dialog = new TimePickerDialog(view.getContext(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(MyTimePicker timePicker, int minutes, int seconds) {
                        // The field changes only when the user sets a time. Closing the picker
                        // otherwise leaves the old text.
                        view.setText(TimeFormat.formatMinutesSeconds(minutes, seconds));
                    }
                },
                mins,
                secs,
                true);
        dialog.setTitle(title);
        dialog.show();
    }

    public static void showTextInputDialog(final EditText view, String title, String message) {
        // Dismissing the earlier prompt first keeps at most one of the two text prompts open at a
        // time.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(title);
        builder.setMessage(message);

        final EditText input = new EditText(view.getContext());
        // The number input class brings up a numeric keyboard. The typed text is still copied as a
        // string.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is copied only on Ok. An empty entry clears the target field.
                view.setText(input.getText());
            }
        });

        // Cancel only closes the dialog, and the target keeps its text.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        // show() both creates and displays the dialog. Storing the result lets the next prompt
        // dismiss this one.
        dialog = builder.show();
    }

    /**
     * Works like showTextInputDialog but accepts any TextView. It shares the same static field, so
     * each method closes the other's prompt.
     */
    public static void showTextViewInputDialog(final TextView view, String title, String message) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(title);
        builder.setMessage(message);

        final EditText input = new EditText(view.getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                view.setText(input.getText());
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        dialog = builder.show();
    }

    /**
     * Label v is values[v - 1]. For example, with count 5 the labels are "1".."5" and the picker
     * range is 1..5. The chosen value is posted as a CameraBinding for property 0x5018.
     */
    public static void showNumberPickerDialog(View view, String title, int count) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(title);
        final NumberPicker picker = new NumberPicker(view.getContext());
        // A negative count throws NegativeArraySizeException here.
        String[] values = new String[count];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.toString(i + 1);
        }
        picker.setMinValue(1);
        picker.setMaxValue(values.length);
        // With wrapping off, scrolling stops at 1 and at count instead of cycling.
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(values);
        // The picker always starts at the first label, not at any current camera value.
        picker.setValue(1);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // picker.getValue() lies in 1..count. The posted number therefore equals the label
                // the user saw.
                CameraBinding cameraBinding = new CameraBinding(PropertyUtil.createProperty(0x5018),
                        picker.getValue(),
                        true);
                EventBus.getDefault().post(cameraBinding);
            }
        });
        builder.setView(picker);
        builder.show();
        // This is set after show(). Blocking descendant focus keeps the picker's text field from
        // taking focus, so values are chosen by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }
}
