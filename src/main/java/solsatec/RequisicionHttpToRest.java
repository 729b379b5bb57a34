/*
 * Builds the same query string for three calls to executaRest, inherited from
 * RestServiceSingleton: a GET with an empty function path, and POSTs to /debitaPontos and
 * /estornarPontos. Each call uses the JSON type and the given user and password.
 */
package solsatec;

public abstract class RequisicionHttpToRest extends RestServiceSingleton
{

	public static String consultaPontuacaoPreVenda(String urlWs, String cpf, Integer tipoPassagem, Integer empresa, String dataViagem, String usuario, String senha)
			throws Exception
	{
		// Values are concatenated without URL encoding: cpf "123", tipoPassagem 2, dataViagem "d"
		// and empresa 5 give "?cpf=123&classe=2&horaViagem=d&idEmpresa=5". A null Integer appears
		// as "null".
		String parametros = "?cpf=" + cpf + "&classe=" + tipoPassagem + "&horaViagem=" + dataViagem
				+ "&idEmpresa=" + empresa;

		return executaRest(urlWs, METODO_GET, "", parametros, REST_TYPE.JSON, usuario,
				senha);
	}

	public static String debitarPontuacaoCliente(String urlWs, String cpf, Integer tipoPassagem, Integer empresa, String dataViagem, String usuario, String senha)
			throws Exception
	{
		String parametros = "?cpf=" + cpf + "&classe=" + tipoPassagem + "&horaViagem=" + dataViagem
				+ "&idEmpresa=" + empresa;
		String resposta = "";
		final String WS_FUNCAO = "/debitaPontos";

		// Unlike the other two calls, a failure here is printed and an empty string is returned
		// instead of an exception.
		try
		{	resposta = executaRest(urlWs,  METODO_POST, WS_FUNCAO, parametros, REST_TYPE.JSON, usuario,
					senha);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return resposta;
	}

	public static String estornoPontuacaoCliente(String urlWs, String cpf, Integer tipoPassagem, Integer empresa, String dataViagem, String usuario, String senha)
			throws Exception
	{
		String parametros = "?cpf=" + cpf + "&classe=" + tipoPassagem + "&horaViagem=" + dataViagem
				+ "&idEmpresa=" + empresa;
		final String WS_FUNCAO = "/estornarPontos";

		return executaRest(urlWs,  METODO_POST, WS_FUNCAO, parametros, REST_TYPE.JSON, usuario,
				senha);
	}
}
