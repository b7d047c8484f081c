/*
 * Ranks birds against a search query by scoring each plumage of each bird on four factors and
 * multiplying them into one match score. The factors are abundance in the queried quarter months,
 * color, habitat and size. calculate runs once per instance. It skips birds and plumages that lack
 * data and passes each remaining plumage result through the four scoring methods. It then adds the
 * plumage result to a per-bird result that keeps its best plumage score, and sorts the result set
 * at the end. Each scoring method writes its own factor field on the shared
 * SmartSearchPlumageResult and, when debugging is on, appends trace lines to that result.
 */
package com.veltania.birdseye.smartsearch;

import android.util.Log;

import com.veltania.birdseye.helper.DateTimeHelper;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Plumage;

import java.util.ArrayList;
import java.util.List;

public class SmartSearchCalculator {
    private static final String TAG = "SmartSearch";
    private SmartSearchQuery query;
    private List<Bird> taxons;
    /**
     * Guards every debug trace below; it is private and only assigned in the constructor.
     */
    private Boolean debugging;

    // Baseline abundance score, given to a bird with no abundance in the queried period
    private static final double ABUNDANCE_WEIGHTING = 0.1;
    /**
     * Also serves as the run-once marker: it is null until calculate starts.
     */
    public SmartSearchResultSet results;
    /**
     * Read only to label the color debug trace: 0 prints "A", any other value prints "B".
     */
    private int algorythmIndex;


    public SmartSearchCalculator(List<Bird> taxons, SmartSearchQuery query) {
        this.query = query;
        this.taxons = taxons;
        this.debugging = false; // true to enable the debugging machinery
    }

    /**
     * A second call throws AssertionError, because results is already set.
     */
    public SmartSearchResultSet calculate() {
        if (results != null) {
            throw new AssertionError("Cannot re-run.");
        }
        // Assigned before the loop so that the re-run guard above holds even if scoring throws
        // midway.
        results = new SmartSearchResultSet(taxons, query);

        Log.d(TAG, "-------------------------------------------------------------------------------");
        Log.d(TAG, "Calculate for Birds: " + taxons.size() + " Query:" + query);

        for (Bird bird : taxons) {
            if (bird.getPlumages().size() > 0) {
                SmartSearchResult result = new SmartSearchResult(bird);
                for (Plumage plumage: bird.getPlumages()) {
                    // A plumage needs color, habitat and size data all present; if any is missing
                    // it is logged and skipped.
                    if (plumage.hasNoColors() == false && plumage.hasNoHabitats() == false && plumage.hasNoSizes() == false) {
                        SmartSearchPlumageResult plumageResult = new SmartSearchPlumageResult(plumage);

                        if (debugging == true) {
                            if (plumage.hasNoColors()) {
                                plumageResult.addDebug("Has no color data.");
                            }

                            if (plumage.hasNoSizes()) {
                                plumageResult.addDebug("Has no size data.");
                            }

                            if (plumage.hasNoHabitats()) {
                                plumageResult.addDebug("Has no habitat data.");
                            }
                        }

                        // Each call fills only its own factor field on plumageResult, so the order
                        // of these four calls does not change the product.
                        calculateAbundanceMatchScoreForBird(bird, plumage, plumageResult);
                        calculateColorMatchScoreForBird(bird, plumage, plumageResult);
                        calculateHabitatMatchScoreForBird(bird, plumage, plumageResult);
                        calculateSizeMatchScoreForBird(bird, plumage, plumageResult);

                        // Example: abundance 0.55, color 0.8, habitat 0.6 and size 0.4 give
                        // 0.1056; any factor of 0 makes the whole score 0.
                        double calculatedMatchScore = plumageResult.abundanceMatchScore * plumageResult.colorMatchScore * plumageResult.habitatMatchScore * plumageResult.sizeMatchScore;
                        plumageResult.matchScore = calculatedMatchScore;

                        // The bird result keeps the highest plumage score as its own matchScore.
                        result.addPlumageResult(plumageResult);
                    } else {
                        Log.i(TAG, "Skip plumage w/o data: " + plumage);
                    }
                }

                // A bird whose plumages were all skipped is left out of the result set entirely.
                if (result.plumageResults.size() > 0) {
                    results.addResult(result);
                } else {
                    Log.i(TAG, "Completely skipped Bird w/o Plumage Datas/Results: " + bird.toString());
                }
            } else {
                Log.i(TAG, "Completely skipped Bird w/o Plumages: " + bird.toString());
            }
        }

        results.sortResults();

        return results;
    }

