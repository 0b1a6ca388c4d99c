package com.jalvebex.event;

import com.jalvebex.gui.fragments.MessageHelper.Severity;

public class SettingEntry {
    private String name;
    private String value;
    private Severity type;
    /**
     * Boxed Boolean, so callers must handle null as well as true and false.
     */
    private Boolean enabled;

    /**
     * All fields are stored as given; none are validated or defaulted.
     */
    public SettingEntry(String name, String value, Severity type, Boolean enabled) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.enabled = enabled;
    }

    public Severity getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
