/*
 * Holds the scores for one plumage: four factor scores set by SmartSearchCalculator and their
 * product in matchScore. It also holds optional debug traces, one general list and one list per
 * factor. Each list is created on its first add, so any list that received no trace stays null,
 * and readers must allow for that. Each add method appends in call order, so a list reads as the
 * step-by-step trace of its calculation.
 */
package com.veltania.birdseye.smartsearch;

import com.veltania.birdseye.model.Plumage;

import java.util.ArrayList;
import java.util.List;

public class SmartSearchPlumageResult {
    private static final String TAG = "PlumageResult";

    public Plumage plumage;

    /**
     * The product of the four factor scores below, written after all four have been set.
     */
    public double matchScore;
    public double abundanceMatchScore;
    public double colorMatchScore;
    public double sizeMatchScore;
    public double habitatMatchScore;

    /**
     * Lazily created; it stays null unless addDebug was called.
     */
    public List<String> debugging;
    public List<String> abundanceMatchDebug;
    public List<String> habitatMatchDebug;
    public List<String> colorMatchDebug;
    public List<String> sizeMatchDebug;

    public SmartSearchPlumageResult(Plumage plumage) {
        this.plumage = plumage;
    }

    public void addDebug(String information) {
        if (debugging == null) {
            debugging = new ArrayList<String>();
        }
        debugging.add(information);
    }

    public void addAbundanceMatchDebug(String information) {
        if (abundanceMatchDebug == null) {
            abundanceMatchDebug = new ArrayList<String>();
        }
        abundanceMatchDebug.add(information);
    }

    public void addHabitatMatchDebug(String information) {
        if (habitatMatchDebug == null) {
            habitatMatchDebug = new ArrayList<String>();
        }
        habitatMatchDebug.add(information);
    }

    public void addColorMatchDebug(String information) {
        if (colorMatchDebug == null) {
            colorMatchDebug = new ArrayList<String>();
        }
        colorMatchDebug.add(information);
    }

    public void addSizeMatchDebug(String information) {
        if (sizeMatchDebug == null) {
            sizeMatchDebug = new ArrayList<String>();
        }
        sizeMatchDebug.add(information);
    }
}
