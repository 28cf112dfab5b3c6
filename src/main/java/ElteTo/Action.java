package ElteTo;

/*
 * This interface represents an action to apply
 */
public interface Action 
{
    /*
     * Apply the action
     */
    public void execute() throws Exception;
}
