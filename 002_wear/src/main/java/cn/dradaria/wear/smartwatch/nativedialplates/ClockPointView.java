/*
 * Declares an empty public class whose only member is the implicit no-argument constructor.
 */
package cn.dradaria.wear.smartwatch.nativedialplates;

public class ClockPointView {
}
