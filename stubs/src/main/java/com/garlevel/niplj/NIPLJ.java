// Stand-in for com.garlevel.niplj.NIPLJ, the entry class of the NIPLJ image library, handing the work on to
// javax.imageio:
// - getFileFormat: the format of an image from its first bytes: 1 TIFF, 2 BMP, 3 JPEG, 5 GIF, 9 PDF, 0 any other.
// - decodeToImage: one page of an image (the page of the DecodeParam), as a BufferedImage.
// - rotate: the image turned clockwise by 90, 180 or 270 degrees, with its pixels and colour model kept.
// - encodeFromImage: the image written to a file in the format and with the options of the EncodeParam.
package com.garlevel.niplj;

import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class NIPLJ
{
	public static int getFileFormat(RandomInputStreamSource source) throws IOException
	{
		byte[] b = source.getStream().getByteSource();
		if (b.length < 4)
			return 0;
		if ((b[0] == 'I' && b[1] == 'I' && b[2] == 42 && b[3] == 0) || (b[0] == 'M' && b[1] == 'M' && b[2] == 0 && b[3] == 42))
			return 1;
		if (b[0] == 'B' && b[1] == 'M')
			return 2;
		if ((b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8)
			return 3;
		if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8')
			return 5;
		if (b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F')
			return 9;
		return 0;
	}

	public static Image decodeToImage(RandomInputStreamSource source, DecodeParam param) throws IOException, NGIMException
	{
		return decode(source.getStream().getByteSource(), param.getPageNo());
	}

	public static Image decodeToImage(String path, DecodeParam param) throws IOException, NGIMException
	{
		return decode(Files.readAllBytes(Paths.get(path)), param.getPageNo());
	}

	private static BufferedImage decode(byte[] bytes, int pageNo) throws IOException, NGIMException
	{
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)))
		{
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new NGIMException(-7070);
			ImageReader reader = readers.next();
			try
			{
				reader.setInput(in);
				if (pageNo > reader.getNumImages(true))
					throw new NGIMException(-6009);
				return reader.read(pageNo - 1);
			}
			finally
			{
				reader.dispose();
			}
		}
	}

	public static Image rotate(Image image, int angle)
	{
		NG_BufferedImageOperations pixels = new NG_BufferedImageOperations();
		pixels.FillInImage(image, true);
		BufferedImage source = pixels.getImage();
		int turns = ((angle / 90) % 4 + 4) % 4;
		if (turns == 0)
			return source;
		int w = source.getWidth();
		int h = source.getHeight();
		WritableRaster from = source.getRaster();
		WritableRaster to = from.createCompatibleWritableRaster(turns == 2 ? w : h, turns == 2 ? h : w);
		Object pixel = null;
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				pixel = from.getDataElements(x, y, pixel);
				if (turns == 1)
					to.setDataElements(h - 1 - y, x, pixel);
				else if (turns == 2)
					to.setDataElements(w - 1 - x, h - 1 - y, pixel);
				else
					to.setDataElements(y, w - 1 - x, pixel);
			}
		}
		return new BufferedImage(source.getColorModel(), to, source.isAlphaPremultiplied(), null);
	}

	public static void encodeFromImage(Image image, String path, EncodeParam param) throws IOException
	{
		try (OutputStream out = new FileOutputStream(path))
		{
			param.write(image, out);
		}
	}
}
