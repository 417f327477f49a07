/*
 * Removes each run from "<" to the next ">" inclusive, so "a<b>c" becomes "ac"; null or empty
 * input gives "".
 */
package cn.dradaria.wear.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

  public static String stripHtmlTags(String value) {
    if (TextUtils.isEmpty(value)) {
      return "";
    }
    Pattern pattern = Pattern.compile("<([^>]*)>"); // 去掉<>之间（包括<>）的内容
    Matcher matcher = pattern.matcher(value);
    return matcher.replaceAll("");
  }
}
