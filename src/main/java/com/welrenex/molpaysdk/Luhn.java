/*
 * A static check on the card number's digits only, with no test of length or card type.
 */
package com.welrenex.molpaysdk;

/**
 * The Luhn check digit test for card numbers.
 */
public class Luhn {

    /**
     * True when ccNumber, digits only, passes the Luhn test: from the right, every second digit is
     * doubled (less 9 when over 9) and the sum is a multiple of 10.
     */
    public static boolean Check(String ccNumber) {
        // Null, an empty string, spaces or dashes all fail here, before the loop.
        if (ccNumber == null || !ccNumber.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        boolean alternate = false;
        for (int i = ccNumber.length() - 1; i >= 0; i--) {
            int n = ccNumber.charAt(i) - '0';
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    // Equals the sum of the doubled digit's two digits: 7 doubled is 14, and 14 −
                    // 9 = 5 = 1 + 4. For "18", the 8 is kept and the 1 doubles to 2, making a sum
                    // of 10, which passes.
                    n -= 9;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return sum % 10 == 0;
    }
}
