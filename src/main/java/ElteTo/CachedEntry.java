package ElteTo;

/**
 * A cloneable entry holding text values.
 */
public class CachedEntry implements Cloneable 
{	
	/**
	 * Cloning is shallow, so copies share these TextValue objects.
	 */
	private TextValue keys = new TextValue();	
	private TextValue values = new TextValue();
	private long timestamp;
	private boolean dirty;
	private TextValue extras = new TextValue();

	/**
	 * Creates a new instance of the CachedEntry object.
	 */
	public CachedEntry() {
		this.dirty = false;
		this.timestamp = 0;
	}
	
	/**
	 * The entry name.
	 */
	public String getName() {
		// The name is taken from extras, not from keys or values.
		return this.extras.value();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}	
}
