package ElteTo;

/**
 * Holds one pending call to a target until it is run.
 */
class DeferredCall
{
	private CallTarget target = null;
	private Object resource = null;
	private int action = 0;
	private int index = 0;
	private String path = "";
	private String mode = "";
	private boolean flag = false;
	private long offset = 0;
	private long length = 0;
	private byte[] data = GlobalConstants.EMPTY_BYTES;
	private String label = "";

	DeferredCall(CallTarget target, Object resource)
	{
		this.target = target;
		this.resource = resource;
	}

	// Run the pending call against the target, then signal the resource
	void run()
	{
		// action is reset before dispatch so the object is idle again even if the target call
		// throws; the resource is signalled in either case.
		int op = action;
		action = 0;
		try
		{
			switch (op)
			{
				case 1: target.indexOp(index); break;
				case 2: target.namedOp(path, mode, flag, offset, label); break;
				case 3: target.dataOp(index, length, data); break;
				case 4: target.indexOpAlt(index); break;
				default: break;
			}
		}
		finally
		{
			// Signalled after every run, including when no call was pending.
			Monitor.signal(resource);
		}
	}

	boolean isIdle()
	{
		return action == 0;
	}

	/**
	 * Each defer method overwrites any call not yet run; only the last one is kept.
	 */
	void deferIndexOp(int index)
	{
		this.index = index;
		action = 1;
	}

	void deferNamedOp(String path, String mode, boolean flag, long offset, String label)
	{
		this.path = path;
		this.mode = mode;
		this.flag = flag;
		this.offset = offset;
		this.label = label;
		action = 2;
	}

	void deferDataOp(int index, long length, byte[] data)
	{
		this.index = index;
		this.length = length;
		// The array is stored as given, so changes by the caller before run are visible to the
		// call.
		this.data = data;
		action = 3;
	}

	void deferIndexOpAlt(int index)
	{
		this.index = index;
		action = 4;
	}
}