    /**
     * Scores the best single selected habitat: with Forest and Water selected and plumage values
     * 70 and 20, the score is 0.7. With no habitats selected it is a neutral 1.0.
     */
    private void calculateHabitatMatchScoreForBird(Bird bird, Plumage plumage, SmartSearchPlumageResult result) {
        if (debugging == true) {
            result.addHabitatMatchDebug(String.format("Calculate habitat match for [%s] on [%s]", bird.getSciname(), plumage.getDescid()));
        }

        // Starting at 0 means the score stays 0 when every selected habitat has a plumage value of
        // 0.
        double habitatMatchScore = 0;
        int numberOfHabitats = 0;
        // A null habitat list is treated the same as an empty one.
        if (query.getHabitats() != null) {
            numberOfHabitats = query.getHabitats().size();
        }

        if (numberOfHabitats > 0) {
            for (SmartSearchHabitat habitat : query.habitats) {
                // Get the plumages habitat score
                double individualHabitatMatchScore = 0;

                switch(habitat) {
                    case Feeder:
                        individualHabitatMatchScore = plumage.getFeeder() / 100.0;
                        break;
                    case Urban:
                        individualHabitatMatchScore = plumage.getUrban() / 100.0;
                        break;
                    case Water:
                        individualHabitatMatchScore = plumage.getWater() / 100.0;
                        break;
                    case Night:
                        individualHabitatMatchScore = plumage.getNight() / 100.0;
                        break;
                    case Forest:
                        individualHabitatMatchScore = plumage.getForest() / 100.0;
                        break;
                    case Open:
                        individualHabitatMatchScore = plumage.getOpen() / 100.0;
                        break;
                    case OpenWater:
                        individualHabitatMatchScore = plumage.getOpenWater() / 100.0;
                        break;
                    case StillWater:
                        individualHabitatMatchScore = plumage.getStillWater() / 100.0;
                        break;
                    default:
                        // Unset has no plumage field, so an Unset entry in the query's habitats
                        // makes calculate throw.
                        throw new AssertionError("Unknown habitat: " + habitat);
                }
                // Taking the maximum rather than a sum means a second habitat can only raise the
                // score.
                habitatMatchScore = Math.max(habitatMatchScore, individualHabitatMatchScore);
            }

            //  Keep the total between 0 and 1
            if (habitatMatchScore > 1) {
                if (debugging == true) {
                    result.addHabitatMatchDebug(String.format("Habitat bounded to 1.0 (from %f.)", habitatMatchScore));
                }
                habitatMatchScore = 1.0;
            } else if (habitatMatchScore < 0 ) {
                if (debugging == true) {
                    result.addHabitatMatchDebug(String.format("Habitat bounded to 0.0 (from %f.)", habitatMatchScore));
                }
                habitatMatchScore = 0.0;
            }
        } else {
            if (debugging == true) {
                result.addHabitatMatchDebug("No habitats selected. Habitat not a factor.");
            }
            // A neutral 1.0 keeps habitat from changing the product.
            habitatMatchScore = 1.0;
        }

        result.habitatMatchScore = habitatMatchScore;
    }


    /**
     * Uses the plumage's percentage for the one selected size bucket; Unset gives a neutral 1.0. A
     * null query size throws NullPointerException at the switch. Unlike color and habitat, this
     * value is not bounded here.
     */
    void calculateSizeMatchScoreForBird(Bird bird, Plumage plumage, SmartSearchPlumageResult result) {
        if (debugging == true) {
            result.addSizeMatchDebug(String.format("Calculate size match for [%s] on [%s] - [%d][%d][%d][%d][%d]", bird.getSciname(), plumage.getDescid(), plumage.getSize1(), plumage.getSize2(), plumage.getSize3(), plumage.getSize4(), plumage.getSize5()));
        }

        double sizeMatchScore;
        switch (query.size) {
            case Size1:
                sizeMatchScore = plumage.getSize1() / 100.0;
                break;
            case Size2:
                sizeMatchScore = plumage.getSize2() / 100.0;
                break;
            case Size3:
                sizeMatchScore = plumage.getSize3() / 100.0;
                break;
            case Size4:
                sizeMatchScore = plumage.getSize4() / 100.0;
                break;
            case Size5:
                sizeMatchScore = plumage.getSize5() / 100.0;
                break;
            case Unset:
                sizeMatchScore = 1.00;
                if (debugging == true) {
                    result.addSizeMatchDebug("No size selected. Size not a factor.");
                }            break;
            default:
                throw new AssertionError("Unknown size: " + query.size);
        }

        result.sizeMatchScore = sizeMatchScore;
    }

