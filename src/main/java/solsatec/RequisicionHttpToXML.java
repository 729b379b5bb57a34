/*
 * Posts form-style parameters and decodes a Java-serialized reply, as the JSON class does, with
 * extra inputs. An optional datasource name is sent as the Datasource header, and a printLog
 * parameter is taken from Session when one exists. Any reply whose raw text contains "exception"
 * is rejected. Replies to servlet clients are written either as a serialized object, skipped once
 * the response is committed, or as a JSON string. The timeout and usuarioAuditId fields are static
 * and shared by all callers.
 */
package solsatec;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.PostMethod;

public abstract class RequisicionHttpToXML
{
	/**
	 * Connection timeout in milliseconds for executeRequest; 10000 is 10 seconds.
	 */
	public static int	TIME_OUT	= 10000;

	public static  int RETRY_COUNT = 1;

	public static  int TIME_OUT_RESPUESTA = 40000;

	public static Long usuarioAuditId = -1L;


	/**
	 * Overloads without a datasource pass null, so no Datasource header is sent.
	 */
	public static InputStream enviaRequisicao(String unoHostWebService, String[] misParametros)
			throws Exception
			{
		return enviaRequisicao(null,unoHostWebService, misParametros);
			}
	
	public static InputStream enviaRequisicao(String datasource, String unoHostWebService, String[] misParametros)
			throws Exception
	{
		Parameters parameters = new Parameters();
		parameters.setHttpSite(unoHostWebService);

		Hashtable misParametrosHash = new Hashtable();

		for (int miI=0; miI<misParametros.length; miI++)
		{
			// Splitting follows the same rule as the JSON class: "a=" and "a" map to "null", and
			// "a=b=c" keeps only b.
			String[] miString = misParametros[miI].split("=");
			if (miString.length > 1)
			{
				misParametrosHash.put(miString[0], miString[1]);
			} else 
			{
				misParametrosHash.put(miString[0],"null");
			}
		}
		
		// A Session exists only after Session.getInstace(Boolean) has run; before that, no
		// printLog parameter is added.
		if (Session.getInstace() != null) {
			misParametrosHash.put("printLog", Session.getInstace().getLogParameters());
		}	
		
		return executeRequest(datasource, unoHostWebService, misParametrosHash, parameters);

	}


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

	public static String reenviaRequisicaoToStr(String unoHostWebService, HttpServletRequest request)
			throws Exception
	{
		// Passes a null datasource, so the forwarded request carries no Datasource header.
		return reenviaRequisicaoToStr(null, unoHostWebService, request);
	}
	
