/*
 * Returns a generically typed implementation object and answers whether the wrapper stands for a
 * given class.
 */
package ElteTo;

public interface ProxyWrapper {
	public <T> T getImpl();
	public boolean isProxyFor(Class<?> type);
}
