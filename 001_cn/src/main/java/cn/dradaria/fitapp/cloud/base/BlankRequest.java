/*
 * Empty request type with no fields or methods, so its instances carry no data.
 */
package cn.dradaria.fitapp.cloud.base;

public class BlankRequest {

}
