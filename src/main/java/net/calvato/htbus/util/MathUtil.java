/*
 * Converts amount strings between fen and yuan (100 fen to a yuan), returning "" after printing
 * the stack trace on unparsable input.
 */
package net.calvato.htbus.util;

public class MathUtil {
    public static String fen2yuan(String fen) {
        String yuan = "";

        try {
            double d = Double.valueOf(fen).doubleValue();
            d /= 100;
            yuan = String.valueOf(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yuan;
    }

    public static String yuan2fen(String yuan) {
        String fen = "";
        try {
            // Accepts integer text only: "1.5" fails and yields "".
            int i = Integer.valueOf(yuan);

            fen = String.valueOf(i * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fen;
    }
}
