/*
 * Declares a write-only sink with sixteen void methods. They push labels, named values, integer
 * codes with string modifiers, text, byte content and flag arrays into an implementation. Nothing
 * is returned, so callers cannot read back through this interface what they wrote.
 */
package ElteTo;

public interface DataWriter 
{
	void addLabel(String s);
	void addEntry(String name, String value1, String value2, int value3, String value4);
	void addCode(int code, String name);
	void addNamedInt(String name1, int value, String name2);
	void setCode(int code, String modifier);
	void removeCode(int code, String modifier);
	void addBlob(int code, String left, int offset, String right, String modifier, byte[] content);
	void addText(String name1, String name2, String value);
	void addCodeText(int code, String modifier, String value);
	void addCodeEntry(int code, String modifier, int value1, String value2);
	void setCodeEntry(int code, String modifier, int value1, String value2);
	void deleteCode(int code, String modifier);
	void clearCode(int code, String modifier);
	void addFlagged(int code, String name, int value1, String value2, boolean[] flags);
	void addRecord(String name1, String name2, String key, String name3, String value);
	void addBytes(byte[] content, String name, String left, String right, boolean[] modifiers);
}
