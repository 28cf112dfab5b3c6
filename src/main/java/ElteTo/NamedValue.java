package ElteTo;

class NamedValue
{
    /**
     * A subclass may change the value after construction.
     */
    public String name;
    public String value;

    public NamedValue(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
