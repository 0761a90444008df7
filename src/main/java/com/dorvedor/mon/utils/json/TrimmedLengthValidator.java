/*
 * Accepts a non-null string whose trimmed length is 1 to 255, so whitespace-only text fails while
 * "  a  " passes.
 */
package com.dorvedor.mon.utils.json;

import java.util.function.Predicate;

public final class TrimmedLengthValidator implements Predicate<String> {

    private final int minLength;
    private final int maxLength;

    public TrimmedLengthValidator() {
        this.minLength = 1;
        this.maxLength = 255;
    }

    @Override
    public boolean test(String string) {
        return string != null && (minLength <= string.trim().length() && string.trim().length() <= maxLength);
    }
}
