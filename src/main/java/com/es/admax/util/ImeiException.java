/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.es.admax.util;

public class ImeiException extends Exception {
    public ImeiException(String message) {
        super(message);
    }
}
