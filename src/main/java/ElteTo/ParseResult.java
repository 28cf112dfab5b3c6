/*
 * Immutable parse outcome, built only through the factories. ofNull gives a null marker with no
 * text and flag false, and ofText wraps a value whose flag defaults to false.
 */
package ElteTo;

public class ParseResult{
  private final String text;
  private final boolean nullFlag;
  private final boolean flag;

  public static ParseResult ofNull(){
    return new ParseResult(true,null,false);
  }
  public static ParseResult ofText(String value){
    return ofText(value,false);
  }
  public static ParseResult ofText(String value,boolean f){
    return new ParseResult(false,value,f);
  }
  /**
   * The first argument sets nullFlag and the third sets flag.
   */
  private ParseResult(boolean flag,String value,boolean f2){
    nullFlag=flag;
    text=value;
    this.flag=f2;
  }
  public boolean isNull(){return nullFlag;}
  public String getText(){return text;}
  public boolean isFlag(){return flag;}
}
