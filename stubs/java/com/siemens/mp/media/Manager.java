/*
 * Stand-in for the phone's own API (com.siemens.mp.media.Manager), which cannot be had off the
 * phone. It hands on to the emulator's MIDP media Manager, which knows MIDI as "audio/midi".
 */
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

public class Manager
{
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
	{
		if (type.equals("audio/x-mid")) type = "audio/midi";
		try {
			return new Player(javax.microedition.media.Manager.createPlayer(stream, type));
		} catch (javax.microedition.media.MediaException e) {
			throw new MediaException(e.getMessage());
		}
	}
}
