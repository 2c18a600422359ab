/*
 * Stand-in for the phone's own API (com.siemens.mp.color_game.GameCanvas), which cannot be had
 * off the phone. It hands everything on to the emulator's MIDP 2.0 GameCanvas.
 */
package com.siemens.mp.color_game;

public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas
{
	protected GameCanvas(boolean suppressKeyEvents)
	{
		super(suppressKeyEvents);
	}
}
