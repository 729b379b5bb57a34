package solsatec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class Serializador
{
	private Serializador()
	{
	}

	public static byte[] ObjToByteArr(Object unObjeto)
			throws IOException
	{
		final ByteArrayOutputStream miBytes = new ByteArrayOutputStream();
		final ObjectOutputStream miOut = new ObjectOutputStream(miBytes);
		miOut.writeObject(unObjeto);
		miOut.close();
		return miBytes.toByteArray();
	}

	public static Object byteArrToObj(byte[] unosBytes)
			throws IOException, ClassNotFoundException
	{
		final ObjectInputStream miIn = new ObjectInputStream(new ByteArrayInputStream(unosBytes));
		try
		{
			return miIn.readObject();
		}
		finally
		{
			miIn.close();
		}
	}
}
