package com.veltania.birdseye.helper;

import com.veltania.birdseye.interfaces.TaxonIdentified;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for bird lists objects
 */

public class BirdListHelper {

    /**
     * Returns taxon IDs in list order. Duplicates are kept, and an empty list gives an empty
     * result.
     */
    public static List<Integer> extractIDs(List<? extends TaxonIdentified> birdsList) {

        List<Integer> birdIDs = new ArrayList<Integer>();
        Iterator<? extends TaxonIdentified> iter = birdsList.iterator();
        while (iter.hasNext()) {
            TaxonIdentified bird = iter.next();
            birdIDs.add(bird.getTaxonId());
        }
        return birdIDs;
    }

    /**
     * Joins IDs with commas for use in SQL. For example, [3, 7, 12] gives 3,7,12, and an empty
     * collection gives 0.
     */
    public static StringBuilder concatenateToSQL(Collection<Integer> ids) {
        StringBuilder sql = new StringBuilder();
        Iterator<Integer> iter = ids.iterator();
        while (iter.hasNext()) {
            if (sql.length() > 0) sql.append(",");
            sql.append(iter.next().toString());
        }

        // If list of IDs is empty, must return something or SQL fails.
        // It should always return no records!
        if (sql.length() == 0) {
            sql.append("0");
        }
        return sql;
    }
}
