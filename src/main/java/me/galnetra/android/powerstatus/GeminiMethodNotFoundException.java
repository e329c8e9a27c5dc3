package me.galnetra.android.powerstatus;

/**
 * Thrown when a dual-SIM ("gemini") telephony method is not found by reflection.
 */
public class GeminiMethodNotFoundException extends Exception {

    public GeminiMethodNotFoundException(String name) {
        super(name);
    }
}
