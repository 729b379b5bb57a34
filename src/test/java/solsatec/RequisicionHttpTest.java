/*
 * Integration tests start one Jetty server for the whole class, with a dispatching servlet on /
 * and the echo servlet from Exemplo. They drive the XML, JSON and REST request helpers against it
 * and compare the exact text returned. Each dispatcher path stands for one kind of server reply,
 * so the tests cover success, HTTP errors, server-side exceptions, rejected payload classes,
 * forwarding and JSON output. The server and its base URL are static and set once before any test
 * runs.
 */
package solsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RequisicionHttpTest
{
	// os servicos que a biblioteca chama, cada um no seu caminho
	public static class Servico extends HttpServlet
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp)
		{
			try
			{
				// Because the servlet is mapped on /, the servlet path is the whole request path,
				// which responde then matches.
				responde(req, resp, req.getServletPath());
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}

		private void responde(HttpServletRequest req, HttpServletResponse resp, String miCaminho)
				throws Exception
		{
			if (miCaminho.startsWith("/falha"))
			{
				resp.sendError(500);
			}
			else if (miCaminho.equals("/ds.do"))
			{
				RequisicionHttpToXML.enviaRespuesta(resp, req.getHeader("Datasource"));
			}
			else if (miCaminho.equals("/nulo.do"))
			{
				RequisicionHttpToXML.enviaRespuesta(resp, null);
			}
			else if (miCaminho.equals("/objeto.do"))
			{
				RequisicionHttpToXML.enviaRespuesta(resp, Integer.valueOf(5));
			}
			else if (miCaminho.equals("/excecao.do"))
			{
				// Plain text shaped like an exception; the client turns it into an exception
				// carrying exactly this message.
				resp.getWriter().write("java.lang.IllegalStateException: falhou");
			}
			else if (miCaminho.equals("/js"))
			{
				RequisicionHttpToXML.enviaRespuestaJs(resp, req.getParameter("json"));
			}
			else if (miCaminho.startsWith("/reenvia"))
			{
				// The test expects atributo=valor in the echo, so this attribute is set before
				// forwarding.
				req.setAttribute("atributo", "valor");
				// The echo target is on this same server, with the port taken from the incoming
				// request.
				final String miEco = "http://127.0.0.1:" + req.getLocalPort() + "/eco.do?x=1";
				RequisicionHttpToJSON.enviaRespuesta(resp, miCaminho.equals("/reenviaXML.do")
						? RequisicionHttpToXML.reenviaRequisicaoToStr(miEco, req)
						: RequisicionHttpToJSON.reenviaRequisicaoToStr(miEco, req));
			}
			else
			{
				// servico REST: responde o que recebeu, com o status pedido
				resp.setStatus(req.getParameter("status") == null ? 201 : Integer.parseInt(req.getParameter("status")));
				// The reply lists method, path, query, Authorization, content type and body, for
				// example POST /rest?null null application/json {"id":7} when no query or header
				// was sent.
				resp.getWriter().write(req.getMethod() + " " + miCaminho + "?" + req.getQueryString() + " "
						+ req.getHeader("Authorization") + " " + req.getContentType() + " " + le(req.getReader()));
			}
		}
	}

	private static Server miServer;

	private static String miUrl;

	@BeforeClass
	public static void inicia()
			throws Exception
	{
		final ServletContextHandler miContexto = new ServletContextHandler();
		miContexto.addServlet(Servico.class, "/");
		miServer = Exemplo.iniciaJetty(miContexto);
		// Only the port is kept; each test URL adds its own leading slash.
		miUrl = "http://127.0.0.1:" + miServer.getURI().getPort();
	}

	@AfterClass
	public static void para()
			throws Exception
	{
		miServer.stop();
	}

	private static String le(Reader unReader)
	{
		// The \A delimiter matches only at the start of input, so next returns the whole stream,
		// and an empty stream gives "".
		final Scanner miScanner = new Scanner(unReader).useDelimiter("\\A");
		return miScanner.hasNext() ? miScanner.next() : "";
	}

	@Test
	public void postDeFormularioXML()
			throws Exception
	{
		assertEquals("a=1;b=null;usuarioAuditId=-1;",
				RequisicionHttpToXML.enviaRequisicaoToStr(miUrl + "/eco.do", new String[] {"a=1", "b"}));
		assertEquals("base1", le(new InputStreamReader(
				RequisicionHttpToXML.enviaRequisicao("base1", miUrl + "/ds.do", new String[0]))));
		// A null response object comes back as null, not as the text null.
		assertNull(RequisicionHttpToXML.enviaRequisicaoToStr(miUrl + "/nulo.do", new String[0]));
		// The session flag is set after the first calls because from then on requests carry
		// printLog=true, as the next assertion shows.
		Session.getInstace(true);
		assertEquals("a=1;printLog=true;usuarioAuditId=-1;",
				RequisicionHttpToXML.enviaRequisicaoToStr(miUrl + "/eco.do", new String[] {"a=1"}));
	}

	@Test
	public void errosDoServidorXML()
	{
		final Exception miStatus = assertThrows(Exception.class,
				() -> RequisicionHttpToXML.enviaRequisicaoToStr(miUrl + "/falha.do", new String[0]));
		assertTrue(miStatus.getMessage().contains("500"));
		final Exception miExcecao = assertThrows(Exception.class,
				() -> RequisicionHttpToXML.enviaRequisicaoToStr(miUrl + "/excecao.do", new String[0]));
		assertEquals("java.lang.IllegalStateException: falhou", miExcecao.getMessage());
		// so String e byte[] sao lidos da resposta, tambem no canal JSON
		for (Exception miClasse : new Exception[] {
				assertThrows(Exception.class, () -> RequisicionHttpToXML.enviaRequisicaoToStr(miUrl + "/objeto.do", new String[0])),
				assertThrows(Exception.class, () -> RequisicionHttpToJSON.enviaRequisicaoToStr(miUrl + "/objeto.do", new String[0]))})
		{
			// InvalidClassException messages are the class name, a semicolon and the reason, so
			// this checks that Serializador rejected the Integer on both channels.
			assertTrue(miClasse.getMessage().contains("java.lang.Integer; classe nao permitida"));
		}
	}

	// a chamada de fora passa tambem por RequisicionHttpToJSON.enviaRequisicaoToStr e enviaRespuesta
	@Test
	public void reenviaRequisicaoXMLeJSON()
			throws Exception
	{
		for (String miCaminho : new String[] {"/reenviaXML.do", "/reenviaJSON.do"})
		{
			// Both forwarding variants must give the same echo: the attribute plus the original
			// p=1, in name order.
			assertEquals("atributo=valor;p=1;usuarioAuditId=-1;",
					RequisicionHttpToJSON.enviaRequisicaoToStr(miUrl + miCaminho, new String[] {"p=1"}));
		}
	}

	@Test
	public void enviaRespuestaJs()
			throws Exception
	{
		HttpURLConnection miConn = (HttpURLConnection) new URL(miUrl + "/js?json=%7B%22a%22:1%7D").openConnection();
		assertTrue(miConn.getContentType().startsWith("application/json"));
		assertEquals("{\"a\":1}", le(new InputStreamReader(miConn.getInputStream())));
		miConn = (HttpURLConnection) new URL(miUrl + "/js").openConnection();
		// Without a json parameter, the reply is an empty object.
		assertEquals("{}", le(new InputStreamReader(miConn.getInputStream())));
	}

	@Test
	public void requisicaoJSONeGET()
			throws Exception
	{
		assertEquals("POST /rest?null null application/json {\"id\":7}",
				le(RequisicionHttpToJSON.enviaRequisicao(miUrl + "/rest", "{\"id\":7}")));
		// The POST form accepts the default 201 but throws on 200. The GET form below accepts 200
		// and sends its token as Authorization.
		assertThrows(RequisicionException.class,
				() -> RequisicionHttpToJSON.enviaRequisicao(miUrl + "/rest?status=200", "{}"));
		assertEquals("GET /rest?status=200 Bearer abc application/json ",
				le(RequisicionHttpToJSON.enviaRequisicao(miUrl + "/rest?status=200", "Bearer abc", RequisicionHttpToJSON.ETipoEnvio.GET)));
	}

	@Test
	public void pontuacaoFidelidade()
			throws Exception
	{
		final String miQuery = "?cpf=123&classe=1&horaViagem=2026-12-11T10:00&idEmpresa=5";
		// The expected Authorization value and content type as received by the REST branch; the
		// body is empty.
		final String miAuth = " Basic dXN1YXJpbzpzZW5oYQ== application/json ";
		assertEquals("GET /pontos" + miQuery + miAuth,
				RequisicionHttpToRest.consultaPontuacaoPreVenda(miUrl + "/pontos", "123", 1, 5, "2026-12-11T10:00", "usuario", "senha"));
		assertEquals("POST /pontos/debitaPontos" + miQuery + miAuth,
				RequisicionHttpToRest.debitarPontuacaoCliente(miUrl + "/pontos", "123", 1, 5, "2026-12-11T10:00", "usuario", "senha"));
		assertEquals("POST /pontos/estornarPontos" + miQuery + miAuth,
				RequisicionHttpToRest.estornoPontuacaoCliente(miUrl + "/pontos", "123", 1, 5, "2026-12-11T10:00", "usuario", "senha"));
		// On a 500, debitarPontuacaoCliente returns an empty string, while estornoPontuacaoCliente
		// throws.
		assertEquals("", RequisicionHttpToRest.debitarPontuacaoCliente(miUrl + "/falha", "123", 1, 5, "", "usuario", "senha"));
		assertThrows(RequisicionException.class,
				() -> RequisicionHttpToRest.estornoPontuacaoCliente(miUrl + "/falha", "123", 1, 5, "", "usuario", "senha"));
	}
}
