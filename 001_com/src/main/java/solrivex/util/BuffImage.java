/*
 * Wraps a BufferedImage to load, rescale and re-encode pictures as JPEG or PNG. An image arrives
 * through ImageIO.read, through convertRaster (a raw raster read that is then colour-converted to
 * RGB), or from bytes through ImageIcon. scale redraws into a new RGB image, getBytes encodes with
 * the shared static quality, and filterIfNeeded combines the two to shrink oversized images only
 * when that saves enough space. The byte constructor leaves the picture in ima, so scale must run
 * before the pixels reach bi.
 */
package solrivex.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.ImageIcon;

public class BuffImage
{

	private BufferedImage bi;
	private Image ima;

	private int size = -1;

	/**
	 * Used as the JPEG compression quality in getBytes. Being static, a change affects every
	 * instance.
	 */
	public static float quality = 0.6f;
	public static int maxSize = 640;

	public BuffImage(int x, int y) throws Exception
	{
		// Non-positive dimensions leave bi null. getBytes then returns null and scale does
		// nothing.
		if (x > 0 && y > 0) bi = new BufferedImage(x, y, BufferedImage.TYPE_INT_RGB);
	}

	public BuffImage(File f) throws Exception
	{
		load(f);
	}

	public BuffImage(byte[] ba)
	{
		// ImageIcon reports a width and height of -1 when the bytes cannot be decoded, which
		// leaves bi null.
		ImageIcon i = new ImageIcon(ba);
		int x = i.getIconWidth();
		int y = i.getIconHeight();
		if (x > 0 && y > 0) bi = new BufferedImage(x, y, BufferedImage.TYPE_INT_RGB);
		// bi is only a blank canvas of the icon's size at this point. The decoded picture stays in
		// ima until scale draws it.
		setImage(i.getImage());
	}

	public void load(File f) throws Exception
	{
		try
		{
			// ImageIO.read returns null when no registered reader accepts the file, so bi can end
			// up null without an exception.
			bi = javax.imageio.ImageIO.read(f);
		}
		catch (Exception e)
		{
			throw new ImageReadException(f, e);
		}
	}

	public void convertRaster(File f) throws Exception
	{
		ImageReader reader = null;
		// The suffix is the text after the last dot, or the whole name when there is no dot.
		String suffix = f.getName().substring(f.getName().lastIndexOf(".") + 1);
		Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix(suffix);
		while (iter.hasNext() && reader == null)
		{
			ImageReader ir = iter.next();
			if (ir.canReadRaster()) reader = ir;
		}

		if (reader == null) throw new Exception("No suitable reader found for " + f + " of suffix " + suffix);

		ImageInputStream input = ImageIO.createImageInputStream(f);
		// The image type comes from the reader's first type specifier, or stays -1 when there is
		// none. The temporary image is made from that specifier, so a custom type (0), such as a
		// CMYK JPEG's, or a palette is kept.
		int imageType = -1;
		ImageTypeSpecifier type = null;
		Raster raster;
		try
		{
			reader.setInput(input);

			Iterator<ImageTypeSpecifier> iter2 = reader.getImageTypes(0);
			if (iter2.hasNext())
			{
				{
					type = iter2.next();
					imageType = type.getBufferedImageType();
					System.out.println("Image type " + imageType);
				}
			}

			// readRaster returns the stored samples without colour conversion, so the
			// ColorConvertOp below supplies that step.
			raster = reader.readRaster(0, null);
		}
		finally
		{
			reader.dispose();
			if (input != null) input.close();
		}

		BufferedImage biTmp = type != null ? type.createBufferedImage(raster.getWidth(), raster.getHeight()) : new BufferedImage(raster.getWidth(), raster.getHeight(), imageType);
		biTmp.getRaster().setRect(raster);

		bi = new BufferedImage(biTmp.getWidth(), biTmp.getHeight(), BufferedImage.TYPE_INT_RGB);

		// Converts from the source colour space, for example CMYK, into the RGB space of the new
		// image.
		ColorConvertOp op = new ColorConvertOp(biTmp.getColorModel().getColorSpace(), bi.getColorModel().getColorSpace(), null);
		op.filter(biTmp, bi);
	}


