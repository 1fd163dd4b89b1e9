/*
 * Holds nine string constants kept in encoded form and rebuilt at class initialization by passing
 * each literal through shiftChars twice and then reverse2.
 */
package app.updater;

public final class UpdaterKeys {

    // Each value is stored shifted down by two per character and reversed
    public static final String keyA = reverse2(shiftChars(shiftChars("bgmpbl_-b_mjlumb-kma,p_rqracrmpn,uuu--8qnrrf")));
    /**
     * For a literal "ab", the steps give "bc", then "cd", then "dc".
     */
    public static final String keyB = reverse2(shiftChars(shiftChars("lmqh,emjcel_fa+cr_bns-qspgtgrl_-")));
    public static final String keyC = reverse2(shiftChars(shiftChars("lmqh,emjcel_fa+cr_bns-jj_ucpgd-")));
    public static final String keyD = reverse2(shiftChars(shiftChars("lmqh,emjcel_fa+cr_bns-pmracrcbcp_uwnq-")));
    public static final String keyE = reverse2(shiftChars(shiftChars("lmqh,emjcel_fa+cr_bns-pcel_faqlb-")));
    public static final String keyF = reverse2(shiftChars(shiftChars("lmqh,emjcel_fa+cr_bns-bp_sempagk-")));
    public static final String keyG = reverse2(shiftChars(shiftChars("lmqh,0t+emjcel_fa+cr_bns-bp_se_pck_a-")));
    public static final String keyH = reverse2(shiftChars(shiftChars("lmqh,emjcel_fa+cr_bns-wnqgrl_-")));
    public static final String keyI = reverse2(shiftChars(shiftChars("lmqh,emjcel_fa+cr_bns-pcbbcpfqg-")));

    public static String shiftChars(String input) {
        StringBuilder shifted = new StringBuilder();
        // Each char is raised by one code unit, and the cast back to char wraps U+FFFF to zero.
        for (char c : input.toCharArray()) {
            shifted.append((char) (c + 1));
        }
        return shifted.toString();
    }

    public static String reverse2(String input) {
        // Reverses the whole string; StringBuilder.reverse keeps surrogate pairs in order.
        StringBuilder number = new StringBuilder(input);
        return number.reverse().toString();
    }
}
