/*
 * Immutable message paired with an optional payload; the one-argument constructor leaves the
 * payload null.
 */
package com.cyvilio.petowner.broadcast;

public class BroadcastData {
    public final String message;
    public final Object data;

    public BroadcastData(String message) {
        this.message = message;
        this.data = null;
    }

    public BroadcastData(String message, Object data) {
        this.message = message;
        this.data = data;
    }
}
