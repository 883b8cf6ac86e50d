package com.draletro.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 图片压缩与拼接的测试
 */
class PictureUtilTest {

	/**
	 * 画一张JPEG图片
	 */
	private static byte[] jpeg(int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillOval(0, 0, width, height);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// TYPE_INT_RGB has no alpha channel, which the JPEG writer needs.
		ImageIO.write(img, "jpg", bos);
		return bos.toByteArray();
	}

	private static BufferedImage read(byte[] bs) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(bs));
	}

	@Test
	void compressKeepsSizeAndClosesStream(@TempDir Path dir) throws IOException {
		File cache = Files.createDirectory(dir.resolve("cache")).toFile();
		// ImageIO settings are global, so the cache directory is reset in finally. Pointing it at
		// an empty folder lets leftover temporary files be counted afterwards.
		ImageIO.setCacheDirectory(cache);
		try {
			// Quality 0.5 changes only the encoding. Width and height must stay 120×80.
			BufferedImage out = read(PictureUtil.compressPic(jpeg(120, 80), 0.5f));
			assertEquals(120, out.getWidth());
			assertEquals(80, out.getHeight());

			File src = dir.resolve("src.jpg").toFile();
			Files.write(src.toPath(), jpeg(60, 40));
			File desc = dir.resolve("desc.jpg").toFile();
			PictureUtil.compressPic(src.getPath(), desc.getPath());
			out = ImageIO.read(desc);
			assertEquals(60, out.getWidth());
			assertEquals(40, out.getHeight());
		} finally {
			// null restores the default temporary directory.
			ImageIO.setCacheDirectory(null);
		}
		// 输出流关闭后其缓存文件即被删除
		assertArrayEquals(new String[0], cache.list());
	}

	@Test
	void mergeScalesWiderDown() throws IOException {
		BufferedImage out = read(PictureUtil.mergePic(jpeg(400, 300), jpeg(200, 100)));
		// The wider 400×300 picture is scaled to width 200, giving 200×150. Stacked over 200×100,
		// that makes 200×250.
		assertEquals(200, out.getWidth());
		assertEquals(250, out.getHeight());
	}

	@Test
	void mergeCrossScalesHigherDown() throws IOException {
		BufferedImage out = read(PictureUtil.mergeCrossPic(Arrays.asList(jpeg(400, 300), jpeg(200, 100))));
		// The taller 400×300 picture is scaled to height 100, giving 133×100 (400/3 truncated).
		// Placed beside 200×100, that makes 333×100.
		assertEquals(333, out.getWidth());
		assertEquals(100, out.getHeight());
	}

	@Test
	void noneOrOnePicture() throws IOException {
		byte[] one = jpeg(10, 10);
		// No pictures give null. A single picture comes back as the same array, not re-encoded.
		assertNull(PictureUtil.mergePic(new byte[0][]));
		assertNull(PictureUtil.mergeCrossPic(List.of()));
		assertSame(one, PictureUtil.mergePic(List.of(one)));
		assertSame(one, PictureUtil.mergeCrossPic(one));
	}
}
