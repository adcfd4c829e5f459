// Stand-in for com.garlevel.niplj.codec.tif6.Tif6Encoder of the NIPLJ image library: the ImageConsumer an image
// producer (NG_ImageProducer) sends its pixels to. When the image is complete it is written as TIFF with the
// options given to the stream, the stream is closed and m_isCompleteImageDataEncoded is set. The file name the
// callers pass (the image the pixels were taken from) is not needed: the pixels come from the producer.
package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.io.RandomOutputStream;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;
import java.util.Hashtable;

public class Tif6Encoder implements ImageConsumer
{
	public boolean m_isCompleteImageDataEncoded;

	private EncodeParam param;
	private RandomOutputStream out;
	private BufferedImage image;

	public Tif6Encoder(EncodeParam param, RandomOutputStream out, String sourceFileName)
	{
		this.param = param;
		this.out = out;
	}

	public void setDimensions(int width, int height)
	{
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public void setProperties(Hashtable<?, ?> props)
	{
	}

	public void setColorModel(ColorModel model)
	{
	}

	public void setHints(int hintflags)
	{
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
	{
		for (int row = 0; row < h; row++)
			for (int col = 0; col < w; col++)
				image.setRGB(x + col, y + row, model.getRGB(pixels[off + row * scansize + col] & 0xff));
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
	{
		for (int row = 0; row < h; row++)
			for (int col = 0; col < w; col++)
				image.setRGB(x + col, y + row, model.getRGB(pixels[off + row * scansize + col]));
	}

	public void imageComplete(int status)
	{
		if (status == IMAGEERROR || status == IMAGEABORTED || image == null)
			return;
		try
		{
			param.write(image, out);
			out.close();
			m_isCompleteImageDataEncoded = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