	public void save(File f) throws Exception
	{
		String ref = "" + f;
		// Any name not ending in .png (case-insensitive) is written as JPEG.
		boolean isPng = ref.toLowerCase().endsWith(".png");

		String format = isPng ? "png" : "jpg";
		ImageIO.write(bi, format, f);
	}

	public void setImage(Image ima)
	{
		this.ima = ima;
	}

	public void scale(int maxSize) throws Exception
	{
		this.size = maxSize;
		if (bi == null) return;
		
		// Example: 800x600 gives a ratio of 0.75, so maxSize 640 yields 640x480. 600x800 yields
		// 480x640. A larger maxSize enlarges the image, and a negative one keeps the size but
		// still redraws.
		double ratio = 1.0 * bi.getHeight() / (1.0 * bi.getWidth());
		int width, height;

		if (maxSize < 0)
		{
			width = bi.getWidth();
			height = bi.getHeight();
		}
		else if (ratio < 1)
		{
			width = maxSize;
			height = (int)(ratio * width);
		}
		else
		{
			height = maxSize;
			width = (int)(height / ratio);
		}

		BufferedImage biTmp = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		Graphics2D graphics2D = biTmp.createGraphics(); 
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);    
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// ima takes priority, which is how the picture decoded from bytes gets into bi.
		if (ima != null)
		{
			graphics2D.drawImage(ima, 0, 0, width, height, null);
		}
		else
		{
			graphics2D.drawImage(bi, 0, 0, width, height, null);
		}

		graphics2D.dispose();
		bi = biTmp;
	}

	public byte[] getBytes() throws Exception
	{
		return getBytes("jpg");
	}


	public byte[] getBytes(String format) throws Exception
	{
		if (bi == null) return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam param = writer.getDefaultWriteParam();

		// Only the exact format string "jpg" gets the explicit quality setting. Other formats use
		// the writer's defaults.
		if (format.equals("jpg"))
		{
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality);
		}

		MemoryCacheImageOutputStream imgOut = new MemoryCacheImageOutputStream(baos);

		writer.setOutput(imgOut);
		IIOImage iioImage = new IIOImage(bi, null, null);
		try
		{
			writer.write(null, iioImage, param);
		}
		finally
		{
			// Closing flushes the cached stream into baos before toByteArray reads it.
			imgOut.close();
			writer.dispose();
		}

		return baos.toByteArray();
	}

	@Override
	public String toString()
	{
		if (bi == null) return "BuffImage not initialized";

		return "BuffImage " + "x:" + bi.getWidth() + "y:" + bi.getHeight() + "";
	}

	public static void main(String[] args)
	{
		try
		{
			BuffImage bi = new BuffImage(new File(args[0]));
			bi.scale(args.length > 2 ? Integer.parseInt(args[2]) : 100);
			bi.save(new File(args[1]));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This is an inner, non-static class, so it needs an enclosing BuffImage, which load supplies.
	 */
	public class ImageReadException extends Exception
	{

		public ImageReadException(File f, Throwable cause)
		{

			super("Can't read image " + f, cause);
		}
	}

	public Graphics2D createGraphics()
	{
		return bi.createGraphics();
	}

	public static byte[] filterIfNeeded(byte[] ba) throws Exception
	{
		BuffImage bi = new BuffImage(ba);
		// Bytes that cannot be decoded are returned unchanged.
		if (bi.bi == null) return ba;

		// Example: a 1600x1200 image with maxSize 640 becomes 640x480. If its 400000 bytes
		// re-encode to 150000, then 100*150000/400000 is 37, which is below 50, so the smaller
		// copy is returned.
		if (Math.max(bi.bi.getWidth(), bi.bi.getHeight()) > maxSize)
		{
			bi.scale(maxSize);

			// The re-encoded copy is always JPEG, even when the input was PNG.
			byte[] ba2 = bi.getBytes();

			// keep the scaled image only if it is less than half the size
			return (100 * ba2.length / ba.length) < 50 ? ba2 : ba;
		}
		return ba;
	}
}
