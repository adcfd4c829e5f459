// Stand-in for com.garlevel.niplj.codec.tif6.Tif6EncodeParam of the NIPLJ image library: TIFF, with the compression
// given by its TIFF number (1 none, 2 CCITT RLE, 3 CCITT T.4, 4 CCITT T.6, 5 LZW, 6 and 7 JPEG, 8 and 32946
// Deflate, 32773 PackBits; default 1), written by the javax.imageio TIFF writer. The CCITT ones take black and
// white: another image is made black and white first. setWritingFormat is taken as the byte order: true writes
// Intel order (II), false (the default) Motorola order (MM).
package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.codec.EncodeParam;

import java.awt.image.BufferedImage;
import java.nio.ByteOrder;

import javax.imageio.ImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

public class Tif6EncodeParam extends EncodeParam
{
	private int compression = 1;
	private boolean intelOrder;

	public Tif6EncodeParam()
	{
		super("tiff");
	}

	public Tif6EncodeParam(int compression)
	{
		this();
		this.compression = compression;
	}

	public void setCompression(int compression)
	{
		this.compression = compression;
	}

	public void setWritingFormat(boolean intelOrder)
	{
		this.intelOrder = intelOrder;
	}

	protected BufferedImage prepare(BufferedImage image)
	{
		if (compression >= 2 && compression <= 4 && image.getType() != BufferedImage.TYPE_BYTE_BINARY)
			return redraw(image, BufferedImage.TYPE_BYTE_BINARY);
		return super.prepare(image);
	}

	protected void setUp(ImageWriteParam param, ImageOutputStream out)
	{
		out.setByteOrder(intelOrder ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		String type;
		switch (compression)
		{
			case 1:
				param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
				return;
			case 2: type = "CCITT RLE"; break;
			case 3: type = "CCITT T.4"; break;
			case 4: type = "CCITT T.6"; break;
			case 5: type = "LZW"; break;
			case 6:
			case 7: type = "JPEG"; break;
			case 8:
			case 32946: type = "Deflate"; break;
			case 32773: type = "PackBits"; break;
			default: throw new IllegalArgumentException("TIFF compression " + compression + " is not supported");
		}
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType(type);
	}
}
