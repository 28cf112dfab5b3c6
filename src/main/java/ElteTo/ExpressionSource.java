package ElteTo;

/**
 * An expression source represents 1
 * or more source values.
 */
public interface ExpressionSource {            

  /**
   * Provides the number of sources represented.
   */
  public int size();


  /**
   * Provides an expression representing 
   * the sources.
   */
  public QueryNode getSource();


  /**
   * Indicates if this expression represents objects
   * acceptable to the indicated connection.
   */
  public boolean accepts(VaultConnection connection);
}
