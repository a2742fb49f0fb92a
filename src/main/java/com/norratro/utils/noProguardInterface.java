package com.norratro.utils;

/**
 * Marks a class whose names must stay as they are when the app is shrunk.
 */
public interface noProguardInterface {
}
