/*
 * Checks the username and email validators on sample strings that must be accepted or rejected.
 */
package com.evdedor.android.helpers.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DBValidatorTest {

    @Test
    public void usernameTakesLowercaseDigitsAndPunctuationFrom2To18Chars() {
        assertTrue(DBValidator.isUsername("joe.doe_2-x"));
        assertFalse(DBValidator.isUsername("Joe"));
        assertFalse(DBValidator.isUsername("j"));
        // Nineteen letters is one past the 18-character limit, just as "j" is one short of the
        // 2-character minimum.
        assertFalse(DBValidator.isUsername("abcdefghijklmnopqrs"));
        assertFalse(DBValidator.isUsername("joe doe"));
    }

    @Test
    public void emailNeedsNameAtDomain() {
        assertTrue(DBValidator.isEmail("joe@example.com"));
        assertFalse(DBValidator.isEmail("joe@"));
        assertFalse(DBValidator.isEmail("joe.example.com"));
    }
}
