/*
 * Holds a message, title, severity and modal flag, set once by the constructor and read through
 * getters.
 */
package com.jalvebex.event;

import com.jalvebex.gui.fragments.MessageHelper.Severity;

public class SettingEntry {
    private String message;
    private String title;
    private Severity severity;
    /**
     * Boxed Boolean, so modal may be null and unboxing it would throw.
     */
    private Boolean modal;

    public SettingEntry(String message, String title, Severity severity, Boolean modal) {
        this.message = message;
        this.title = title;
        this.severity = severity;
        this.modal = modal;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getModal() {
        return modal;
    }
}