	public static String reenviaRequisicaoToStr(String datasource, String unoHostWebService, HttpServletRequest request)
			throws Exception
	{
		InputStream miIS = reenviaRequisicao(datasource, unoHostWebService, request);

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
	public static InputStream reenviaRequisicao(String datasource, String unoHostWebService, HttpServletRequest request)
			throws Exception
			{
		// The URL must contain ".do"; everything after its first occurrence, such as a query
		// string, is dropped.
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

		// String attributes are put after the parameters, so they override request parameters with
		// the same name.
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
		return executeRequest(datasource, requisicion, misParametros, parameters);
			}

	public static void enviaRespuesta(HttpServletResponse unoResponse, Serializable unObjetoResponse)
			throws Exception
			{

		// Once a response is committed its headers can no longer change, so nothing is written and
		// only a note is printed.
		if (unoResponse.isCommitted()) {
			System.out.println("*** Resposta ja enviada");			
			return;
		}

		unoResponse.setContentType("application/octet-stream");

		if (unObjetoResponse != null)
		{
			if (unObjetoResponse instanceof StringBuilder)
			{
				unObjetoResponse = ((StringBuilder) unObjetoResponse).toString();
			}
			if (unObjetoResponse instanceof String)
			{
				final String miNewLine = System.getProperty("line.separator");
				unObjetoResponse = ((String) unObjetoResponse).replaceAll(miNewLine, " ");
			}
		}
		else
		{
			unObjetoResponse = "#NULL#" ;
		}

		final byte[] serializado = Serializador.ObjToByteArr(unObjetoResponse);

		unoResponse.setContentLength(serializado.length);

		final BufferedOutputStream bos = new BufferedOutputStream(unoResponse.getOutputStream());
		bos.write(serializado);
		bos.flush();

		bos.close();

			}

	/**
	 * The string is written through the response writer as it is, with no serialization; a null
	 * string is sent as the empty JSON object "{}".
	 */
	public static void enviaRespuestaJs(HttpServletResponse unoResponse, String unObjetoResponse)
			throws Exception
	{
		unoResponse.setContentType("application/json");

		if (unObjetoResponse == null) {
			unObjetoResponse = "{}";
		}

		unoResponse.getWriter().write(unObjetoResponse);

	}

	@SuppressWarnings("unused")
	private void estadistica(String cadena)
			throws Exception
			{

		try
		{
			final File miEstadistica = new File(new URI(RequisicionHttpToXML.class.getResource("/")+"estadistica.txt"));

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
	 * Same flow as the JSON class's executeRequest, plus the Datasource header and a check of the
	 * raw text before deserializing.
	 */
	private static InputStream executeRequest(String ds, String unoHostWebService, Hashtable misParametros, 
			Parameters parameters) throws Exception
			{

		int status = 0;
		final PostMethod post = new PostMethod(parameters.getHttpSite());
		HttpClient cliente = null;

		try
		{
			cliente = ClienteRequisicionHttp.getInstancia();
			cliente.setConnectionTimeout(TIME_OUT);
			cliente.setTimeout(0);
			final UsernamePasswordCredentials miCred = parameters.getCredentials();
			if (miCred != null)
			{
				if (parameters.isProxied())
				{
					final HostConfiguration hc = new HostConfiguration();
					hc.setProxy(parameters.getProxy(),parameters.getProxyPort());
					cliente.setHostConfiguration(hc);
					cliente.getState().setProxyCredentials(null, null, miCred);
				} else
				{
					cliente.getState().setCredentials(null, null, miCred);
				}
			}

			String param = "";
			final Enumeration misDatos = misParametros.keys();
			while (misDatos.hasMoreElements())
			{
				final Object miDato = misDatos.nextElement();
				post.addParameter(miDato.toString(), misParametros.get(miDato).toString());
				param += miDato.toString() + "=" + misParametros.get(miDato).toString() + ";";
			}

			try {
				post.addParameter("usuarioAuditId", usuarioAuditId.toString());
			} catch (Exception e) {
				System.err.println("Erro ao definir o ID do usuario para auditoria.");
			}

			// The header is added only when a datasource name is given.
			if (ds != null) {
				post.addRequestHeader("Datasource", ds);
			}
			
			status = cliente.executeMethod(post);

			final byte[] res = post.getResponseBody();
			post.releaseConnection();

			// The message includes the status code, so different non-200 replies can be told
			// apart.
			if(status != HttpStatus.SC_OK) throw new Exception("Existi\ufffd una Excepci\ufffdn en Servidor. Favor de verificar el log. (HTTP status code: " + status + ")");
			Serializable objeto = null;
			// Decodes the raw bytes in the platform charset and fails if "exception" appears in
			// any letter case, such as "NullPointerException", even inside a serialized payload.
			// The whole text becomes the exception message.
			final String verificarResposta =  new String(res);
			if (verificarResposta.toLowerCase().contains("exception")) {
				throw new Exception(verificarResposta);
			}

			try
			{
				objeto = (Serializable) Serializador.byteArrToObj(res);
			}

			catch (Exception e)
			{
				e.printStackTrace();
				throw new Exception("Existi\ufffd una Excepci\ufffdn en Servidor. Favor de verificar el log. "+e.toString());
			}

			byte[] data = null;
			if (objeto instanceof String)
			{
				// Control whitespace is stripped as in the JSON class, so "a\r\nb" becomes "ab".
				data = ((String) objeto).replaceAll("[\\t\\n\\x0B\\f\\r]", "").getBytes();
			}
			else
				// se for byte[]
			{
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

}
