/*
 * Holds a long array, initially ten slots, and a count, reset together.
 */
package ElteTo;

public class LongBuffer
{
    private int    count  = 0;
    private long[] values = null;

    public LongBuffer()
    {
        reset();
    }

    public void reset()
    {
        count = 0;
        values = new long[10];
    }
}
