/*
 * Holds a global mutable flag and a fixed UUID as static fields.
 */
package cn.dradaria.fitapp.utils;

import java.util.UUID;

public class AppConstants {
    public static boolean enabled = true;
    public static final UUID uuid = UUID.fromString("db764ac8-4b08-7f25-aafe-59d03c27bae3");
}
