/*
 * Model type with no fields, constructors or behavior of its own.
 */
package cn.dradaria.accountsdk.http.model;

public class AccountInfo {
}
