/*
 * Holds a user's search choices and the quarter months used to score abundance. The choices are
 * one size, up to two habitats and up to three colors. Toggle methods add or remove a choice. A
 * new choice goes to the front of its list, and the oldest entries drop off the end once the limit
 * is passed. The constructor starts with an Unset size, empty lists and five quarter months around
 * the current one. The nameFor methods turn enum values into the lowercase labels that toString
 * prints.
 */
package com.veltania.birdseye.smartsearch;

import com.veltania.birdseye.helper.DateTimeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartSearchQuery {
    /**
     * These limits are enforced only by addHabitat and addColor; the setters accept lists of any
     * length.
     */
    public final int MAX_HABITATS = 2;
    public final int MAX_COLORS = 3;

    public SmartSearchSize size;
    public List<SmartSearchHabitat> habitats;
    public List<SmartSearchColor> colors;

    public Date date;
    /**
     * Values are kept in the range 0 to 47 by the constructor's wrap-around.
     */
    public List<Integer> quarterMonths;

    public SmartSearchQuery(){
        // An Unset size is neutral in scoring, giving a size factor of 1.0.
        size = SmartSearchSize.Unset;
        habitats = new ArrayList<SmartSearchHabitat>();
        colors = new ArrayList<SmartSearchColor>();

        // current quarter month and the two on either side
        List<Integer> qms = new ArrayList<>();
        // Five consecutive values centred on the current quarter month, e.g. 10 gives 8 to 12;
        // they wrap around the year's 48, so 0 gives 46, 47, 0, 1 and 2.
        Integer quarterMonth = DateTimeHelper.currentQuarterMonth();
        for (Integer qm = quarterMonth - 2; qm <= quarterMonth + 2; qm++) {
            // Adding 48 before the modulo matters because Java's % keeps the sign: -2 becomes (−2
            // + 48) % 48 = 46 rather than −2.
            qms.add((qm + 48) % 48);
        }

        this.quarterMonths = qms;
    }

    public SmartSearchSize getSize(){
        return size;
    }

    /**
     * Choosing the current size again clears it to Unset; any other size replaces it.
     */
    public void toggleSize(SmartSearchSize s){
        if(this.size == s){
            this.size = SmartSearchSize.Unset;
        }else{
            this.size = s;
        }
    }

    public void setSize(SmartSearchSize size) {
        this.size = size;
    }

    public List<SmartSearchColor> getColors(){
        return colors;
    }

    /**
     * Replaces the list reference with no cap; the calculator throws on more than three colors.
     */
    public void setColors(List<SmartSearchColor> colors) {
        this.colors = colors;
    }

    public List<SmartSearchHabitat> getHabitats(){
        return habitats;
    }

    public void setHabitats(List<SmartSearchHabitat> habitats) {
        this.habitats = habitats;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }


    public List<Integer> getQuarterMonths() {
        return quarterMonths;
    }

    public void setQuarterMonths(List<Integer> quarterMonths) {
        this.quarterMonths = quarterMonths;
    }

    /**
     * Returns true when the color was added and false when it was removed; adding can evict the
     * oldest color.
     */
    public boolean toggleColor(SmartSearchColor c){
        boolean added = false;
        if(this.containsColor(c)){
            this.removeColor(c);
        }else{
            this.addColor(c);
            added = true;
        }
        return added;
    }

    public boolean containsColor(SmartSearchColor c){
        return colors.contains(c);
    }

    public void addColor(SmartSearchColor c){
        // Adding Green to [Red, Blue, Black] gives [Green, Red, Blue, Black], then Black is
        // dropped. No duplicate check is made here; toggleColor checks first.
        colors.add(0, c);
        while (colors.size() > MAX_COLORS) {
            colors.remove(colors.size() - 1);
        }
    }

    /**
     * Unset maps to "unknown"; a null color throws NullPointerException at the switch.
     */
    public String nameForColor(SmartSearchColor color) {
        String colorName = "unknown";
        switch (color) {
            case Black:
                colorName = "black";
                break;
            case White:
                colorName = "white";
                break;
            case Blue:
                colorName = "blue";
                break;
            case Green:
                colorName = "green";
                break;
            case Red:
                colorName = "red";
                break;
            case Brown:
                colorName = "brown";
                break;
            case Gray:
                colorName = "gray";
                break;
            case Yellow:
                colorName = "yellow";
                break;
        }
        return colorName;
    }

    /**
     * Unset maps to "unknown"; a null size throws NullPointerException at the switch.
     */
    public String nameForSize(SmartSearchSize size) {
        String sizeName = "unknown";
        switch (size) {
            case Size1:
                sizeName = "smallest";
                break;
            case Size2:
                sizeName = "small";
                break;
            case Size3:
                sizeName = "medium";
                break;
            case Size4:
                sizeName = "large";
                break;
            case Size5:
                sizeName = "largest";
                break;
        }
        return sizeName;
    }

    public String nameForHabitat(SmartSearchHabitat habitat) {
        String habitatName = "unknown";
        switch (habitat) {
            case Open:
                habitatName = "open";
                break;
            case Forest:
                habitatName = "forest";
                break;
            case Water:
                habitatName = "water";
                break;
            case Urban:
                habitatName = "urban";
                break;
            case Feeder:
                habitatName = "feeder";
                break;
            case Night:
                habitatName = "night";
                break;
            case OpenWater:
                habitatName = "open water";
                break;
            case StillWater:
                habitatName = "still water";
                break;
        }
        return habitatName;
    }

    public void removeColor(SmartSearchColor c){
        // List.remove(Object) drops the first matching entry; if the color is absent, nothing
        // changes.
        colors.remove(c);
    }

    public boolean toggleHabitat(SmartSearchHabitat h){
        boolean added = false;
        if(this.containsHabitat(h)){
            this.removeHabitat(h);
        }else{
            this.addHabitat(h);
            added = true;
        }
        return added;
    }

    public boolean containsHabitat(SmartSearchHabitat h){
        return habitats.contains(h);
    }

    public void addHabitat(SmartSearchHabitat h){
        // Adding Night to [Forest, Water] gives [Night, Forest], because Water falls off the end.
        habitats.add(0, h);

        while (habitats.size() > MAX_HABITATS) {
            habitats.remove(habitats.size() -1 );
        }
    }

    public void removeHabitat(SmartSearchHabitat h){
        habitats.remove(h);
    }

    @Override
    public String toString() {
        // Starts with Object's default text, then appends labels without separators, so Black and
        // White print as "Colors:blackwhite".
        StringBuffer desc = new StringBuffer(super.toString());
        desc.append("Size:");
        desc.append(this.nameForSize(size));
        desc.append(" Colors:");
        for (SmartSearchColor color: colors) {
            desc.append(this.nameForColor(color));
        }
        desc.append(" Habitats:");
        for (SmartSearchHabitat habitat: habitats) {
            desc.append(this.nameForHabitat(habitat));
        }

        if (date != null) {
            desc.append(" Date:");
            desc.append(date.toString());
        }

        // Checked because setQuarterMonths can store null.
        if (quarterMonths != null) {
            desc.append(" Quarter Months: ");
            for (Integer quarterMonth: quarterMonths) {
                desc.append(" ");
                desc.append(quarterMonth.toString());
            }
        }


        return desc.toString();
    }
}
