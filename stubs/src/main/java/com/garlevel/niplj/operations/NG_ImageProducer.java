// Stand-in for com.garlevel.niplj.operations.NG_ImageProducer of the NIPLJ image library: an ImageProducer of the
// part (source rectangle) of the image held by an NG_BufferedImageOperations, drawn at the size of the target
// rectangle; startProduction sends it to a consumer such as Tif6Encoder. The last number (the drawing mode) is not
// needed: the part is scaled by Java 2D.
package com.garlevel.niplj.operations;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;

public class NG_ImageProducer extends MemoryImageSource
{
	public NG_ImageProducer(NG_BufferedImageOperations source, Rectangle from, Rectangle to, int mode)
	{
		super(to.width, to.height, pixels(source.getImage(), from, to), 0, to.width);
	}

	private static int[] pixels(BufferedImage image, Rectangle from, Rectangle to)
	{
		BufferedImage part = new BufferedImage(to.width, to.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = part.createGraphics();
		g.drawImage(image, 0, 0, to.width, to.height, from.x, from.y, from.x + from.width, from.y + from.height, null);
		g.dispose();
		return part.getRGB(0, 0, to.width, to.height, null, 0, to.width);
	}
}
