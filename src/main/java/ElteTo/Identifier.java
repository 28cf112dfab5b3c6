/*
 * Wraps one string value, set once at construction.
 */
package ElteTo;

public class Identifier
{
    private final String value;

    public Identifier(String value)
    {
        this.value = value;
    }
}
