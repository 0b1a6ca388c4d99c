/*
 * An event with no fields; its type alone tells subscribers an image was deleted.
 */
package com.jalvebex.event;

public class ImageDeletedEvent {
}
