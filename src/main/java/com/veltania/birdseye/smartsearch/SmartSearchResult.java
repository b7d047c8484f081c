/*
 * Collects one bird's plumage results. It keeps the highest plumage score as the bird's matchScore
 * and that plumage as bestMatch. compareTo orders higher scores first, so a sorted list puts the
 * best match at the front.
 */
package com.veltania.birdseye.smartsearch;

import com.veltania.birdseye.model.Bird;

import java.util.ArrayList;
import java.util.List;

public class SmartSearchResult implements Comparable {
    public Bird taxon;

    public List<SmartSearchPlumageResult> plumageResults;

    /**
     * Starts at 0, so bestMatch stays null if no plumage scores above 0.
     */
    public double matchScore;
    public SmartSearchPlumageResult bestMatch;

    public SmartSearchResult(Bird taxon) {
        this.taxon = taxon;
        this.plumageResults = new ArrayList<SmartSearchPlumageResult>();
    }

    @Override
    public int compareTo(Object another) {
        // The raw Comparable cast throws ClassCastException for anything other than a
        // SmartSearchResult.
        SmartSearchResult result = (SmartSearchResult)another;

        // The reversed comparison puts higher scores first; equal scores compare as 0.
        if (this.matchScore < result.matchScore) {
            return 1;
        } else if (this.matchScore > result.matchScore) {
            return -1;
        }
        return 0;
    }

    public void addPlumageResult(SmartSearchPlumageResult plumageResult) {
        // keep the best-scoring plumage as the result's score
        if (plumageResult.matchScore > this.matchScore) {
            this.matchScore = plumageResult.matchScore;
            this.bestMatch = plumageResult;
        }

        this.plumageResults.add(plumageResult);
    }

}
