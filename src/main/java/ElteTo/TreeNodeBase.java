package ElteTo;

/**
 * Base of the tree nodes and tree-shaped parts; nodes copy themselves with clone.
 */
abstract class TreeNodeBase implements Cloneable {
}
