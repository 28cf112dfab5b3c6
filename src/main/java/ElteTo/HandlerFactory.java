/*
 * Chooses a value converter by type code: -4, -3 or -2 with size 12 gets a HexStringConverter over
 * buf, and everything else gets the shared default.
 */
package ElteTo;

class HandlerFactory {

	public static ValueConverter defaultHandler = new IdentityConverter();
	public static ValueConverter forCode(int type, int size, BinaryFormatter buf) throws Exception
	{
		switch(type)
		{
		case -4:
		case -3:
		case -2:
				if(size == 12)
					return new HexStringConverter(buf);
			// fall through
		default:
			return defaultHandler;
		}
	}
}
