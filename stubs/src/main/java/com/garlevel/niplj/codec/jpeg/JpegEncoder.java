// Stand-in for com.garlevel.niplj.codec.jpeg.JpegEncoder of the NIPLJ image library: startProduction writes the
// image as JPEG to the stream and closes it.
package com.garlevel.niplj.codec.jpeg;

import com.garlevel.niplj.io.RandomOutputStream;

import java.awt.Image;
import java.io.IOException;

public class JpegEncoder
{
	private Image image;
	private JpegEncodeParam param;
	private RandomOutputStream out;

	public JpegEncoder(Image image, JpegEncodeParam param, RandomOutputStream out)
	{
		this.image = image;
		this.param = param;
		this.out = out;
	}

	public void startProduction() throws IOException
	{
		try
		{
			param.write(image, out);
		}
		finally
		{
			out.close();
		}
	}
}
