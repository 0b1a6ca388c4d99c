/*
 * An event with no fields, meaningful by its type alone.
 */
package com.jalvebex.event;

public class PingEvent {
}
