// Stand-in for com.garlevel.niplj.codec.EncodeParam of the NIPLJ image library: the options of an encoder, one
// subclass per format. write (the stand-in's own) encodes an image with them through javax.imageio; prepare and
// setUp are what a format changes. An image with alpha is put on white first (JPEG and BMP take none).
package com.garlevel.niplj.codec;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public abstract class EncodeParam
{
	private String formatName;

	protected EncodeParam(String formatName)
	{
		this.formatName = formatName;
	}

	protected BufferedImage prepare(BufferedImage image)
	{
		if (!image.getColorModel().hasAlpha())
			return image;
		return redraw(image, BufferedImage.TYPE_INT_RGB);
	}

	protected static BufferedImage redraw(BufferedImage image, int type)
	{
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, Color.WHITE, null);
		g.dispose();
		return result;
	}

	protected void setUp(ImageWriteParam param, ImageOutputStream out)
	{
	}

	public void write(Image image, OutputStream out) throws IOException
	{
		NG_BufferedImageOperations pixels = new NG_BufferedImageOperations();
		pixels.FillInImage(image, true);
		BufferedImage buffered = prepare(pixels.getImage());
		ImageWriter writer = ImageIO.getImageWritersByFormatName(formatName).next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
		{
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			setUp(param, ios);
			writer.write(null, new IIOImage(buffered, null, null), param);
		}
		finally
		{
			writer.dispose();
		}
	}
}
