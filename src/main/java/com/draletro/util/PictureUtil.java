/*
 * Compresses images to JPEG at a chosen quality, either file to file or byte array to byte array,
 * and stitches several images into one JPEG, stacked top to bottom or placed left to right. The
 * byte array and list merge overloads wrap each image in a stream and hand off to the stream
 * overloads. These decode every image, shrink the larger ones with pullPic or pullCrossPic so they
 * share one width or height, copy their pixels into one canvas and encode it. The public static
 * fields qality and maxWidth are mutable defaults shared by all callers: qality is read by the
 * default-quality overloads and maxWidth by the merges.
 */
package com.draletro.util;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PictureUtil {
	/**
	 * 默认压缩质量
	 */
	public static float qality = 0.1f;

	/**
	 * 是否开启压缩功能
	 */
	public static boolean isCompression = true;

	private static final Logger log = LoggerFactory.getLogger(PictureUtil.class);

	/**
	 * 拼接图片后的最大宽度
	 */
	public static int maxWidth = 2000;

	/**
	 * 压缩图片
	 * 
	 * @param srcFilePath
	 *            源文件路径
	 * @param descFilePath
	 *            目标路径
	 * @throws IOException
	 */
	public static void compressPic(String srcFilePath, String descFilePath) throws IOException {
		// Uses the shared qality field as it stands at call time, so a change to it by any caller
		// alters the result here.
		compressPic(srcFilePath, descFilePath, qality);
	}

	/**
	 * 按照质量 压缩图片
	 * 
	 * @param srcFilePath
	 *            源文件路径
	 * @param descFilePath
	 *            目标路径
	 * @param qality
	 *            压缩后的质量
	 * @throws IOException
	 */
	public static void compressPic(String srcFilePath, String descFilePath, float qality) throws IOException {

		File file = null;
		BufferedImage src = null;
		FileOutputStream out = null;
		ImageWriter imgWriter;
		ImageWriteParam imgWriteParams;

		// 指定写图片的方式为 jpg
		imgWriter = ImageIO.getImageWritersByFormatName("jpg").next();
		// The writer and its parameters are built before the try block, so a missing JPEG writer
		// fails before any file is opened.
		imgWriteParams = new JPEGImageWriteParam(null);
		// 要使用压缩，必须指定压缩方式为MODE_EXPLICIT
		imgWriteParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
		// 这里指定压缩的程度，参数qality是取值0~1范围内，
		imgWriteParams.setCompressionQuality(qality);
		// Output is baseline, not progressive, with an explicit quality; setCompressionQuality
		// rejects values outside 0 to 1.
		imgWriteParams.setProgressiveMode(ImageWriteParam.MODE_DISABLED);
		// The sample model only supplies the pixel layout for the default RGB colour model; its 16
		// by 16 size is not the output size, which comes from the source image.
		ColorModel colorModel = ColorModel.getRGBdefault();
		// 指定压缩时使用的色彩模式
		imgWriteParams.setDestinationType(new ImageTypeSpecifier(colorModel, colorModel.createCompatibleSampleModel(16, 16)));

		try {
			// When StringUtil.isNull accepts the source path, the method returns without creating
			// the target file.
			if (StringUtil.isNull(srcFilePath))
				return;
			file = new File(srcFilePath);
			src = ImageIO.read(file);
			// The source is fully read before this stream truncates the target, so source and
			// target may be the same path.
			out = new FileOutputStream(descFilePath);

			imgWriter.reset();
			// 必须先指定 out值，才能调用write方法, ImageOutputStream可以通过任何
			// OutputStream构造
			ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			imgWriter.setOutput(ios);
			// 调用write方法，就可以向输出流写图片
			imgWriter.write(null, new IIOImage(src, null, null), imgWriteParams);
			// Closing the ImageOutputStream pushes its buffered bytes into out before out is
			// flushed and then closed in the finally block.
			ios.close();
			out.flush();
		} finally {
			// Close failures are only logged, so an exception thrown by the write is not replaced
			// by one from closing.
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					log.error("关闭输出流时出现异常：" + e);
				}
		}
	}

	/**
	 * 按照默认质量 压缩图片
	 * 
	 * @param srcBs
	 *            源图片数据
	 * @return 压缩后的图片
	 * @throws IOException
	 */
	public static byte[] compressPic(byte[] srcBs) throws IOException {
		// Quality comes from the shared qality field.
		return compressPic(srcBs, qality);
	}

	/**
	 * 按照质量 压缩图片
	 * 
	 * @param srcBs
	 *            源图片数据
	 * @param qality
	 *            压缩后的质量
	 * @return 压缩后的图片
	 * @throws IOException
	 */
	public static byte[] compressPic(byte[] srcBs, float qality) throws IOException {
		BufferedImage src = null;
		ImageWriter imgWriter = null;
		ImageWriteParam imgWriteParams = null;
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream bos = null;

		// 指定写图片的方式为 jpg
		imgWriter = ImageIO.getImageWritersByFormatName("jpg").next();
		imgWriteParams = new JPEGImageWriteParam(null);
		// 要使用压缩，必须指定压缩方式为MODE_EXPLICIT
		imgWriteParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
		// 这里指定压缩的程度，参数qality是取值0~1范围内，
		imgWriteParams.setCompressionQuality(qality);
		imgWriteParams.setProgressiveMode(ImageWriteParam.MODE_DISABLED);
		ColorModel colorModel = ColorModel.getRGBdefault();
		// 指定压缩时使用的色彩模式
		imgWriteParams.setDestinationType(new ImageTypeSpecifier(colorModel, colorModel.createCompatibleSampleModel(16, 16)));

		try {
			bis = new ByteArrayInputStream(srcBs);
			src = ImageIO.read(bis);
			// FtpUtil.bufSize only sets the initial capacity; the buffer grows as the JPEG is
			// written.
			bos = new ByteArrayOutputStream(FtpUtil.bufSize);

			imgWriter.reset();
			// 必须先指定 out值，才能调用write方法, ImageOutputStream可以通过任何
			// OutputStream构造
			ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
			imgWriter.setOutput(ios);
			// 调用write方法，就可以向输出流写图片
			imgWriter.write(null, new IIOImage(src, null, null), imgWriteParams);
			// The image stream must be closed before toByteArray, or bytes still buffered in it
			// would be missing from the result.
			ios.close();
			bos.flush();
			return bos.toByteArray();

		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (IOException ex) {
				log.error("关闭字节输入流时出现异常：" + ex);
			}
			try {
				if (bos != null)
					bos.close();
			} catch (IOException ex) {
				log.error("关闭字节输出流时出现异常：" + ex);
			}
		}
	}

	/**
	 * 把有相同宽度,不同高度的图片合成为一张图片
	 * 
	 * @param pics
	 *            需要合并的图片
	 * @return 合并好的图片
	 * @throws IOException
	 */
	public static byte[] mergePic(byte[]... pics) throws IOException {
		// With no images null is returned, and a single image comes back as the same array,
		// neither decoded nor re-encoded; only two or more reach the stream merge, whose output is
		// JPEG.
		if (pics.length == 0) {
			return null;
		} else if (pics.length == 1) {
			return pics[0];
		}

		LinkedList<ByteArrayInputStream> list = new LinkedList<ByteArrayInputStream>();
		for (byte[] bs : pics)
			list.add(new ByteArrayInputStream(bs));

		return mergePic(list.toArray(new ByteArrayInputStream[0])).toByteArray();
	}

	/**
	 * 把有相同宽度,不同高度的图片合成为一张图片
	 * 
	 * @param pics
	 *            需要合并的图片
	 * @return 合并好的图片
	 * @throws IOException
	 */
	public static byte[] mergePic(List<byte[]> pics) throws IOException {
		// Same contract as the varargs form: an empty list gives null and a single element is
		// returned as is.
		if (pics.isEmpty()) {
			return null;
		} else if (pics.size() == 1) {
			return pics.get(0);
		}

		LinkedList<ByteArrayInputStream> list = new LinkedList<ByteArrayInputStream>();
		for (byte[] bs : pics)
			list.add(new ByteArrayInputStream(bs));

		return mergePic(list.toArray(new ByteArrayInputStream[0])).toByteArray();
	}

	/**
	 * 把有相同宽度,不同高度的图片合成为一张图片
	 * 
	 * @param pics
	 *            需要合并的图片
	 * @return 合并好的图片
	 * @throws IOException
	 */
	public static ByteArrayOutputStream mergePic(InputStream... pics) throws IOException {
		int len = pics.length;
		// An empty argument list is an error here, unlike the byte array overloads, which return
		// null.
		if (len < 1) {
			log.warn("图片数量小于1！");
			throw new RuntimeException("图片数量小于1！");
		}

		// 如果图片只有一张，就不需要拼接了
		if (len == 1) {
			// A single stream is copied through in 20480-byte chunks until read reports end of
			// stream, so its format is kept and nothing is re-encoded.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(20480);

			byte[] bs = new byte[20480];
			int l = 0;
			while ((l = pics[0].read(bs)) > 0)
				bos.write(bs, 0, l);

			return bos;
		}

		BufferedImage[] images = new BufferedImage[len];
		int[][] ImageArrays = new int[len][];
		int dst_height = 0;

		// 从所有图片中找到最小的宽度
		int minWidth = PictureUtil.maxWidth;
		// minWidth starts at maxWidth, so it ends as the smallest image width capped at maxWidth;
		// widths 2400 and 2600 give 2000, widths 800 and 1200 give 800.
		for (int i = 0; i < len; i++) {
			images[i] = ImageIO.read(pics[i]);
			if (minWidth > images[i].getWidth())
				minWidth = images[i].getWidth();
		}
		if (log.isDebugEnabled())
			log.debug("图片最小宽度为： " + minWidth);

		// 把每张图片都试着按照最小宽度拉伸
		for (int i = 0; i < len; i++) {
			// Every image is at least minWidth wide, and pullPic shrinks each wider one to exactly
			// minWidth, so afterwards all share one width while heights differ.
			images[i] = pullPic(images[i], minWidth);
		}

		for (int i = 0; i < len; i++) {
			int width = images[i].getWidth();
			int height = images[i].getHeight();
			ImageArrays[i] = new int[width * height];
			// Each array holds one image's pixels row by row as packed ARGB ints, with the image
			// width as the row stride.
			ImageArrays[i] = images[i].getRGB(0, 0, width, height, ImageArrays[i], 0, width);
		}

		// Because all widths are equal, dst_width equals minWidth and dst_height is the sum of the
		// heights.
		int dst_width = images[0].getWidth();
		for (int i = 0; i < images.length; i++) {
			dst_width = dst_width > images[i].getWidth() ? dst_width : images[i].getWidth();
			dst_height += images[i].getHeight();
		}
		if (log.isDebugEnabled())
			log.debug("拼接后的图片高度为：" + dst_height + "， 宽度为：" + dst_width);

		if (dst_height < 1) {
			log.warn("图片高小于1！");
			throw new RuntimeException("拼接后的图片高小于1！");
		}
		// TYPE_INT_RGB drops any alpha from the sources.
		BufferedImage ImageNew = new BufferedImage(dst_width, dst_height, BufferedImage.TYPE_INT_RGB);
		int height_i = 0;
		for (int i = 0; i < images.length; i++) {
			// Each block goes below the previous one at offset height_i; dst_width works as the
			// stride only because every array row is exactly dst_width long. Heights 300 and 200
			// put the second image at y 300 in a 500-high canvas.
			ImageNew.setRGB(0, height_i, dst_width, images[i].getHeight(), ImageArrays[i], 0, dst_width);
			height_i += images[i].getHeight();
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream(20480);
		// Encoded with the JPEG encoder's default quality, not with qality.
		ImageIO.write(ImageNew, "JPEG", bos);

		return bos;
	}

	/**
	 * 把相同高度的多张图片，合并为一张图片
	 * 
	 * @param pics
	 *            需要合并的图片
	 * @return 合并后的图片
	 * @throws IOException
	 */
	public static byte[] mergeCrossPic(byte[]... pics) throws IOException {
		if (pics.length == 0) {
			return null;
		} else if (pics.length == 1) {
			return pics[0];
		}

		LinkedList<ByteArrayInputStream> list = new LinkedList<ByteArrayInputStream>();
		for (byte[] bs : pics)
			list.add(new ByteArrayInputStream(bs));

		return mergeCrossPic(list.toArray(new ByteArrayInputStream[0])).toByteArray();
	}

	/**
	 * 把相同高度的多张图片，合并为一张图片
	 * 
	 * @param pics
	 *            需要合并的图片
	 * @return 合并后的图片
	 * @throws IOException
	 */
	public static byte[] mergeCrossPic(List<byte[]> pics) throws IOException {
		if (pics.isEmpty()) {
			return null;
		} else if (pics.size() == 1) {
			return pics.get(0);
		}

		LinkedList<ByteArrayInputStream> list = new LinkedList<ByteArrayInputStream>();
		for (byte[] bs : pics)
			list.add(new ByteArrayInputStream(bs));

		return mergeCrossPic(list.toArray(new ByteArrayInputStream[0])).toByteArray();
	}

	/**
	 * 把相同高度的多张图片，合并为一张图片
	 * 
	 * @param pics
	 *            需要合并的图片
	 * @return 合并后的图片
	 * @throws IOException
	 */
	public static ByteArrayOutputStream mergeCrossPic(InputStream... pics) throws IOException {
		int len = pics.length;
		if (len < 1) {
			log.warn("图片数量小于1！");
			throw new RuntimeException("图片数量小于1！");
		}

		// 如果图片只有一张，就不需要拼接了
		if (len == 1) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(20480);

			byte[] bs = new byte[20480];
			int l = 0;
			while ((l = pics[0].read(bs)) > 0)
				bos.write(bs, 0, l);

			return bos;
		}

		BufferedImage[] images = new BufferedImage[len];
		int[][] ImageArrays = new int[len][];
		int dst_width = 0;

		// 从所有图片中找到最小的高度
		int minHeight = PictureUtil.maxWidth;
		// minHeight also starts at maxWidth, so heights above 2000 are reduced to 2000 too, and
		// all images end with the same height.
		for (int i = 0; i < len; i++) {
			images[i] = ImageIO.read(pics[i]);
			if (minHeight > images[i].getHeight())
				minHeight = images[i].getHeight();
		}
		if (log.isDebugEnabled())
			log.debug("图片最小高度为： " + minHeight);

		// 把每张图片都试着按照最小高度拉伸
		for (int i = 0; i < len; i++) {
			// pullCrossPic keeps the aspect ratio, so each reduced image's width shrinks in
			// proportion and widths differ from image to image.
			images[i] = pullCrossPic(images[i], minHeight);
		}

		// 图片拼接后的高度要与最低图片高度一致，宽是图片宽度累计和
		for (int i = 0; i < len; i++) {
			int width = images[i].getWidth();
			int height = images[i].getHeight();
			ImageArrays[i] = new int[width * height];
			ImageArrays[i] = images[i].getRGB(0, 0, width, height, ImageArrays[i], 0, width);
		}

		// dst_height equals minHeight; dst_width is the sum of the widths.
		int dst_height = images[0].getHeight();
		for (int i = 0; i < images.length; i++) {
			dst_height = dst_height > images[i].getHeight() ? dst_height : images[i].getHeight();
			dst_width += images[i].getWidth();
		}
		if (log.isDebugEnabled())
			log.debug("拼接后的图片高度为：" + dst_height + "， 宽度为：" + dst_width);

		if (dst_width < 1) {
			log.warn("图片宽小于1！");
			throw new RuntimeException("拼接后的图片高小于1！");
		}
		BufferedImage ImageNew = new BufferedImage(dst_width, dst_height, BufferedImage.TYPE_INT_RGB);
		int width_i = 0;
		for (int i = 0; i < images.length; i++) {
			// Images are placed left to right at offset width_i, each with its own width as
			// stride; widths 300 and 200 put the second at x 300 in a 500-wide canvas.
			ImageNew.setRGB(width_i, 0, images[i].getWidth(), dst_height, ImageArrays[i], 0, images[i].getWidth());
			width_i += images[i].getWidth();
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream(20480);
		ImageIO.write(ImageNew, "JPEG", bos);

		return bos;
	}

	/**
	 * 如果图片宽度大于指定宽度，就拉伸至指定宽度
	 * 
	 * @param bufImg
	 *            需要处理的图片
	 * @param width
	 *            指定的宽度
	 * @return 最终的图片
	 */
	public static BufferedImage pullPic(BufferedImage bufImg, int width) {
		// Only reduces: an image no wider than width is returned as the same object.
		if (width >= bufImg.getWidth())
			return bufImg;

		float rate = 1.0f;
		int height = 0;
		rate = (float) bufImg.getWidth() / bufImg.getHeight();
		// The height follows the aspect ratio and is truncated; 1000 by 500 scaled to width 400
		// gives rate 2.0 and height 200.
		height = (int) (width / rate);

		BufferedImage bf = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		// drawImage scales the whole source into the width by height area of the new canvas.
		bf.getGraphics().drawImage(bufImg, 0, 0, width, height, null);

		return bf;
	}

	/**
	 * 如果图片高度大于指定高度，就拉伸至指定高度
	 * 
	 * @param bufImg
	 *            需要处理的图片
	 * @param height
	 *            指定的高度
	 * @return 最终的图片
	 */
	public static BufferedImage pullCrossPic(BufferedImage bufImg, int height) {
		// Only reduces: an image no taller than height is returned as the same object.
		if (height >= bufImg.getHeight())
			return bufImg;

		float rate = 1.0f;
		int width = 0;
		rate = (float) bufImg.getWidth() / bufImg.getHeight();
		// The width is height times the aspect ratio, truncated; 300 by 600 scaled to height 400
		// gives rate 0.5 and width 200.
		width = (int) (height * rate);
		BufferedImage bf = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		bf.getGraphics().drawImage(bufImg, 0, 0, width, height, null);

		return bf;
	}

}
