/*
 * Accepts a non-null password of 8 to 16 chars inclusive, counted in UTF-16 units: 7 fails, 8 and
 * 16 pass, 17 fails.
 */
package com.dorvedor.mon.utils.json;

import java.util.function.Predicate;

public final class PasswordLengthValidator implements Predicate<String> {

    private final int minLength;
    private final int maxLength;

    public PasswordLengthValidator() {
        this.minLength = 8;
        this.maxLength = 16;
    }

    @Override
    public boolean test(String password) {
        return password != null && (minLength <= password.length() && password.length() <= maxLength);
    }
}
