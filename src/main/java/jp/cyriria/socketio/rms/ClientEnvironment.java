package jp.cyriria.socketio.rms;

import android.content.res.Resources;

import jp.cyriria.sdk.application.AbstractApplication;
import jp.cyriria.sdk.utilities.DynR;

/**
 * What a Client is made for: the application and provider ids, the debug flag, and the RMS
 * server's address, the optional "rmsUrl" setting of cyriria-sdk.xml (null when unset).
 */
public class ClientEnvironment
{
	private final String applicationId;
	private final String providerId;
	private final boolean debug;
	private final String serverUrl;

	public ClientEnvironment(String applicationId, String providerId, boolean debug)
	{
		this.applicationId = applicationId;
		this.providerId = providerId;
		this.debug = debug;
		this.serverUrl = getConfigStr("rmsUrl");
	}

	/**
	 * Read as Platform reads its settings, through AbstractApplication.context.
	 */
	private static String getConfigStr(String key)
	{
		try
		{
			return AbstractApplication.context.getResources().getString(
				DynR.string(AbstractApplication.context, key));
		}
		catch(Resources.NotFoundException e)
		{
			return null;
		}
	}

	public String getServerUrl() { return serverUrl; }

	public boolean isDebug() { return debug; }

	@Override
	public String toString() { return applicationId + "/" + providerId + " at " + serverUrl; }
}
