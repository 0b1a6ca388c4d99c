/*
 * Holds one text string in a final public field.
 */
package com.jalvebex.event;

public class TextEvent {
    public final String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
