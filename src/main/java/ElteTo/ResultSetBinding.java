package ElteTo;

import java.sql.ResultSet;

/**
 * Connects a query to its SQL text and loads that query's ResultSet into a table.
 */
public interface ResultSetBinding {

  /**
   * Set the query to which this ResultSet binding belongs to
   *
   * @param query
   * @throws Exception
   */
  void setQuery(QueryNode query) throws Exception;

  /**
   * Set the retrieved ResultSet columns once the "query" has been executed.
   *
   * @param queryColumns
   */
  void setColumns(QueryColumn[] queryColumns);

  /**
   * Get the columns of this binding.
   *
   * @return columns of this binding
   */
  QueryColumn[] getColumns();

  /**
   * Get the SQL to be executed to obtain this ResultSet.
   *
   * @return an SQL sentence
   */
  String getSql() throws Exception;

  /**
   * Load data stored in rs to table
   *
   * @param rs
   * @throws Exception
   */
  void load(ResultSet rs) throws Exception;


}
