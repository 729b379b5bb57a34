/*
 * Performs one authenticated REST call through HttpURLConnection. The URL is a plain concatenation
 * of base, function and parameter string, and Basic credentials are sent with it. Any status
 * outside 200 to 299 becomes a RequisicionException, and a successful body is read whole and
 * decoded as UTF-8.
 */
package solsatec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

public abstract class RestServiceSingleton
{
	public static final String METODO_GET = "GET";

	public static final String METODO_POST = "POST";

	public static String executaRest(String urlWs, String metodo, String funcao, String parametros, REST_TYPE tipo, String usuario, String senha)
			throws Exception
	{
		final HttpURLConnection conn = (HttpURLConnection) new URL(urlWs + funcao + parametros).openConnection();
		conn.setRequestMethod(metodo);
		conn.setRequestProperty("Content-Type", tipo.getType());
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((usuario + ":" + senha).getBytes("UTF-8")));

		final int status = conn.getResponseCode();
		if (status < 200 || status > 299)
		{
			throw new RequisicionException("Falha no servico " + urlWs + funcao + " (HTTP status code: " + status + ")");
		}

		final InputStream miIS = conn.getInputStream();
		final ByteArrayOutputStream miResponse = new ByteArrayOutputStream();
		final byte[] miBuffer = new byte[4096];
		int miLidos;
		// Copies in 4096-byte chunks until read returns -1, so the whole body is collected before
		// it is decoded.
		while ((miLidos = miIS.read(miBuffer)) != -1)
		{
			miResponse.write(miBuffer, 0, miLidos);
		}
		miIS.close();
		return miResponse.toString("UTF-8");
	}
}
