package com.veltania.birdseye.helper;

import java.util.List;

public class StringHelper {

    public static String join(String delimiter, List<String> stringList) {

        StringBuffer combinedLocation = new StringBuffer();

        for(String station: stringList) {
            // The delimiter goes only between items; an empty list gives an empty string.
            if(combinedLocation.length() > 0) {
                combinedLocation.append(delimiter);
            }

            // A null item is appended as the text "null".
            combinedLocation.append(station);
        }

        return combinedLocation.toString();

    }

}
