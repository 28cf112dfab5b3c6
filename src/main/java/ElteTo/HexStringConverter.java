/*
 * Converts values to text for a statement: null passes through, a byte array becomes "0x" plus the
 * formatter's output, and any other type is rejected with a statement error naming its class.
 */
package ElteTo;

class HexStringConverter implements ValueConverter {
    
    private final BinaryFormatter formatter;
    
    public HexStringConverter (BinaryFormatter fmt) {
        formatter = fmt;
    }
    
    @Override
	public Object convert(Object obj, StatementContext conversionContext) throws Exception {
        
        if (obj == null) {
            return null;
        }
        else if (obj instanceof byte[]) {
            // Binary data is rendered with a 0x prefix
            try {
                return "0x" + formatter.format(obj);
            }
            catch (Exception e) {
                throw Exceptions.wrap(e, ErrorCategory.STMT);
            }
        }
        else {
            throw Exceptions.create(ErrorCategory.STMT, "Could not cast"
                    + " the value to string with \"" + obj.getClass().getName()
                    + "\".");
        }
    }
}
