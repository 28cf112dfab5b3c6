package ElteTo;

import java.util.Hashtable;

/**
 * Holds temporary tables by key.
 */
final class ResultTableRegistry {
  private int sequence = 0;
  private Hashtable<Long, TemporaryTable> entries = new Hashtable<Long, TemporaryTable>();

  /**
   * Create a new table for the specified source.
   */
  public TemporaryTable createEntry(int type, String name,
      QuerySource source) throws Exception {
    // Keys run 1 to 999999 and then wrap to 0; a key still in use after a wrap is overwritten by
    // put.
    TemporaryTable table = new TemporaryTable(nextKey(), name);
    table.source = source;

    // Create the column list for the temporal table based on the source
    table.columns = new WireColumn[source.getColumns().length];
    for (int i = 0; i < table.columns.length; i++) {
      // The name of each source column is copied; the remaining arguments are fixed values, with
      // the kind given by type.
      table.columns[i] = new WireColumn("", "", "",
          source.getColumns()[i].getName(), "", type, 0,
          253, 128, 0);
    }
    // row is sized to match columns, one slot per column.
    table.row = new Object[table.columns.length];
    table.fields = new WireColumn[source.getFields().length];
    for (int i = 0; i < table.fields.length; i++) {
      table.fields[i] = new WireColumn("",
          source.getFields()[i].getTableName(), source.getFields()[i].getTableName(),
          source.getFields()[i].getColumnName(), source.getFields()[i].getColumnName(),
          type, 0, 253, 0, 0);
    }

    entries.put(table.key, table);
    return table;
  }

  /**
   * Remove a table by its key.
   */
  public void removeEntry(long tableKey) {
    // A missing key is ignored.
    if (entries.containsKey(tableKey)) {
      entries.remove(tableKey);
    }
  }

  /**
   * Get a table by its key.
   */
  public TemporaryTable getEntry(long tableKey) {
    return entries.get(tableKey);
  }

  /**
   * Returns the next key, wrapping back to 0 after 999999.
   *
   * @return the next key
   */
  private long nextKey() {
    // For example, 999998 gives 999999, the next call gives 0, then 1.
    if (sequence >= 999999) {
      sequence = 0;
    } else {
      sequence++;
    }

    return sequence;
  }
}
