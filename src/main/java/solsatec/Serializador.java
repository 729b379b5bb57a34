/*
 * Converts objects to Java-serialized bytes and back. The reading side resolves only the byte[]
 * class. Strings are written as their own stream records and do not go through resolveClass, so a
 * String also passes, while any other class fails with InvalidClassException.
 */
package solsatec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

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
		// a resposta e String ou byte[]: nenhuma outra classe e lida
		final ObjectInputStream miIn = new ObjectInputStream(new ByteArrayInputStream(unosBytes))
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass unaClase)
					throws IOException, ClassNotFoundException
			{
				// Compares class names, so an Integer payload fails with the message
				// "java.lang.Integer; classe nao permitida".
				if (!unaClase.getName().equals(byte[].class.getName()))
				{
					throw new InvalidClassException(unaClase.getName(), "classe nao permitida");
				}
				return super.resolveClass(unaClase);
			}
		};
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
