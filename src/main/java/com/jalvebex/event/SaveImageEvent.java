/*
 * An event with no fields whose type alone is the message.
 */
package com.jalvebex.event;

public class SaveImageEvent {
}
