/*
 * Bus event pairing a ResultCode source and a count with a color kept as hex text.
 */
package app.event;

import app.advert.ResultCode;

public class ColorEvent  {

	ResultCode source;
	String hexColor;
	int count = 0;
	public ColorEvent(ResultCode source, int bgrColor, int count)
	{
		this.source = source;
		// %06X gives uppercase hex padded to six digits, so 255 becomes 0000FF; values above
		// 0xFFFFFF or negative ones give more digits, e.g. -1 gives FFFFFFFF.
		hexColor = String.format("%06X", bgrColor);
		this.count = count;
	}

    public ResultCode getSource()
    {
        return source;
    }

    public String getHexColor()
    {
        return hexColor;
    }

    public int getCount()
    {
        return this.count;
    }
}
