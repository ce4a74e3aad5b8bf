package com.obvizo.musclematics.exceptions;

/**
 * Unchecked, so methods may throw it without declaring it; carries no message.
 */
public class NoInternetException extends RuntimeException {

    /**
     * Constructs a new {@link NoInternetException}
     */
    public NoInternetException() {

    }
}
