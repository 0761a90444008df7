/*
 * Accepts a date-of-birth string when TimeUtils.getAgeInYears, read in the app's default zone,
 * gives at least 13 full years; text the localized date format cannot parse counts as too young.
 */
package com.dorvedor.mon.utils.json;

import android.content.Context;

import java.text.ParseException;
import java.util.function.Predicate;

public final class MinimumAgeValidator implements Predicate<String> {

    private final int minimumAge;
    private Context context;

    public MinimumAgeValidator(Context context) {
        this.context = context;
        this.minimumAge = 13;
    }

    @Override
    public boolean test(String dateOfBirth) {
        return isOldEnough(dateOfBirth);
    }

    private boolean isOldEnough(String dateOfBirth) {
        try {
            return TimeUtils.getAgeInYears(context, dateOfBirth) >= minimumAge;
        } catch (ParseException e) {
            return false;
        }
    }
}
