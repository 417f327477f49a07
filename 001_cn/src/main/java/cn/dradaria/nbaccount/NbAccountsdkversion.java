/*
 * Deprecated class that has no members and no behaviour.
 */
package cn.dradaria.nbaccount;

@Deprecated
public class NbAccountsdkversion {
}
