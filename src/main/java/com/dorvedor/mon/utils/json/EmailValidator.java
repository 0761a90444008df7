/*
 * Accepts a string only when all of it matches Android's Patterns.EMAIL_ADDRESS; a match inside
 * longer text fails.
 */
package com.dorvedor.mon.utils.json;

import android.util.Patterns;

import java.util.function.Predicate;

public final class EmailValidator implements Predicate<String> {

    @Override
    public boolean test(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
