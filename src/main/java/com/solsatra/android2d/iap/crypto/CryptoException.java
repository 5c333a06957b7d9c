/*
 * Checked exception with an optional message, declared in the crypto package.
 */
package com.solsatra.android2d.iap.crypto;

public class CryptoException extends Exception {

    public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }
}
