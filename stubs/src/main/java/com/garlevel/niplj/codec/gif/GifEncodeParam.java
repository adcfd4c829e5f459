// Stand-in for com.garlevel.niplj.codec.gif.GifEncodeParam of the NIPLJ image library: GIF, through the
// javax.imageio writer (which makes the palette).
package com.garlevel.niplj.codec.gif;

import com.garlevel.niplj.codec.EncodeParam;

public class GifEncodeParam extends EncodeParam
{
	public GifEncodeParam()
	{
		super("gif");
	}
}
