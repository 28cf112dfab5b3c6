/*
 * Extends ColumnInfo with its own name and label, returned by the overridden getName and getLabel.
 * The public constructor hands the seven flags to the superclass one by one. The package
 * constructor takes a FallbackStringMap, passes null in two string slots and packs the flags with
 * ItemFlags.combine. The factories and copy never change a record. They build a new one from an
 * existing record's fields, replacing only what their arguments give.
 */
package ElteTo;

import java.util.List;

/**
 * Item that adds its own name and label to the fields kept by ColumnInfo.
 */
public class ItemRecord extends ColumnInfo {
	private final String name;
	private final String label;

	public ItemRecord(int index, String itemTableName, String itemColumnName, String otherItem, String name,
                      String keyword, String label, 
					  int precision, int scale, int size, 
					  int optional, int hidden, boolean mandatory, boolean disabled,
					  boolean flag10, boolean rule, boolean read, 
					  boolean edited, boolean locked,
					  String typeName, String defaultValue,
					  List<String> values) {
		// Name and label are not passed up; they live only in this class's fields.
		super(index, itemTableName, itemColumnName, otherItem, 
			keyword, 
			precision, scale, size, 
			optional, hidden, mandatory, disabled,
			flag10, rule, read, 
			edited, locked,
			typeName, defaultValue, values);
		this.name = name;
		this.label = label;
	}

	ItemRecord(int index, String itemTableName, String itemColumnName, String otherItem, String name,
    		String keyword, String label, 
    		int precision, int scale, int size, 
    		int optional, int hidden, boolean mandatory, boolean disabled,
    		boolean flag10, boolean rule, boolean read, 
    		boolean edited, boolean locked,
    		String typeName, String defaultValue,
    		FallbackStringMap values) {
    		// The null slots go to the superclass, while name and label again stay in this class's
    		// fields.
    		super(index, itemTableName, itemColumnName, otherItem, 
    		null, keyword, null, 
    		precision, scale, size, 
    		optional, hidden, ItemFlags.combine(mandatory, disabled, flag10, rule, read, edited, locked),
    		typeName, defaultValue, values);
    		this.name = name;
    		this.label = label;
    }
    
	/**
	 * index, name and label come from the arguments, preName fills the otherItem slot and type
	 * fills the keyword slot. Table, column, sizes, flags, type name, default and values are taken
	 * from other.
	 */
	public static ItemRecord of(int index, String preName, String name, String type, String label, ColumnInfo other) {
		return new ItemRecord(
				index, 
				other.getTableName(), other.getColumnName(), 
				preName, name, type, label, 
				other.getPrecision(), other.getScale(), other.getSize(), 
				other.getOptional(), other.getHidden(), other.isMandatory(), other.isDisabled(),
				other.isFlag10(), other.isRule(), other.isRead(), 
				other.isEdited(), other.isLocked(), other.getTypeName(),
				other.getDefaultValue(), other.getValues());
	}
	
	/**
	 * Same record with only the index replaced.
	 */
	public static ItemRecord withIndex(int newIndex, ItemRecord other)
	{
		return new ItemRecord(
				newIndex, 
				other.getTableName(), other.getColumnName(), other.getOtherItem(), 
				other.getName(), other.getKeyword(), other.getLabel(), 
				other.getPrecision(), other.getScale(), other.getSize(), 
				other.getOptional(), other.getHidden(), other.isMandatory(), other.isDisabled(),
				other.isFlag10(), other.isRule(), other.isRead(), 
				other.isEdited(), other.isLocked(), other.getTypeName(),
				other.getDefaultValue(), other.getValues());
	}
	
	/**
	 * A null record gives null, and which 0 gives copy(); otherwise a new record is built. With
	 * which = 3 the six string fields are uppercased and nulls stay null. With which = 2 bit 1 is
	 * clear, so the strings come back unchanged. toUpperCase() uses the default locale.
	 */
	public static ItemRecord withUppercase(final ItemRecord other, final int which) {
		if(other == null)
			return null;
		if(which == 0)
			return (ItemRecord)other.copy();
		
		String newTable = null;
		String newColumn = null;
		String newOtherItem = null;
		String newName = null;
		String newKeyword = null;
		String newLabel = null;
		
		// Only bit 1 uppercases the string fields.
		newTable = other.getTableName();
		newColumn = other.getColumnName();
		newOtherItem = other.getOtherItem();
		newName = other.getName();
		newKeyword = other.getKeyword();
		newLabel = other.getLabel();
		if((which & 1) > 0)
		{
			if(newTable != null)
				newTable = newTable.toUpperCase();
			if(newColumn != null)
				newColumn = newColumn.toUpperCase();
			if(newOtherItem != null)
				newOtherItem = newOtherItem.toUpperCase();
			if(newName != null)
				newName = newName.toUpperCase();
			if(newKeyword != null)
				newKeyword = newKeyword.toUpperCase();
			if(newLabel != null)
				newLabel = newLabel.toUpperCase();
		}
				
		return new ItemRecord(other.index, 
				newTable, newColumn, newOtherItem, 
				newName, newKeyword, newLabel,
				other.precision, other.scale, other.size, 
				other.optional, other.hidden, other.isMandatory(), other.isDisabled(), 
				other.isFlag10(), other.isRule(), other.isRead(), 
				other.isEdited(), other.isLocked(), other.typeName,
				other.defaultValue, other.valueMap);
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public ColumnInfo copy() {
		return new ItemRecord(this.index, this.tableName, this.columnName, this.otherItem,
				this.name, this.keyword, this.label, 
				this.precision, this.scale, this.size, 
				this.optional, this.hidden, this.isMandatory(), this.isDisabled(), 
				this.isFlag10(), this.isRule(), this.isRead(), 
				this.isEdited(), this.isLocked(), this.typeName,
				this.defaultValue, this.getValues());
	}

	/**
	 * Delegates to copy, so no CloneNotSupportedException is thrown and the result is an
	 * ItemRecord.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
