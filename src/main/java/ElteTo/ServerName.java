package ElteTo;

import java.util.List;

/**
 * An immutable class which contains a server name and the values
 * belonging to that name.
 */
public final class ServerName implements NameResolver
{

    /**
     * Immutable attributes.
     */
    private final String name;
    /**
     * The list is stored as given and never copied, so whoever passed it can still change what
     * lookup and names return.
     */
    private final List<String> values;

    
    /**
     * Creates an object containing a server name.
     * @param name The name of this server.
     * @param values The values of this server's elements.
     */
    public ServerName(String name, List<String> values)
    {
        this.name = name;
        this.values = values;
    }

    /**
     * Creates an array of servernames from an array of strings. This is
     * an initialization helper
     * @param names The names of servers.
     * @return An array of {@link ServerName} or <b>null</b> if
     * <code>names</code> is <b>null</b>.
     */
    public static ServerName[] fromNames(String[] names)
    {
        if(names!=null)
        {
            ServerName[] servers=new ServerName[names.length];
            for(int i=0;i<names.length;i++)
            {
                // Servers built here have no values; lookup and names on them pass a null list to
                // KeyValueUtil.
                servers[i]=new ServerName(names[i],null);
            }
            return servers;
        }
        return null;
    }
    
    /**
     * Gets the name of this server.
     * @return The name of this server.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the value of a key element of this server.
     * @param key The key to look up.
     * @return The value of the key element.
     */
    @Override
    public String lookup(String key)
    {
        return KeyValueUtil.find(values,key);
    }

    /**
     * Gets the names of keys available on this server.
     * @return This array of names.
     */
    @Override
    public String[] names()
    {
        return KeyValueUtil.toArray(values);
    }

    /**
     * Gets a copy of this server's configuration.
     * @return A copy of this server's configuration.
     */
    public ServerName copy() 
    {
        // The copy shares the same values list rather than duplicating it.
        return new ServerName(name,values);
    }
    
    /**
     * Compares two ServerName objects to determine if they 
     * have the same server name, ignoring case.
     * 
     * @param obj The object to compare.
     * @return true if this, and <code>obj</code> have the same server name,
     * else false is returned.
     */
    @Override
    public boolean equals(Object obj) 
    {
        if(obj instanceof ServerName) 
        {
            ServerName otherName = (ServerName) obj;
            return namesEqual (getName(), otherName.getName());
        }
        return false;
    }

    /**
     * Two null names count as equal; a null name never equals a non-null one.
     */
    private boolean namesEqual (String n1, String n2)
    {
        if(n1==null){
            return n2==null;
        }
        return n1.equalsIgnoreCase(n2);
    }

    /**
     * Returns a hash code for this object, that of the name in lower case, as equals ignores case.
     * 
     * @return The hashcode value.
     */
    @Override
    public int hashCode()
    {
        return getName() == null ? 0 : getName().toLowerCase(java.util.Locale.ROOT).hashCode();
    }
    
    /**
     * Gets a copy of this ServerName object sharing the same values.
     * @return A copy of this ServerName object.
     */
    @Override
    public Object clone () throws CloneNotSupportedException
    {
        return copy();
    }

}
