/*
 * Groups Counterpart, a holder for the other party's name and avatar.
 */
package unnamed;

public class TransactionExtra {
    public static class Counterpart{

        public String name;
        public String avatar;

    }
}
