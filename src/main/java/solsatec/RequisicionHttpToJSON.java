/*
 * Posts form-style parameters to a remote endpoint and turns the Java-serialized reply into a
 * stream or a string. It also serializes servlet replies in the same format for the calling side
 * to read back. Parameters come either from name=value strings or from an incoming
 * HttpServletRequest and are gathered in a Hashtable. executeRequest then posts them through the
 * client that ClienteRequisicionHttp supplies and adds usuarioAuditId. The timeout and audit
 * fields are static and shared by every caller, and two further enviaRequisicao overloads use
 * HttpURLConnection for JSON calls instead.
 */
package solsatec;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.PostMethod;

public abstract class RequisicionHttpToJSON
{
	/**
	 * Connection timeout in milliseconds, applied to the HTTP client on each executeRequest call;
	 * 70000 is 70 seconds.
	 */
	public static int	TIME_OUT	= 70000;

	public static  int RETRY_COUNT = 1;

	public static  int TIME_OUT_RESPUESTA = 40000;

	/**
	 * Sent as the usuarioAuditId parameter on each executeRequest POST; because it is static, one
	 * value is shared by all callers and threads.
	 */
	public static Long usuarioAuditId = -1L;

	/**
	 * Its constant name is passed directly to setRequestMethod, so GET and POST map to the HTTP
	 * methods of the same name.
	 */
	public enum ETipoEnvio {
		GET,
		POST
	}

	public static InputStream enviaRequisicao(String unoHostWebService, String[] misParametros)
			throws Exception
	{
		Parameters parameters = new Parameters();
		parameters.setHttpSite(unoHostWebService);

		Hashtable misParametrosHash = new Hashtable();

		// Each entry is split on "=": "a=b" gives a→b, while "a=" and "a" both give a→"null"
		// because split drops trailing empty parts, and "a=b=c" keeps only b. A repeated name
		// keeps its last value.
		for (int miI=0; miI<misParametros.length; miI++)
		{
			String[] miString = misParametros[miI].split("=");
			if (miString.length > 1)
			{
				misParametrosHash.put(miString[0], miString[1]);
			} else 
			{
				misParametrosHash.put(miString[0],"null");
			}
		}
		return executeRequest(unoHostWebService, misParametrosHash, parameters);

	}


	/**
	 * Lines are joined with no separator, so line breaks vanish. The marker test below matches the
	 * marker anywhere in the text, not only in a reply that is exactly the marker.
	 */
	public static String enviaRequisicaoToStr(String unoHostWebService, String[] misParametros)
			throws Exception
	{

		InputStream miIS = enviaRequisicao(unoHostWebService,misParametros);

		BufferedReader miBr = new BufferedReader(new InputStreamReader(miIS));

		StringBuilder miResponse = new StringBuilder("");
		String miStrIS = "";

		while((miStrIS = miBr.readLine()) != null)
		{
			miResponse.append(miStrIS);
		}
		miBr.close();

		// "#NULL#" marca uma resposta nula do servidor
		return (((miResponse.toString().indexOf("#NULL#"))!=-1)? null:miResponse.toString());
	}

	/**
	 * Unlike enviaRequisicaoToStr, this method returns the #NULL# marker as text and does not map
	 * it to null.
	 */
	public static String reenviaRequisicaoToStr(String unoHostWebService, HttpServletRequest request)
			throws Exception
	{
		InputStream miIS = reenviaRequisicao(unoHostWebService, request);

		BufferedReader miBr = new BufferedReader(new InputStreamReader(miIS));

		StringBuilder miResponse = new StringBuilder("");
		String miStrIS = "";

		while((miStrIS = miBr.readLine()) != null)
		{
			miResponse.append(miStrIS);
		}
		miBr.close();

		return miResponse.toString();
	}

