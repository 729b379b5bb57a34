/*
 * Runs an echo servlet on a local Jetty server and posts the command-line items to it through
 * RequisicionHttpToXML, printing the reply. The echo writes each request parameter back as
 * name=value; and answers through the library's own response method, so the sending and answering
 * sides of the library meet in one run.
 */
package solsatec;

import java.util.Collections;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

// Exemplo: um servlet de eco num Jetty em 127.0.0.1, chamado com os itens da linha de comando
public class Exemplo
{
	public static class Eco extends HttpServlet
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp)
		{
			final StringBuilder miEco = new StringBuilder();
			// The TreeSet sorts the names, so the output is stable, for example
			// a=1;b=null;usuarioAuditId=-1; and a null value is appended as the text null.
			for (String miNome : new TreeSet<String>(Collections.list(req.getParameterNames())))
			{
				miEco.append(miNome).append('=').append(req.getParameter(miNome)).append(';');
			}
			try
			{
				RequisicionHttpToXML.enviaRespuesta(resp, miEco);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	// inicia o Jetty numa porta livre com /eco.do e os servlets do contexto
	static Server iniciaJetty(ServletContextHandler unContexto)
			throws Exception
	{
		unContexto.addServlet(Eco.class, "/eco.do");
		final Server miServer = new Server();
		// No port is set, so Jetty binds an ephemeral one, and callers read it back from getURI.
		final ServerConnector miConector = new ServerConnector(miServer);
		miConector.setHost("127.0.0.1");
		miServer.addConnector(miConector);
		miServer.setHandler(unContexto);
		miServer.start();
		return miServer;
	}

	public static void main(String[] args)
			throws Exception
	{
		final Server miServer = iniciaJetty(new ServletContextHandler());
		try
		{
			System.out.println(RequisicionHttpToXML.enviaRequisicaoToStr(miServer.getURI() + "eco.do", args));
		}
		finally
		{
			miServer.stop();
		}
	}
}
