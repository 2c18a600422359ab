/*
 * Stand-in for the phone's own API (com.siemens.mp.ui.Image), which cannot be had off the phone.
 * Images are the emulator's MIDP images. A pixel byte packs 3 bits red, 3 bits green and 2 bits
 * blue (RRRGGGBB); the byte 0xC0 is transparent. The phone mirrors an image in place, so the
 * mirror swaps the pixels inside the emulator's image object.
 */
package com.siemens.mp.ui;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

public class Image
{
	public static javax.microedition.lcdui.Image createRGBImage(byte[] pixels, int width, int height, int bpp)
	{
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i ++ ) {
			int p = pixels[i] & 0xff;
			if (p == 0xC0) continue;
			argb[i] = 0xff000000 | ((p >> 5) * 255 / 7) << 16 | ((p >> 2 & 7) * 255 / 7) << 8 | (p & 3) * 255 / 3;
		}
		return javax.microedition.lcdui.Image.createRGBImage(argb, width, height, true);
	}

	public static void mirrorImageHorizontally(javax.microedition.lcdui.Image image)
	{
		mirror(image, true);
	}

	public static void mirrorImageVertically(javax.microedition.lcdui.Image image)
	{
		mirror(image, false);
	}

	private static void mirror(javax.microedition.lcdui.Image image, boolean horizontally)
	{
		int w = image.getWidth(), h = image.getHeight();
		int[] argb = new int[w * h];
		image.getRGB(argb, 0, w, 0, 0, w, h);
		BufferedImage mirrored = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y ++ )
			for (int x = 0; x < w; x ++ )
				mirrored.setRGB(horizontally ? w - 1 - x : x, horizontally ? y : h - 1 - y, argb[y * w + x]);
		try {
			for (Class c = image.getClass(); c != null; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (java.awt.Image.class.isAssignableFrom(f.getType())) {
						f.setAccessible(true);
						f.set(image, mirrored);
						return;
					}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
