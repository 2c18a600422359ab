/*
 * Stand-in for the phone's own API (com.siemens.mp.game.Vibrator): the phone's vibration motor
 * is a device that the emulator does not have, so a trigger does nothing.
 */
package com.siemens.mp.game;

public class Vibrator
{
	public static void triggerVibrator(int duration)
	{
	}
}
