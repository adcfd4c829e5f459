// Stand-in for com.garlevel.niplj.codec.DecodeParam of the NIPLJ image library: which page (from 1; 0 is taken as
// 1) NIPLJ.decodeToImage decodes. The decompression number of the second constructor is not needed: javax.imageio
// decodes every form it reads. getPageNo is the stand-in's own.
package com.garlevel.niplj.codec;

public class DecodeParam
{
	private int pageNo;

	public DecodeParam(int pageNo)
	{
		this.pageNo = pageNo;
	}

	public DecodeParam(int pageNo, int decompressionType)
	{
		this.pageNo = pageNo;
	}

	public int getPageNo()
	{
		return Math.max(pageNo, 1);
	}
}
