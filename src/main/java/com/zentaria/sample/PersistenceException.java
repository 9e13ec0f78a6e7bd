package com.zentaria.sample;

/**
 * Thrown when a connection cannot be saved to or read from the local store.
 */
public class PersistenceException extends Exception {
    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }
}
