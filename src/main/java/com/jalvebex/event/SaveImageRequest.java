/*
 * An event with no fields, carrying meaning only through its type.
 */
package com.jalvebex.event;

public class SaveImageRequest {
}
