// Stand-in for com.garlevel.niplj.codec.jpeg.JpegEncodeParam of the NIPLJ image library: JPEG with the
// javax.imageio writer's default quality.
package com.garlevel.niplj.codec.jpeg;

import com.garlevel.niplj.codec.EncodeParam;

public class JpegEncodeParam extends EncodeParam
{
	public JpegEncodeParam()
	{
		super("jpeg");
	}
}
