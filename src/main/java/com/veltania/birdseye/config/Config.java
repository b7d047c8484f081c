/*
 * Holds an API key string as a public static field.
 */
package com.veltania.birdseye.config;

public class Config {
    public static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
}
