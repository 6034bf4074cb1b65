/*
 * Carries a message, using a fixed default text when the reason is null.
 */
package unnamed;

public class ConnectionLostException extends BaseData {
  public final String message;

  public ConnectionLostException(String reason) {
    if (reason == null) reason = "WebSockets connection lost";
    this.message = reason;
  }
}
