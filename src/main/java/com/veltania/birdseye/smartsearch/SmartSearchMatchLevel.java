/*
 * Match levels, ordered from unset and dropped up to high.
 */
package com.veltania.birdseye.smartsearch;

public enum SmartSearchMatchLevel {
    MatchLevelUnset,
    MatchLevelDropped,
    MatchLevelLow,
    MatchLevelMedium,
    MatchLevelHigh,
}
