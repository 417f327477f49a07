/*
 * Contract each pack-type handler meets: readNewPack takes incoming packs, writeNewPack sends
 * them, and doWork starts an outgoing operation.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;

public interface IDataHandler {
    boolean readNewPack(ConnectionHolder clientInfo, Object object);
    boolean writeNewPack(ConnectionHolder clientInfo, Object object);
    boolean doWork(Pack.Type packType, ConnectionHolder clientInfo, Object object);
}
