/* Stand-in: the Web Start host's javax.jnlp API (no served package); only what the client calls.
   Outside a Web Start host no service is available, so lookup always fails as it does there. */
package javax.jnlp;

public final class ServiceManager
{
	private ServiceManager()
	{
	}

	public static Object lookup(String name) throws UnavailableServiceException
	{
		throw new UnavailableServiceException("No Web Start host: " + name);
	}
}
