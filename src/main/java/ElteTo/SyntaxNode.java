package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the text being read; it collects the tokens read into it.
 */
class SyntaxNode {

	/**
	 * Filled by TokenParser.endToken while this node is current, in the order the tokens are read.
	 */
	public final List<String> tokens = new ArrayList<>();
}
