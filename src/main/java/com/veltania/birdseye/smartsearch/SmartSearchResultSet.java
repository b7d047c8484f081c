/*
 * Sorts scored search results into high, medium, low and dropped lists by their matchScore, then
 * sorts each list and trims the low list. Callers add every result with addResult and call
 * sortResults afterwards. Sorting uses the results' natural ordering, so SmartSearchResult must be
 * Comparable.
 */
package com.veltania.birdseye.smartsearch;

import com.veltania.birdseye.model.Bird;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmartSearchResultSet {
    public SmartSearchQuery query;
    public List<Bird> taxons;

    public List<SmartSearchResult> high;
    public List<SmartSearchResult> medium;
    public List<SmartSearchResult> low;
    public List<SmartSearchResult> dropped;

    /**
     * Cap on how many low-level results sortResults keeps.
     */
    public static final int MaximumLowResults = 50;

    public SmartSearchResultSet(List<Bird> taxons, SmartSearchQuery query) {
        this.taxons = taxons;
        this.query = query;
        high    = new ArrayList();
        medium  = new ArrayList();
        low     = new ArrayList();
        dropped = new ArrayList();
    }

    public void addResult(SmartSearchResult result) {
        SmartSearchMatchLevel level = SmartSearchMatchLevel.MatchLevelUnset;

        // Scores of 0.3 or more go to high, 0.1 or more to medium, and 0.01 or more to low. For
        // example, 0.05 lands in low, while 0.005 stays Unset and is not stored in any list.
        if (result.matchScore >= 0.3) {
            level = SmartSearchMatchLevel.MatchLevelHigh;
        } else if (result.matchScore >= 0.1) {
            level = SmartSearchMatchLevel.MatchLevelMedium;
        } else if (result.matchScore >= 0.01) {
            level = SmartSearchMatchLevel.MatchLevelLow;
        }

        switch (level) {
            case MatchLevelHigh:
                high.add(result);
                break;

            case MatchLevelMedium:
                medium.add(result);
                break;

            case MatchLevelLow:
                low.add(result);
                break;

            case MatchLevelDropped:
                dropped.add(result);
                break;

            case MatchLevelUnset:
            default:
                break;
        }
    }

    public void sortResults() {
        Collections.sort(high);
        Collections.sort(medium);
        Collections.sort(low);
        Collections.sort(dropped);

        // Only keep the top chunk, as the rest, we probably dont care
        if (low.size() > MaximumLowResults) {
            // subList returns a view of the sorted list, so low ends up holding only its first 50
            // entries in sort order.
            low = low.subList(0, MaximumLowResults);
        }
    }
}
