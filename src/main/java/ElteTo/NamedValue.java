package ElteTo;

final class NamedValue
{
    /**
     * Both fields are final, so an instance never changes after construction.
     */
    public final String name;
    public final String value;

    public NamedValue(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