	@SuppressWarnings("rawtypes")
	public static InputStream reenviaRequisicao(String unoHostWebService, HttpServletRequest request)
			throws Exception
			{
		String requisicion = unoHostWebService.substring(0,unoHostWebService.indexOf(".do"))+".do";
		Parameters parameters = new Parameters();
		parameters.setHttpSite(requisicion);

		Hashtable misParametros = new Hashtable();
		Enumeration misDatos = request.getParameterNames();

		while (misDatos.hasMoreElements())
		{
			Object miDato = misDatos.nextElement();
			misParametros.put(miDato.toString(),
					request.getParameter(miDato.toString()) == null ? "null" : 
						request.getParameter(miDato.toString()));
		}

		// Only String attributes are copied. They are put after the parameters, so an attribute
		// with the same name replaces the request parameter.
		Enumeration misDatosAtributos = request.getAttributeNames();
		while (misDatosAtributos.hasMoreElements())
		{
			Object miDato = misDatosAtributos.nextElement();
			if (request.getAttribute(miDato.toString()) instanceof String)
			{
				misParametros.put(miDato.toString(),
						request.getAttribute(miDato.toString()));
			}
		}
		return executeRequest(requisicion, misParametros, parameters);
			}

	public static void enviaRespuesta(HttpServletResponse unoResponse, Serializable unObjetoResponse)
			throws Exception
			{

		// The body is a Java-serialized object, the form executeRequest deserializes on the
		// calling side.
		unoResponse.setContentType("application/octet-stream");

		if (unObjetoResponse != null)
		{
			if (unObjetoResponse instanceof StringBuilder)
			{
				unObjetoResponse = ((StringBuilder) unObjetoResponse).toString();
			}
			if (unObjetoResponse instanceof String)
			{
				// Only the platform line separator is replaced: on Unix "a\nb" is sent as "a b",
				// but a "\r" stays.
				final String miNewLine = System.getProperty("line.separator");
				unObjetoResponse = ((String) unObjetoResponse).replaceAll(miNewLine, " ");
			}
		}
		else
		{
			// A null reply becomes the marker that enviaRequisicaoToStr turns back into null.
			unObjetoResponse = "#NULL#" ;
		}

		final byte[] serializado = Serializador.ObjToByteArr(unObjetoResponse);

		// The length is taken from the serialized bytes before any of them are written, so the
		// header matches the body.
		unoResponse.setContentLength(serializado.length);

		BufferedOutputStream bos = null;

		try {

			bos = new BufferedOutputStream(unoResponse.getOutputStream());
			bos.write(serializado);

		} catch (Exception e) {

			throw e;

		} finally {

			if (bos != null) {
				bos.flush();
				bos.close();
			}
		}
			}

	@SuppressWarnings("unused")
	private void estadistica(String cadena)
			throws Exception
			{

		try
		{
			final File miEstadistica = new File(new URI(RequisicionHttpToJSON.class.getResource("/")+"estadistica.txt"));

			if (!miEstadistica.exists() && !miEstadistica.createNewFile())
			{
				throw new Exception("No se pudo crear la estadistica : estadistica.txt");
			}
			final FileWriter out = new FileWriter(miEstadistica);
			out.close();
		}
		catch (Exception E)
		{

		}
			}


