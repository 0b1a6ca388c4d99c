/*
 * Adds nothing to CameraEvent, so it carries only the property.
 */
package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class WhiteBalanceEvent extends CameraEvent {
    public WhiteBalanceEvent(PropertyUtil property) {
        super(property);
    }
}
