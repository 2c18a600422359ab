/*
 * Stand-in for the phone's own API (com.siemens.mp.media.MediaException), which cannot be had off
 * the phone: the emulator's MIDP media exception under the phone's name.
 */
package com.siemens.mp.media;

public class MediaException extends javax.microedition.media.MediaException
{
	public MediaException(String reason)
	{
		super(reason);
	}
}
