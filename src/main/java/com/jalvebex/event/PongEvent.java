/*
 * An event with no fields; subscribers react to its type alone.
 */
package com.jalvebex.event;

public class PongEvent {
}
