/*
 * Checks the Hash helper: the hex form of fresh seeds, and that hashing a number is repeatable and
 * tells two numbers apart.
 */
package cz.dorvezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The number hash that smart-contact discovery sends in blocks (AsyncContactSourceImpl). */
public class HashTest {

    /**
     * init(depth) makes the state, hashAppend folds the number into it and toHex prints it. With
     * depth 4 the result is 8 characters, two hex digits per entry.
     */
    private static String hash(String number, int depth) {
        int[] state = Hash.init(depth);
        Hash.hashAppend(number, state);
        return Hash.toHex(state);
    }

    @Test
    public void seedsPrintAsTwoHexDigitsEach() {
        assertEquals("070809", Hash.toHex(Hash.init(3)));
    }

    @Test
    public void hashIsStableAndTellsNumbersApart() {
        assertEquals(hash("+420123456789", 4), hash("+420123456789", 4));
        assertNotEquals(hash("+420123456789", 4), hash("+420123456788", 4));
        assertEquals(8, hash("+420123456789", 4).length());
    }
}
