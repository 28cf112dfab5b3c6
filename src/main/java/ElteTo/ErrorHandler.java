package ElteTo;

public interface ErrorHandler
{

    /**
     * Handle the given error message.
     * 
     * @param message
     * @throws Exception
     */
    public void handle(String message) throws Exception;
}
