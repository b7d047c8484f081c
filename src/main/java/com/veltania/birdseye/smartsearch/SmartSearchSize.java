package com.veltania.birdseye.smartsearch;

// This is the object/subject size. It may vary with perceptive perspective,
// but here we take a rough ballpark.
public enum SmartSearchSize {
    /**
     * Unset means no size was given. ordinal() increases from Size1 to Size5 in declaration order.
     */
    Unset,
    Size1,
    Size2,
    Size3,
    Size4,
    Size5
}
