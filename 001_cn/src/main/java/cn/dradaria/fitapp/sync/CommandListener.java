/*
 * Handler contract: getCommand names the command, handle receives its raw text.
 */
package cn.dradaria.fitapp.sync;

public abstract class CommandListener {
  public abstract boolean handle(String data);
  public abstract String getCommand();
}
