package data;

import java.util.UUID;

/**
 * Abstract with only a static method, so it is used as TokenGenerator.generate() and never
 * constructed.
 */
public abstract class TokenGenerator {
    /**
     * A fresh client token for each token request.
     */
    public static String generate() {
        // Each call draws a new random UUID; nothing is cached or reused between requests.
        return UUID.randomUUID().toString();
    }
}
