/*
 * Joins strings with the delimiter only between items: ["a","b","c"] with ", " gives "a, b, c", an
 * empty list gives "", and null items appear as "null".
 */
package com.veltania.birdseye.helper;

import java.util.List;

public class StringHelper {

    public static String join(String delimiter, List<String> stringList) {

        StringBuffer combinedLocation = new StringBuffer();
        boolean first = true;

        for(String station: stringList) {
            if(!first) {
                combinedLocation.append(delimiter);
            }
            first = false;

            combinedLocation.append(station);
        }

        return combinedLocation.toString();

    }

}
