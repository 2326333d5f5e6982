/* Stand-in: the Web Start host's javax.jnlp API (no served package); only what the client calls. */
package javax.jnlp;

public class UnavailableServiceException extends Exception
{
	public UnavailableServiceException(String message)
	{
		super(message);
	}
}
