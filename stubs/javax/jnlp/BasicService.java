/* Stand-in: the Web Start host's javax.jnlp API (no served package); only what the client calls. */
package javax.jnlp;

import java.net.URL;

public interface BasicService
{
	boolean showDocument(URL url);
}
