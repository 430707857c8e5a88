/*
 * Tests whether a string holds any character in the range U+4E00 to U+9FA5; one match is enough,
 * and null gives false.
 */
package app.common.util;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    //判断字符串是否包含中文
    public static boolean containsChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }
}
