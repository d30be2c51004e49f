/*
 * Input filter that keeps an edit only if the text it would produce parses as a number within the
 * bounds and, when a symbol limit is set, is no longer than that limit. filter rebuilds the
 * resulting text from dest and source, then returns null to keep the edit or "" to reject it.
 */
package com.cyvilio.petowner.tools;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min, max;
    /**
     * Null means no length limit; only the constructors taking three arguments set it.
     */
    private Integer maxSymbolsCount = null;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(int min, int max, int maxSymbolsCount) {
        this.min = min;
        this.max = max;
        this.maxSymbolsCount = maxSymbolsCount;
    }

    public InputFilterMinMax(String min, String max) {
        // Non-integer strings make parseInt throw NumberFormatException, which the constructor
        // does not catch.
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    public InputFilterMinMax(String min, String max, int maxSymbolsCount) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
        this.maxSymbolsCount = maxSymbolsCount;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {

            // Example: dest "12" with "2" replaced by "5" (dstart 1, dend 2) gives "1" after
            // removal, then "15" after insertion.
            String inputText = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
            inputText = inputText.substring(0, dstart) + source.toString() + inputText.substring(dstart);

            if (maxSymbolsCount != null) {
                if (inputText.length() > maxSymbolsCount) {
                    return "";
                }
            }


            // A comma decimal separator is accepted, so "3,5" is checked as 3.5.
            inputText = inputText.replace(",", ".");

            // A lone minus sign is kept only when negative values are allowed, so a negative
            // number can be started.
            if (inputText.equalsIgnoreCase("-") && min < 0) {
                return null;
            }

            // Empty or non-numeric text throws NumberFormatException, which is caught below, so
            // the edit is rejected.
            Double input = Double.parseDouble(inputText);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    /**
     * Bounds may be given in either order; with min 10 and max 1, 5 is accepted. Both ends are
     * inclusive.
     */
    private boolean isInRange(int min, int max, double value) {
        if (max > min) {
            return value >= min && value <= max;
        } else {
            return value >= max && value <= min;
        }
    }

}
