package com.cyvilio.petowner.tools;

/**
 * Used to return data to external interfaces.
 */
public interface Completion<T> {


    /**
     * Call this method when you have completed your event handling/result
     */
    void completed(T data);
}
