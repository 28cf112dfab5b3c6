package ElteTo;

/**
 * Interface for a factory which creates pre-defined functions.
 */
public interface ValueBuilder {
   
   /**
    * Builds a function.
    *
    * @param left the left
    * @param countAll the count all
    * @return the function node
    * @throws Exception the exception
    */
   public FunctionNode buildFunction(FunctionCall left, boolean countAll) throws Exception;

   /**
    * Builds a function.
    *
    * @param name the name
    * @param innerFlags the inner flags
    * @param mapName the map name
    * @return the function node
    */
   public FunctionNode buildFunction(String name, int innerFlags, String mapName);
   
   /**
    * Accepts.
    *
    * @param qualifiedName the qualified name
    * @param expr the expr
    * @param createNew the create new
    * @return true, if successful
    */
   public boolean accepts(QualifiedName qualifiedName, FunctionCall expr, boolean createNew);

}
