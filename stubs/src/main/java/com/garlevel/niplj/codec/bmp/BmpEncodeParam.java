// Stand-in for com.garlevel.niplj.codec.bmp.BmpEncodeParam of the NIPLJ image library: BMP, through the
// javax.imageio writer.
package com.garlevel.niplj.codec.bmp;

import com.garlevel.niplj.codec.EncodeParam;

public class BmpEncodeParam extends EncodeParam
{
	public BmpEncodeParam()
	{
		super("bmp");
	}
}
