/*
 * Accepts a password with at least one lowercase letter, one uppercase letter and one digit, so
 * "Abc1" passes but "abc1" fails.
 */
package com.dorvedor.mon.utils.json;

import java.util.function.Predicate;

public final class PasswordStrengthValidator implements Predicate<String> {

    @Override
    public boolean test(String password) {
        return !password.toUpperCase().equals(password) &&
                !password.toLowerCase().equals(password) &&
                password.matches(".*\\d.*");
    }
}
