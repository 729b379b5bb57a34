package solsatec;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * Holds one HttpClient shared by every caller; the class cannot be instantiated.
 */
public final class ClienteRequisicionHttp
{
	// um so cliente para todas as requisicoes, seguro entre threads
	private static final HttpClient miCliente = new HttpClient(new MultiThreadedHttpConnectionManager());

	private ClienteRequisicionHttp()
	{
	}

	/**
	 * Always returns the same client instance.
	 */
	public static HttpClient getInstancia()
	{
		return miCliente;
	}
}