    /**
     * Multiplies one factor per color: a selected color contributes its share, and an unselected
     * color contributes one minus half its share. For example, with Black selected and a plumage
     * of Black 60 and White 40, the score is 0.6 × 0.8 = 0.48. With both Black and White selected
     * it is 0.6 × 0.4 × 1.25 = 0.3.
     */
    void calculateColorMatchScoreForBird(Bird bird, Plumage plumage, SmartSearchPlumageResult result) {
        if (debugging == true) {
            result.addColorMatchDebug(String.format("Calculate (algorythm %s) color match for [%s] on [%s]", (algorythmIndex == 0) ? "A" : "B", bird.getSciname(), plumage.getDescid()));
        }

        // Starting at 1.0 leaves the score neutral when no colors are selected.
        double colorMatchScore = 1.0;
        int numberOfColors = 0;
        if (query.getColors() != null) {
            numberOfColors = query.colors.size();
        }

        if (numberOfColors > 0) {
            // go through all the possible colours they can select
            for (SmartSearchColor color : SmartSearchColor.values()) {
                // Unset is skipped here but still counts toward numberOfColors if it appears in
                // the query.
                if (SmartSearchColor.Unset != color) {
                    boolean positive = query.colors.contains(color);
                    double singleColorScore;
                    switch(color) {
                        case Black:
                            singleColorScore = plumage.getBlack() / 100.0;
                            break;
                        case Gray:
                            singleColorScore = plumage.getGray() / 100.0;
                            break;
                        case White:
                            singleColorScore = plumage.getWhite() / 100.0;
                            break;
                        case Red:
                            singleColorScore = plumage.getRed() / 100.0;
                            break;
                        case Yellow:
                            singleColorScore = plumage.getYellow() / 100.0;
                            break;
                        case Green:
                            singleColorScore = plumage.getGreen() / 100.0;
                            break;
                        case Blue:
                            singleColorScore = plumage.getBlue() / 100.0;
                            break;
                        case Brown:
                            singleColorScore = plumage.getBrown() / 100.0;
                            break;
                        default:
                            throw new AssertionError("Unknown color: " + color);
                    }

                    // A selected color counts by its share of the plumage;
                    // an unselected color lowers the score by half its share
                    if (positive) {
                        colorMatchScore *= singleColorScore;
                    } else {
                        colorMatchScore *= 1.0 - singleColorScore / 2.0;
                    }
                }
            }

            // Each selected color multiplies in another fraction, so scale up with more colors
            double colorScaleFactor = 0;
            // More than three selected colors throws; addColor caps the list at MAX_COLORS, but
            // setColors does not.
            switch(numberOfColors) {
                case 0:
                    colorScaleFactor = 1.0;
                    break;
                case 1:
                    colorScaleFactor = 1.0;
                    break;
                case 2:
                    colorScaleFactor = 1.25;
                    break;
                case 3:
                    colorScaleFactor = 1.5;
                    break;
                default:
                    throw new AssertionError("Unknown color set size: " + numberOfColors);
            }

            if (debugging == true) {
                result.addColorMatchDebug(String.format("Using scale factor of %f (due to %d colors.)", colorScaleFactor, numberOfColors));
            }

            colorMatchScore *= colorScaleFactor;

            //  Keep the total between 0 and 1
            if (colorMatchScore > 1) {
                if (debugging == true) {
                    result.addColorMatchDebug(String.format("Color bounded to 1.0 (from %f.)", colorMatchScore));
                }
                colorMatchScore = 1.0;
            } else if (colorMatchScore < 0) {
                if (debugging == true) {
                    result.addColorMatchDebug(String.format("Color bounded to 0.0 (from %f.)", colorMatchScore));
                }
                colorMatchScore = 0;
            }

        } else {
            if (debugging == true) {
                result.addColorMatchDebug("No colors selected. Color not a factor.");
            }
        }

        result.colorMatchScore = colorMatchScore;
    }


