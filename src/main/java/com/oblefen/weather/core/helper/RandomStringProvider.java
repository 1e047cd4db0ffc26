package com.oblefen.weather.core.helper;

import java.security.SecureRandom;

/**
 * Random letters and digits, used as a device id.
 */
public class RandomStringProvider {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private final SecureRandom random = new SecureRandom();

    /**
     * A string whose length is picked at random between minLength and maxLength (both included).
     */
    public String provide(int minLength, int maxLength) {
        int length = minLength + random.nextInt(maxLength - minLength + 1);
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
