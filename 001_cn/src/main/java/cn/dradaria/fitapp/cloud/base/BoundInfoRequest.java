/*
 * Fieldless request that DeviceManager.getBoundInfo creates and hands straight to
 * DeviceDetailTask.
 */
package cn.dradaria.fitapp.cloud.base;

public class BoundInfoRequest {
}