    // Averages the abundance score over the queried quarter months
    void calculateAbundanceMatchScoreForBird(Bird bird, Plumage plumage, SmartSearchPlumageResult result) {
        // Each queried quarter month yields a score from 0.1 to 1.0, and the method stores the
        // average of those scores.
        if (debugging == true) {
            result.addAbundanceMatchDebug(String.format("Calculate abundance score for [%s] on [%s]", bird.getSciname(), plumage.getDescid()));
        }

        // Precondition: the query needs a non-null, non-empty quarter month list; the
        // SmartSearchQuery constructor supplies five entries.
        if (query.getQuarterMonths() == null) {
            throw new AssertionError("Need some quarter months");
        }

        if (query.getQuarterMonths().size() <= 0) {
            throw new AssertionError("Need non-zero quarter months");
        }

        // Reset so that a result never keeps a stale value if a later step throws.
        result.abundanceMatchScore = 0.0;

        List<Double> quarterMonthScores = new ArrayList<Double>();

        for (int queryQuarterMonth : query.quarterMonths) {
            // month the quarter month falls in
            int queryMonth = DateTimeHelper.monthForQuarterMonth(queryQuarterMonth);

            boolean inSeason = true;
            // A month start above 0 marks a defined season, which then also requires a month end
            // above 0.
            if (plumage.getMonthStart() > 0) {
                if (plumage.getMonthEnd() <= 0) {
                    throw new AssertionError("No month end.");
                }

                // Check to see if the date is in the window/season
                if (plumage.getMonthStart() > plumage.getMonthEnd()) {
                    // The season wraps the year end: with start 11 and end 2, month 5 is out of
                    // season, while months 12 and 1 are in season.
                    if (plumage.getMonthStart() > queryMonth && queryMonth > plumage.getMonthEnd()) {
                        inSeason = false;
                    } else{
                        inSeason = true;
                    }
                } else {
                    // A plain inclusive window: with start 4 and end 9, month 9 is in season and
                    // month 10 is out of season.
                    if (plumage.getMonthStart() <= queryMonth && queryMonth <= plumage.getMonthEnd()) {
                        inSeason = true;
                    } else {
                        inSeason = false;
                    }
                }

                if (debugging == true) {
                    result.addAbundanceMatchDebug(String.format("Plumage season [start:%d, end:%d] Searching [qm:%d / m:%d] -> [%s]", plumage.getMonthStart(), plumage.getMonthEnd(), queryQuarterMonth, queryMonth, (inSeason ? "In Season" : "Out of Season")));
                }
            } else {
                if (debugging == true) {
                    result.addAbundanceMatchDebug("No plumage season provided. Assume yes.");
                }
                inSeason = true;
            }

            // Try to normalize against seasonality
            double includedAbundance = 0;
            if (inSeason == true) {
                // Unboxing a null abundance on the next line throws NullPointerException.
                Integer abundance = bird.getYearAbundance().get(queryQuarterMonth); // min 0, max 10
                includedAbundance = abundance;
            } else {
                if (debugging == true) {
                    result.addAbundanceMatchDebug(String.format("Quarter Month [%d] not in season, so abundance not factored in.", queryQuarterMonth));
                }
            }

            // Maps abundance 0..10 onto a score of 0.1..1.0
            double quarterMonthAbundanceMatchScore = ABUNDANCE_WEIGHTING + (1.0 - ABUNDANCE_WEIGHTING) * includedAbundance / 10.0;
            if (debugging == true) {
                result.addAbundanceMatchDebug(String.format("Quarter Month [%d] Abundance Score [%f] for abundance [%f]", queryQuarterMonth, quarterMonthAbundanceMatchScore, includedAbundance));
            }

            // Abundance 5 gives 0.1 + 0.9 × 0.5 = 0.55; an out-of-season quarter month gets the
            // 0.1 floor.
            quarterMonthScores.add(quarterMonthAbundanceMatchScore);
        }

        if (quarterMonthScores.size() <= 0) {
            throw new AssertionError("Need some Quarter Month Scores");
        }

        double averageQuarterMonthScoreForAbundance = 0.0;
        for (Double score : quarterMonthScores) {
            averageQuarterMonthScoreForAbundance += score.doubleValue();
        }
        // Example: scores 0.1, 0.55, 1.0, 0.55 and 0.1 average to 2.3 / 5 = 0.46.
        averageQuarterMonthScoreForAbundance /= quarterMonthScores.size();

        result.abundanceMatchScore = averageQuarterMonthScoreForAbundance;
    }

    /**
     * Accepts any int without checking it; the index only changes the color debug label.
     */
    public void setAlgorythm(int index) {
        algorythmIndex = index;
    }
}
