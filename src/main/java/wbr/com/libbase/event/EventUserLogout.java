/*
 * Logout event holding a timestamp, a manual flag and a message.
 */
package wbr.com.libbase.event;

public class EventUserLogout {

  public long timestamp;
  public boolean manual;
  public String msg;
}
