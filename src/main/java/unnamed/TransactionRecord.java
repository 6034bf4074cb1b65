/*
 * Plain holder for one transaction's fields. counterpart holds the other party's name and avatar.
 */
package unnamed;

public class TransactionRecord {
    public String id;
    public double amount;
    public int type;
    public int status;
    public String title;
    public String subtitle;
    public String remark;
    public int count;
    public String date;
    public TransactionExtra.Counterpart counterpart;
}
