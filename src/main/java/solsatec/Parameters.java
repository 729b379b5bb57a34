/*
 * Holds connection settings: target site, credentials, and an optional proxy host and port.
 * isProxied reports a proxy only when the host is non-null, so a port on its own never turns one
 * on.
 */
package solsatec;

import org.apache.commons.httpclient.UsernamePasswordCredentials;

public class Parameters
{
	private String httpSite;

	private UsernamePasswordCredentials credentials;

	private String proxy;

	private int proxyPort;

	public String getHttpSite()
	{
		return httpSite;
	}

	public void setHttpSite(String httpSite)
	{
		this.httpSite = httpSite;
	}

	public UsernamePasswordCredentials getCredentials()
	{
		return credentials;
	}

	public boolean isProxied()
	{
		return proxy != null;
	}

	public String getProxy()
	{
		return proxy;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}
}
