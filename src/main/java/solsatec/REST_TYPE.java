/*
 * Pairs each REST payload kind with its media-type string, which getType returns.
 */
package solsatec;

public enum REST_TYPE
{
	JSON("application/json"), MEDIA("application/x-www-form-urlencoded");

	private String type;

	REST_TYPE(String type)
	{
		this.type= type;
	}

	public String getType()
	{
		return type;
	}
}
