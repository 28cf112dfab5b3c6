package ElteTo;

/**
 * Chooses the target columns of a column mapping.
 */
public interface MappingListener {

	void mapColumns(ColumnMapping mapping) throws Exception;
}
