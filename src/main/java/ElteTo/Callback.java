/*
 * Single-method hook that receives one value and may throw any exception back to its caller.
 */
package ElteTo;

public interface Callback {
    public void accept(Object value) throws Exception;
}
