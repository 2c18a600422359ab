/*
 * Stand-in for the phone's own API (com.siemens.mp.media.Player), which cannot be had off the
 * phone. It hands each call on to a player of the emulator's MIDP media API.
 */
package com.siemens.mp.media;

public class Player
{
	private final javax.microedition.media.Player player;

	Player(javax.microedition.media.Player player)
	{
		this.player = player;
	}

	public void realize() throws javax.microedition.media.MediaException { player.realize(); }
	public void prefetch() throws javax.microedition.media.MediaException { player.prefetch(); }
	public void start() throws javax.microedition.media.MediaException { player.start(); }
	public void stop() throws javax.microedition.media.MediaException { player.stop(); }
	public void deallocate() { player.deallocate(); }
	public void close() { player.close(); }
	public void setLoopCount(int count) { player.setLoopCount(count); }
	public static final int STARTED = javax.microedition.media.Player.STARTED;

	public int getState() { return player.getState(); }
}
