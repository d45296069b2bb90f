/*
 * Restricts an amount field to digits and one decimal point, with at most two decimal places, no
 * leading point, no digit after a lone 0, and a value not above Integer.MAX_VALUE. filter returns
 * "" to drop the typed text, or the replaced span of dest to leave the field unchanged. Otherwise
 * it returns that span plus the source to accept the input.
 */
package net.calvato.htbus.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对输入项进行过滤
 */
public class CashierInputFilter implements InputFilter {
    /**
     * 正则表达式：判断输入字符是否数字
     */
    Pattern mPattern = Pattern.compile("([0-9]|\\.)*");
    /**
     * 小数点
     */
    private static final String POINTER = ".";
    /**
     * 允许输入小数的位数
     */
    private static final int POINTER_LENGTH = 2;
    /**
     * 允许输入的最大数字
     */
    private static final int MAX_VALUE = Integer.MAX_VALUE;
    private static final String ZERO = "0";

    public CashierInputFilter() {
        super();
    }

    /**
     *
     * @param source CharSequence  新输入的字符串
     * @param start int  新输入的字符串起始下标，一般为0
     * @param end int     新输入的字符串终点下标
     * @param dest Spanned  输入之前文本框内容
     * @param dstart int    原内容起始坐标
     * @param dend int    原内容终点坐标
     * @return CharSequence   输入内容
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();   //即将输入的字符串
        String destText = dest.toString();  //原内容字符串

        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        // Matched against the whole source, so a multi-character paste must consist entirely of
        // digits and points.
        Matcher matcher = mPattern.matcher(source);
        // 已经输入小数点的情况下，只能输入数字
        if (destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (sourceText.contains(POINTER)) {  //只能输入一个小数点
                    return "";
                }
            }
            //小数点后面输入小数位数，最多为 POINTER_LENGTH 位
            int poindex = destText.indexOf(POINTER);
            //光标后面的字符串长度
            int cursorAfterLength = dend - poindex;
            // A dest that already has exactly two decimals rejects input anywhere after the point,
            // e.g. "1.23" with the cursor at the end.
            if (destText.matches("^\\d+(\\.\\d{"+POINTER_LENGTH+"})?$") && cursorAfterLength > 0) {

                return dest.subSequence(dstart, dend);
            }

            if (cursorAfterLength > POINTER_LENGTH) {
                return dest.subSequence(dstart, dend);
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                /* 不允许第一个输入的字符为小数点 */
                if (POINTER.equals(sourceText) && TextUtils.isEmpty(destText)) {
                    return "";
                }
                /*
                    * 已经输入了数字0，就不能再输入数字了，除非是小数点
                    * */
                if (ZERO.equals(destText) && !POINTER.equals(sourceText)) {
                    return "";
                }
            }
        }
        //最大只能输入 MAX_VALUE
        double sumText = Double.parseDouble(destText + sourceText);

        return sumText > MAX_VALUE ? dest.subSequence(dstart, dend) : dest.subSequence(dstart, dend) + sourceText;
    }
}
