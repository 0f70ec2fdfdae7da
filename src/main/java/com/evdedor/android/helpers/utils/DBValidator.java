/*
 * Checks input formats: usernames against a lazily compiled pattern, emails against Android's
 * built-in email pattern.
 */
package com.evdedor.android.helpers.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class DBValidator
{

    /**
     * Lowercase letters, digits, dot, underscore and hyphen only, 2 to 18 characters.
     */
    private final static String USERNAME_PATTERN = "^[a-z0-9._-]{2,18}$";

    private static Pattern unPattern;

    public static boolean isUsername(String username){
        if (unPattern == null)
            unPattern = Pattern.compile(USERNAME_PATTERN);
        return unPattern.matcher(username).matches();
    }

    public static boolean isEmail(String email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
