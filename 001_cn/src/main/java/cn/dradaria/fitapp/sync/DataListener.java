/*
 * Callback contract delivering received bytes with their type and name.
 */
package cn.dradaria.fitapp.sync;

public interface DataListener {

    void onDataReceived(String type, String name, byte[] data);
}
