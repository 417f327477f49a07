/*
 * Holds one global boolean switch whose value is parsed from a string literal.
 */
package cn.dradaria.wear;

public final class FeatureFlags {
    public static final boolean enabled = Boolean.parseBoolean("true");
}
