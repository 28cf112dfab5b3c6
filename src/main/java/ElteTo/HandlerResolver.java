package ElteTo;

import java.util.Hashtable;

/**
 * Resolves objects based on handlers configured for them
 */
class HandlerResolver extends ResolverBase
{
    private Hashtable<String, HandlerTable> handlersByType;
    private String defaultType;

    /**
     * Create a new resolver with configured handlers
     * @param opSettings Configuration passed to the base resolver
     * @param userInfo User information passed to the base resolver
     * @param defaultType Optional default for objects without a type
     * @param hdrs Handlers by lower-case object type name
     */
    public HandlerResolver(ResolverConfig opSettings, UserInfo userInfo, ObjectType defaultType, Hashtable<String, HandlerTable> hdrs)
    {
        super(opSettings, userInfo, null);
        // Type names are lower-cased so lookups match keys of hdrs, which must be lower-case too.
        this.defaultType = (defaultType != null) ? defaultType.getName().toLowerCase() : null;
        this.handlersByType = hdrs;
    }

    /**
     * Find the configured object for the specified record
     * @param info Object information, including type, id and/or path
     * @return The matching object for the specified info if found or null if not
     * @throws Exception
     */
    @Override
    public FieldInfo resolve(ObjectRef info)
            throws Exception
    {
        // The record's own type takes precedence; defaultType is used only when it has none.
        String typeName = this.defaultType;
        ObjectType objectType = info.getType();
        if (objectType != null)
        {
            typeName = objectType.getName().toLowerCase();
        }
        // When no type is known or no handler table exists for it, the result is null.
        if (!PlatformInfo.isEmpty(typeName) && this.handlersByType.containsKey(typeName))
        {
            HandlerTable handler = this.handlersByType.get(typeName);
            int row = -1;
            // A path takes precedence over an id; the id is used only when there is no path.
            if (info.hasPath())
            {  // Look up by path
                row = handler.findRow(null, info.getPath());
            }
            else
            {  // Look up by id
                row = handler.findRow(info.getId(), null);
            }

            if (row>-1)
            {   // Handler available for the object
                // The stored object is cast to FieldInfo, so handler tables must hold FieldInfo
                // objects.
                return (FieldInfo)handler.getObject(row);
            }
        }

        return null;
    }
}