	/**
	 * Builds one POST from the parameter table and sends it, then decodes the body. A String reply
	 * loses its control whitespace and is re-encoded in the platform charset; a byte[] reply is
	 * returned as it is. Any failure is printed and rethrown.
	 */
	private static InputStream executeRequest(String unoHostWebService, Hashtable misParametros, 
			Parameters parameters) throws Exception
			{

		int status = 0;
		final PostMethod post = new PostMethod(parameters.getHttpSite());
		HttpClient cliente = null;

		try
		{

			// Timeouts and credentials are set again on every call, on whatever instance
			// getInstancia returns, before the request runs.
			cliente = ClienteRequisicionHttp.getInstancia();

			cliente.setConnectionTimeout(TIME_OUT);

			// A value of zero disables the read timeout, so once connected the client waits on a
			// slow server without limit.
			cliente.setTimeout(0);

			final UsernamePasswordCredentials miCred = parameters.getCredentials();

			if (miCred != null)
			{
				// With a proxy, the credentials go to the proxy rather than the target host; the
				// null realm and host make them apply to any.
				if (parameters.isProxied())
				{
					final HostConfiguration hc = new HostConfiguration();
					hc.setProxy(parameters.getProxy(),parameters.getProxyPort());
					cliente.setHostConfiguration(hc);
					cliente.getState().setProxyCredentials(null, null, miCred);

				} else {

					cliente.getState().setCredentials(null, null, miCred);
				}
			}

			// Hashtable enumeration order is unspecified, so parameters are not sent in the
			// caller's order.
			final Enumeration misDatos = misParametros.keys();
			while (misDatos.hasMoreElements())
			{
				final Object miDato = misDatos.nextElement();
				post.addParameter(miDato.toString(), misParametros.get(miDato).toString());
			}

			// If usuarioAuditId is null, toString throws; the request then goes out without that
			// parameter after a message on stderr.
			try {
				post.addParameter("usuarioAuditId", usuarioAuditId.toString());
			} catch (Exception e) {
				System.err.println("Erro ao definir o ID do usuario para auditoria.");
			}

			status = cliente.executeMethod(post);

			// The body is read fully into memory before the connection is released.
			final byte[] res = post.getResponseBody();
			post.releaseConnection();

			// Any status other than 200, including other 2xx codes, ends the call before the body
			// is decoded.
			if(status != HttpStatus.SC_OK) throw new Exception("Existi\ufffd una Excepci\ufffdn en Servidor. Favor de verificar el log.");
			Serializable objeto = null;

			try
			{
				objeto = (Serializable) Serializador.byteArrToObj(res);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new Exception("Existi\ufffd una Excepci\ufffdn en Servidor. Favor de verificar el log. "+e.getMessage());
			}

			byte[] data = null;
			if (objeto instanceof String)
			{
				// Removes tab, newline, vertical tab, form feed and carriage return, so "a\tb\r\n"
				// becomes "ab".
				data = ((String) objeto).replaceAll("[\\t\\n\\x0B\\f\\r]", "").getBytes();
			}
			else
				// se for byte[]
			{
				// A reply of any other type fails this cast with ClassCastException, which the
				// outer catch prints and rethrows.
				data = (byte[]) objeto;
			}

			return new ByteArrayInputStream(data);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}


			}

	public static void setTIME_OUT_RESPUESTA(int time_out_respuesta) {
		TIME_OUT_RESPUESTA = time_out_respuesta;
	}

	/**
	 * Posts the JSON text encoded as UTF-8, with connect and read timeouts of 360000 ms (six
	 * minutes), and accepts only 201 Created. Any other code or I/O error becomes a
	 * RequisicionException that carries the message.
	 */
	public static InputStreamReader enviaRequisicao(String unoHostWebService, String misParametros) throws Exception {
		try
		{
			URL url = new URL(unoHostWebService);
			int timeout = 360000;
			System.out.println(String.format("Call %s [timeout %d ms]", unoHostWebService, timeout));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream os = conn.getOutputStream();
			os.write(misParametros.getBytes("UTF-8"));
			os.flush();


			if (conn.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
				throw new RuntimeException("Failed : HTTP error code : " + conn.getResponseCode());
			}


			return new InputStreamReader(conn.getInputStream(), "UTF-8");
		}
		catch(Exception e)
		{
			System.err.println(String.format("Erro no processo Call %s [mensagem: %s]", unoHostWebService, e.toString()));
			throw new RequisicionException("Requisi\ufffd\ufffdo: " + e.getMessage());
		}

	}




	/**
	 * Writes no body. The expected status depends on the method, 200 for GET and 201 for POST, and
	 * the Authorization header is added only when one is given.
	 */
	public static InputStreamReader enviaRequisicao(String uri, String authorization, ETipoEnvio tipoEnvio) throws Exception {
		try {
			int timeout = 360000;
			System.out.println(String.format("Call %s [timeout %d ms]", uri, timeout));
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			
			if (authorization != null)
				conn.setRequestProperty("Authorization", authorization);
			
            conn.setDoOutput(true);
			conn.setRequestMethod(tipoEnvio.toString());
			conn.setRequestProperty("Content-Type", "application/json");

			if (conn.getResponseCode() != (tipoEnvio == ETipoEnvio.GET ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_CREATED)) {
				throw new RuntimeException("Failed : HTTP error code : " + conn.getResponseCode());
			}
			return new InputStreamReader(conn.getInputStream(), "UTF-8");

		} catch (Exception e) {
			throw new RequisicionException("Requisi\ufffd\ufffdo: " + e.getMessage());
		}

	}
}
