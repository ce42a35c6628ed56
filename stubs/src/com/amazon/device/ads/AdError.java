// Stand-in for the Amazon Publisher Services ads SDK (com.amazon.device.ads): every bid request fails.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
