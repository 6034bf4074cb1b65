/*
 * Plain holder for a packet's id, amount and message, plus a nested sender name and avatar.
 */
package unnamed;

public class PacketInfo {

    public static class Sender{
        public String name;
        public String avatar;
    }

    public String id;
    public int amount;
    public String message;
    public Sender sender;

}
