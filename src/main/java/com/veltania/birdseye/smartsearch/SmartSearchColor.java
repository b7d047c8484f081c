/*
 * Colors a search can pick; scoring skips the Unset placeholder.
 */
package com.veltania.birdseye.smartsearch;

public enum SmartSearchColor {
    Unset,
    Black,
    White,
    Gray,
    Yellow,
    Green,
    Red,
    Blue,
    Brown,
}
