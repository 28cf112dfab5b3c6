package ElteTo;

import java.util.Vector;

/**
 * This class is used to implement the management of a StringList object.
 */
public class StringList
{
  /**
   * The internal list of items;
   */
  private Vector items = new Vector<>();

  /**
   * Data kept beside each item; shorter than items when the last items have none.
   */
  private Vector data = new Vector<>();

  /**
   * Constructor;
   */
  public StringList()
  {
    super();
  }

  /**
   * Get a item from the StringList;
   * 
   * @param index
   *          The index of the item to retrieve.
   * @return The item or the empty string ("") if the item is not in the list.
   */
  public String getItem(int index)
  {
    // An index out of range yields "" rather than an exception.
    if (index < 0 || index >= items.size())
      return "";
    if (items.elementAt(index) == null)
      return "";
    return items.elementAt(index).toString();
  }

  /**
   * Add a integer item to the StringList; its String representation is used.
   * 
   * @param item
   *          The item to add;
   */
  public int addInt(int item)
  {
    // The number is stored as text, so 42 is kept as "42".
    items.addElement(item+"");
    return 0;
  }

  /**
   * Add a String item to the StringList.
   * 
   * @param item
   *          The item to add;
   */
  public int addItem(String item)
  {
    items.addElement(item);
    return 0;
  }

  /**
   * Add a String item with data kept beside it.
   */
  public int addWithData(String item, Object itemData)
  {
    data.setSize(items.size());
    items.addElement(item);
    data.addElement(itemData);
    return 0;
  }

  /**
   * Get the data kept beside the item at index, or null.
   */
  public Object getData(int index)
  {
    return index >= 0 && index < data.size() ? data.elementAt(index) : null;
  }

  /**
   * Add the first characters of a String item to the StringList.
   * 
   * @param item
   *          The item to add;
   * @param charCount
   *          The number of characters to add.
   */
  public int addPrefix(String item, int charCount)
  {
    // A count longer than the string is cut down to the string length; a negative count makes
    // substring throw.
    if (charCount > item.length())
      charCount = item.length();
    items.addElement(item.substring(0, charCount));
    return 0;
  }

  /**
   * Make the list of strings having only the specified count of elements
   * 
   * @param count
   *          The count of elements in the list
   */
  public int truncate(int count)
  {
    // Growing the list pads it with nulls, which getItem reports as "".
    items.setSize(count);
    return 0;
  }

  /**
   * Set the value of the item at index.
   * 
   * @param index
   *          The index of the item to set.
   * @param item
   *          The item to set;
   */
  public int setItem(int index, String item)
  {
    // Unlike getItem and removeItem, an index out of range throws here.
    items.setElementAt(item, index);
    return 0;
  }

  /**
   * Get the number of elements in the list.
   * 
   * @return The number of elements in the list.
   */
  public int size()
  {
    return items.size();
  }

  /**
   * Remove all elements from the list.
   */
  public void clear()
  {
    items.setSize(0);
  }

  /**
   * Get the integer representation of the string at this index.
   * 
   * @param index
   *          The index of the item.
   * @return The number, or 0 if the item is missing or not a number.
   */
  public int getInt(int index)
  {
    int number = 0;
    try {
      // A missing or non-numeric item gives 0, so "" and "0" cannot be told apart.
      number = Integer.parseInt(getItem(index));
    } catch (Exception e) {
    }
    return number;
  }

  /**
   * Get the length of the item at this index.
   * 
   * @param index
   *          The index of the item.
   * @return The length of the item, or 0 if the item is not in the list.
   */
  public int getLength(int index)
  {
    return getItem(index).length();
  }

  /**
   * Get the index of the item in the list
   * 
   * @param item
   *          The item to search for;
   */
  public int indexOf(String item)
  {
    return items.indexOf(item);
  }

  /**
   * Remove an item element at a given index.
   * 
   * @param index
   *          The index of the item to remove;
   */
  public int removeItem(int index)
  {
    // An index out of range is ignored; the return value is 0 either way.
    if (index < 0 || index >= items.size())
      return 0;
    items.removeElementAt(index);
    return 0;
  }

  @Override
  public String toString() 
  {
    StringBuilder  builder = new StringBuilder("[");
    if (items.size() > 0) {
      // A null element left by truncate is shown as "", as getItem reports it.
      builder.append(getItem(0));
      for (int idx = 1; idx < items.size(); ++idx) {
        builder.append(",");
        builder.append(getItem(idx));
      }
    }
    builder.append("]");
    return builder.toString();
  }
}
