package ElteTo;

/**
 * Reads rows out of a JSON answer that comes in pages.
 */
public class PagedJsonExtractor extends JsonExtractor {

	public PagedJsonExtractor(WorkflowContext context) {
		super(context, true);
	}
}
