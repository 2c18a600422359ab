/*
 * Stand-in for the phone's own API (com.siemens.mp.color_game.Sprite), which cannot be had off
 * the phone. It hands on to the emulator's MIDP 2.0 Sprite; the phone's collision box is given by
 * its corners inside the frame.
 */
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

public class Sprite extends javax.microedition.lcdui.game.Sprite
{
	public Sprite(Image image)
	{
		super(image);
	}

	public Sprite(Image image, int frameWidth, int frameHeight)
	{
		super(image, frameWidth, frameHeight);
	}

	public void setCollisionRectangle(int x1, int y1, int x2, int y2)
	{
		defineCollisionRectangle(x1, y1, x2 - x1, y2 - y1);
	}
}
