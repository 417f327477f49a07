/*
 * Declares one static method, placeholder, whose body is empty.
 */
package cn.dradaria.wear.utils;

public class PlaceholderUtils {
    public static void placeholder(){
    }
}
