package util;

/**
 * printf-style formatting of one value: new Format("%02d").form(7) gives "07".
 */
public class Format
{
	private String pattern;

	public Format(String pattern)
	{
		this.pattern = pattern;
	}

	/** The pattern with its one conversion filled by the number. */
	public String form(int value)
	{
		return String.format(pattern, value);
	}
}
