// Stand-in for com.garlevel.niplj.generic.NG_BufferedImageOperations of the NIPLJ image library: FillInImage takes
// the pixels of an image into a BufferedImage (at once; the image is kept as it is when it is one already) and sets
// ImageDimension and NoOfRowsSet (all rows). getImage (the stand-in's own) gives the BufferedImage to the other
// stand-in classes.
package com.garlevel.niplj.generic;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

public class NG_BufferedImageOperations
{
	public int NoOfRowsSet;
	public Dimension ImageDimension;

	private BufferedImage image;

	public void FillInImage(Image source, boolean bFill)
	{
		if (source instanceof BufferedImage)
			image = (BufferedImage) source;
		else
		{
			PixelGrabber grabber = new PixelGrabber(source, 0, 0, -1, -1, true);
			try
			{
				if (!grabber.grabPixels())
					throw new IllegalArgumentException("the image could not be read");
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
			int width = grabber.getWidth();
			int height = grabber.getHeight();
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			image.setRGB(0, 0, width, height, (int[]) grabber.getPixels(), 0, width);
		}
		ImageDimension = new Dimension(image.getWidth(), image.getHeight());
		NoOfRowsSet = image.getHeight();
	}

	public BufferedImage getImage()
	{
		return image;
	}
}
