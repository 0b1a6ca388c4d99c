/*
 * Empty class with no fields; an instance carries only its type.
 */
package com.jalvebex.event;

public class SilentEvent {
}
