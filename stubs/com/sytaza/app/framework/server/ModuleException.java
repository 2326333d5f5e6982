/* Stand-in: host framework module failure (8000 start failed, 8001 required module missing). */
package com.sytaza.app.framework.server;

import com.sytaza.util.RFException;

public class ModuleException extends RFException
{
	public ModuleException(int code, String[] args)
	{
		super(code, args);
	}

	public ModuleException(int code, String[] args, Exception cause)
	{
		super(code, args, cause);
	}
}
