package ElteTo;

/**
 * SqlException that carries only a message; its first superclass argument is empty.
 */
public class ServiceException extends SqlException
{
    public ServiceException(String eMessage)
    {
      super("", eMessage);
    }
}
