/*
 * Contract for objects that give up what they hold through one release() call.
 */
package unnamed;

public interface Releasable {

    void release();


}
