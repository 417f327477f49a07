/*
 * Lists three appointment states, APPOINT, APPOINTED and FINISHED, with no fields or behavior.
 */
package cn.dradaria.wear.presenter;

public enum AppointStatus {
    APPOINT,
    APPOINTED,
    FINISHED
}
