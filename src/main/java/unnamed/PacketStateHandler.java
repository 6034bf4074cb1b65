/*
 * One callback per packet state, chosen by the dispatcher, plus a completion query.
 */
package unnamed;

public interface PacketStateHandler {

    public void onInit ();

    public void onActive();

    public void onDone();

    public void onExpired();

    public boolean isDone();
}
