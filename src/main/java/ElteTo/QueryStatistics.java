/*
 * Holds query counters and twelve TextValue accumulators. reset clears all of them, and the
 * constructor also runs reset. Only the host, user and database names can be read back.
 */
package ElteTo;

public class QueryStatistics implements Cloneable {
  public QueryStatistics() {
    // Field initializers run before this body, so every TextValue already exists when reset clears
    // it.
    reset();
  }

  public void reset() {
    count = 0;
    bytes = 0;
    duration = 0;
    errors = 0;
    rows = 0;
    // The existing accumulators are cleared rather than replaced.
    connectStats.clear();
    readStats.clear();
    writeStats.clear();
    pingStats.clear();
    hostNames.clear();
    userNames.clear();
    fetchStats.clear();
    commitStats.clear();
    dbNames.clear();
    tableStats.clear();
    errorStats.clear();
    cursorStats.clear();
  }

  public String getHostNames() {
    return hostNames.getString();
  }

  public String getUserNames() {
    return userNames.getString();
  }

  public String getDbNames() {
    return dbNames.getString();
  }

  private TextValue connectStats = new TextValue();
  private TextValue readStats = new TextValue();
  private TextValue writeStats = new TextValue();
  private TextValue pingStats = new TextValue();
  private TextValue hostNames = new TextValue();
  private TextValue userNames = new TextValue();
  private TextValue fetchStats = new TextValue();
  private TextValue commitStats = new TextValue();
  private TextValue dbNames = new TextValue();
  private TextValue tableStats = new TextValue();
  private TextValue errorStats = new TextValue();
  private TextValue cursorStats = new TextValue();

  private long count;
  private long bytes;
  private long duration;
  private int errors;
  private long rows;


  @Override
  public Object clone() throws CloneNotSupportedException {
    // Object.clone copies fields shallowly, so a clone shares its TextValue objects with the
    // original, and reset on either one clears both.
    return super.clone();
  }
}
