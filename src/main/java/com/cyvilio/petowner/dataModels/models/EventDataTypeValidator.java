/*
 * Holds the numeric limits and unit for an event's input, and converts values between the units
 * used on the server and the units the user's locale shows. parse reads limits given in Fahrenheit
 * or pounds. For temperature and weight it switches them to Celsius or kilograms when the locale
 * does not use Fahrenheit or pounds, and sets shouldConvertData. valueForServer and localizedValue
 * then convert in opposite directions, relying on the unit string that parse produced.
 */
package com.cyvilio.petowner.dataModels.models;

import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataTypeValidator {
    private String unit;
    private Integer min;
    private Integer max;
    private String valueType;
    /**
     * Set by parse only when the limits were converted; while it is false, valueForServer and
     * localizedValue skip unit conversion.
     */
    private boolean shouldConvertData = false;

    EventDataTypeValidator() {
    }

    /**
     * unit, min and max are required and throw JSONException when absent. Units outside the listed
     * cases keep their raw text.
     */
    public void parse(JSONObject json) throws JSONException {
        unit = json.getString("unit");
        min = json.getInt("min");
        max = json.getInt("max");
        switch (unit) {
            case "temperature":
                String tempUnit = LocaleManager.getLocalizedTemperatureUnit();
                String tempSymbol = PPApplication.getContext().getString(R.string.temperature_symbol);
                String fahrenheitSymbol = PPApplication.getContext().getString(R.string.fahrenheit_symbol);
                if (!tempUnit.equals(fahrenheitSymbol)) {
                    shouldConvertData = true;
                    unit = tempSymbol + tempUnit;
                    // The int cast drops the fractional part of each converted limit.
                    min = (int) Utilities.fahrenheitToCelsius(min);
                    max = (int) Utilities.fahrenheitToCelsius(max);
                } else {
                    unit = tempSymbol + fahrenheitSymbol;
                }
                break;
            case "weight":
                String weightUnit = LocaleManager.getLocalizedWeightUnit();
                // Any localized weight unit other than "lbs", compared case-insensitively,
                // switches to kilograms.
                if (!weightUnit.toLowerCase().equals("lbs")) {
                    shouldConvertData = true;
                    unit = PPApplication.getContext().getString(R.string.kgs_symbol);
                    min = (int) Utilities.lbsToKgs(min);
                    max = (int) Utilities.lbsToKgs(max);
                } else {
                    unit = weightUnit;
                }
                break;
            case "rpm":
                unit = PPApplication.getContext().getString(R.string.respiration_units_long);
                break;
            case "seconds":
                unit = "";
                break;
            case "bpm":
                unit = PPApplication.getContext().getString(R.string.pulse_units_long);
                break;
            case "bcs":
                unit = LocaleManager.getLocalizedBCSUnit();
                break;
            case "kcal":
                unit = LocaleManager.getLocalizedCaloriesUnit();
                break;
        }
    }

    /**
     * Serializes the current unit and limits, which are already localized if parse converted them.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unit", unit);
        jsonObject.put("min", min);
        jsonObject.put("max", max);
        return jsonObject;
    }

    /**
     * Returns the text to send. With conversion, whole numbers take the integer branch, where
     * kilograms are rounded to whole pounds; decimal input falls into the catch and is converted
     * without rounding. Conversion happens only when unit exactly matches the kilogram symbol, or
     * the temperature symbol plus the Celsius symbol. Without conversion, the number is
     * reformatted with US symbols so the decimal separator is a dot; for example, "3.14159"
     * becomes "3.14". Non-numeric input throws NumberFormatException from Double.parseDouble.
     */
    public String valueForServer(String inputtedValue) throws NumberFormatException {
        String result = inputtedValue.trim();
        DecimalFormat decimalFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        if (shouldConvertData) {
            try {
                int number = Integer.parseInt(result);
                if (this.unit.equals(PPApplication.getContext().getString(R.string.kgs_symbol))) {
                    result = String.valueOf(Math.round(Utilities.kgsToLbs(number)));
                } else if (this.unit.equals(PPApplication.getContext().getString(R.string.temperature_symbol) +
                        PPApplication.getContext().getString(R.string.celsius_symbol))) {
                    result = String.valueOf(Utilities.celsiusToFahrenheit(number));
                }
            } catch (NumberFormatException e) {
                double doubleNumber = Double.parseDouble(result);
                if (this.unit.equals(PPApplication.getContext().getString(R.string.kgs_symbol))) {
                    result = String.valueOf(Utilities.kgsToLbs(doubleNumber));
                } else if (this.unit.equals(PPApplication.getContext().getString(R.string.temperature_symbol) +
                        PPApplication.getContext().getString(R.string.celsius_symbol))) {
                    result = String.valueOf(Utilities.celsiusToFahrenheit(doubleNumber));
                }
            }
        } else {
            double unconvertedNumber = Double.parseDouble(result);
            result = decimalFormat.format(unconvertedNumber);
        }
        return result;
    }

    /**
     * Turns a stored value into display text using the default locale's symbols, reversing the
     * conversions that valueForServer applies.
     */
    public String localizedValue(String value) {
        String result = value.trim();
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        if (shouldConvertData) {
            try {
                int number = Integer.parseInt(result);
                if (this.unit.equals(PPApplication.getContext().getString(R.string.kgs_symbol))) {
                    result = String.valueOf(Math.round(Utilities.lbsToKgs(number)));
                } else if (this.unit.equals(PPApplication.getContext().getString(R.string.temperature_symbol) +
                        PPApplication.getContext().getString(R.string.celsius_symbol))) {
                    result = String.valueOf(Utilities.fahrenheitToCelsius(number));
                }
            } catch (NumberFormatException e) {
                double doubleNumber = Double.parseDouble(result);
                if (this.unit.equals(PPApplication.getContext().getString(R.string.kgs_symbol))) {
                    result = String.valueOf(Utilities.lbsToKgs(doubleNumber));
                } else if (this.unit.equals(PPApplication.getContext().getString(R.string.temperature_symbol) +
                        PPApplication.getContext().getString(R.string.celsius_symbol))) {
                    result = String.valueOf(Utilities.fahrenheitToCelsius(doubleNumber));
                }
            }
        }
        // Without conversion, the number is rounded to a whole value before formatting, so "12.6"
        // shows as "13"; converted values keep up to two decimals. Text that cannot be parsed is
        // left as it was.
        try {
            double doubleNumber = Double.parseDouble(result);
            result = decimalFormat.format(shouldConvertData ? doubleNumber : Math.round(doubleNumber));
        } catch (NumberFormatException nfe) {
            nfe.getStackTrace();
        }
        // Duration values are truncated to an int and rendered as a time string.
        if (valueType != null && valueType.equals("duration")) {
            result = DateUtils.getLocalizedAndFormattedTimeString((int) Double.parseDouble(result));
        }
        return result;
    }

    /**
     * Treats a duration as an integer type as well.
     */
    public boolean isInteger() {
        return valueType != null && (valueType.equals("integer") || valueType.equals("duration"));
    }

    public boolean isDouble() {
        return valueType != null && valueType.equals("double");
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getUnit() {
        return unit;
    }

    public Integer getMax() {
        return max;
    }

    public Integer getMin() {
        return min;
    }
}
