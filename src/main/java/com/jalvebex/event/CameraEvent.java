package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

import org.greenrobot.eventbus.EventBus;

public class CameraEvent {

    PropertyUtil property;

    public CameraEvent(PropertyUtil property) {
        this.property = property;
    }

    public PropertyUtil getProperty() {
        return property;
    }

    /**
     *  Posts this event to the current event bus.
     * @param sticky Use sticky flag?
     */
    public void post(boolean sticky)
    {
        // Sticky posts keep the latest instance per class, retrievable later and delivered to new
        // subscribers.
        if (!sticky) {
            EventBus.getDefault().post(this);
        } else {
            EventBus.getDefault().postSticky(this);
        }
    }
}
