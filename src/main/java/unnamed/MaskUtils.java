package unnamed;

public final class MaskUtils {

    /**
     * Shows how much of a number matches another one: a digit equal to the other number's digit at
     * the same place is kept, any other becomes 'X'. With prefixOnly, every digit after the first
     * difference becomes 'X' too.
     */
    public static String createMask(String number, String otherNumber, boolean prefixOnly) {
        StringBuilder mask = new StringBuilder(number.length());
        boolean differs = false;
        for (int i = 0; i < number.length(); i++) {
            boolean same = i < otherNumber.length() && number.charAt(i) == otherNumber.charAt(i);
            differs |= !same;
            mask.append(same && !(prefixOnly && differs) ? number.charAt(i) : 'X');
        }
        return mask.toString();
    }
}
