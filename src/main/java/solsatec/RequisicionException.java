/*
 * Checked exception that the JSON-posting calls in RequisicionHttpToJSON raise when a request
 * fails.
 */
package solsatec;

public class RequisicionException extends Exception
{

	private static final long	serialVersionUID	= -4665183110309299301L;

	public RequisicionException(String message)
	{
		super(message);
	}

	public RequisicionException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * The cause must not be null, because its message is read before the superclass constructor
	 * runs.
	 */
	public RequisicionException(Throwable cause)
	{
		super(cause.getMessage(),cause);
	}

}
