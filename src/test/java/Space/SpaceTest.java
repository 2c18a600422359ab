/*
 * Runs the game in the emulator, headless in this process, and checks the splash, the selection
 * screen, the duel with its keys, commands, weapons and pilots, and the rules that it rests on.
 */
package Space;

import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Every test shares the one game that start_game launches; the selection test drives it through
 * its real screens and timer, while the other tests build ships or canvases of their own around
 * game.canvas.
 */
public class SpaceTest
{
	/**
	 * Set once by start_game and read by every test.
	 */
	static Space_2 game;
	/**
	 * Filled by duel() from the two Ship.init calls and overwritten on each call, so collide() and
	 * the weapon checks see the pools of the latest duel only.
	 */
	Weapon[] weapons, enemy_weapons;
	/**
	 * Set by the selection test; pause(), command() and the steps it hands to between_ticks all
	 * need it, so they work only after that assignment.
	 */
	org.microemu.DisplayAccess keys;

	@BeforeClass
	public static void start_game() throws Exception
	{
		Headless.main(new String[] {"--device", "device/space/device.xml", "--appclassloader", "system", "Space.Space_2"});
		// Polls in 100 ms steps for about 10 s at most, until the emulator has made the game its
		// current MIDlet.
		for (int e = 0; e < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Space_2); e ++ ) Thread.sleep(100);
		game = (Space_2) MIDletBridge.getCurrentMIDlet();
	}

	@Test
	public void selection_moves_and_starts_a_duel() throws Exception
	{
		// Taken here, not in start_game, so that key presses and commands go through the
		// emulator's display as a player's would.
		keys = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
		selectShipCanvas select = (selectShipCanvas) Display.getDisplay(game).getCurrent();
		// The key sequence pins down each move as asserted; the last -60 finds the selection at 4
		// and leaves it there.
		select.keyPressed(-62);
		assertEquals(1, select.ship_selected);
		select.keyPressed(-60);
		assertEquals(4, select.ship_selected);
		select.keyPressed(-59);
		assertEquals(1, select.ship_selected);
		select.keyPressed(-61);
		select.keyPressed(-61);
		assertEquals(4, select.ship_selected);
		select.keyPressed(-60);
		assertEquals(4, select.ship_selected);
		// Key -1 starts the duel with the ship chosen; the loop then waits up to about 10 s for
		// the game canvas to become current.
		select.keyPressed(-1);
		for (int e = 0; e < 100 && Display.getDisplay(game).getCurrent() != game.canvas; e ++ ) Thread.sleep(100);
		assertSame(game.canvas, Display.getDisplay(game).getCurrent());
		assertEquals("awing", game.canvas.ship[0].filename);
		assertTrue(game.canvas.ship[1].strat_enabled);
		assertEquals("laser", game.canvas.weapon[0][0].weapon_name);
		assertEquals(Weapon.TELEPORT, game.canvas.weapon[0][1].weapon_name_int);
		// The round's tune plays; Music on/off stops its sequencer and starts it again. Restart puts
		// both ships back at full lives.
		javax.sound.midi.Sequencer tune = (javax.sound.midi.Sequencer) field(field(Space_2.playa, "player"), "sequencer");
		for (int e = 0; e < 100 && !tune.isRunning(); e ++ ) Thread.sleep(20);
		assertTrue(tune.isRunning());
		command("Music on/off");
		// Waits for both the flag and the sequencer, as one can change before the other.
		for (int e = 0; e < 100 && (game.canvas.music_enabled || tune.isRunning()); e ++ ) Thread.sleep(20);
		assertFalse(game.canvas.music_enabled);
		assertFalse(tune.isRunning());
		command("Music on/off");
		for (int e = 0; e < 100 && !tune.isRunning(); e ++ ) Thread.sleep(20);
		assertTrue(game.canvas.music_enabled);
		assertTrue(tune.isRunning());
		// Lowering the lives to 1 makes the restart visible: the wait below ends only once they
		// change.
		game.canvas.ship[1].lives = 1;
		command("Restart");
		for (int e = 0; e < 100 && game.canvas.ship[1].lives == 1; e ++ ) Thread.sleep(20);
		assertEquals(game.canvas.ship[1].maxLives, game.canvas.ship[1].lives);
		// The edge check further down waits for info_time to become non-zero, so it must start
		// from 0 here.
		for (int e = 0; e < 100 && game.canvas.info_time != 0; e ++ ) Thread.sleep(100);
		assertEquals(0, game.canvas.info_time);
		// Held keys turn, thrust and fire on the next ticks; key 1 pauses and holds the ships still.
		Ship ship = game.canvas.ship[0];
		int dir = ship.dir, shots = game.canvas.weapon[0][0].unused_wep_num;
		// The three presses share one timer step, so a single tick sees them together; -62 stays
		// held until after the pause.
		between_ticks(() -> { keys.keyPressed(-62); keys.keyPressed(-59); keys.keyPressed(-60); });
		for (int e = 0; e < 100 && (ship.dir == dir || game.canvas.weapon[0][0].unused_wep_num == shots); e ++ ) Thread.sleep(20);
		keys.keyReleased(-59);
		keys.keyReleased(-60);
		assertTrue(ship.dir != dir);
		assertTrue(ship.spdX != 0 || ship.spdY != 0);
		// A shot takes a slot from the laser pool, so its count of unused slots drops.
		assertTrue(game.canvas.weapon[0][0].unused_wep_num < shots);
		pause(true);
		dir = ship.dir;
		int posX = ship.posX;
		// With -62 still held, 500 ms of paused ticks must leave both the heading and the position
		// unchanged.
		Thread.sleep(500);
		assertEquals(dir, ship.dir);
		assertEquals(posX, ship.posX);
		pause(false);
		// After the pause ends, the held -62 turns the ship again.
		for (int e = 0; e < 100 && ship.dir == dir; e ++ ) Thread.sleep(20);
		keys.keyReleased(-62);
		assertTrue(ship.dir != dir);
		// Bckgnd on/off and key 9 hide and show the background.
		javax.microedition.lcdui.game.Sprite bg = (javax.microedition.lcdui.game.Sprite) field(game.canvas, "bg");
		command("Bckgnd on/off");
		for (int e = 0; e < 100 && bg.isVisible(); e ++ ) Thread.sleep(20);
		assertEquals(Boolean.FALSE, field(game.canvas, "bg_enabled"));
		assertFalse(bg.isVisible());
		// Key 57 is pressed and released inside one step, so no tick sees only half of it.
		between_ticks(() -> { keys.keyPressed(57); keys.keyReleased(57); });
		// Waits until the flag is back on and the stored bg_visible agrees with the sprite, rather
		// than demanding that the sprite be visible.
		for (int e = 0; e < 100 && !(field(game.canvas, "bg_enabled").equals(Boolean.TRUE) && field(game.canvas, "bg_visible").equals(Boolean.valueOf(bg.isVisible()))); e ++ ) Thread.sleep(20);
		assertEquals(Boolean.TRUE, field(game.canvas, "bg_enabled"));
		assertEquals(field(game.canvas, "bg_visible"), Boolean.valueOf(bg.isVisible()));
		// Past the edge both ships are reflected through the centre, and the camera zooms out. They
		// are placed between two ticks, so that no tick re-centres them half-way.
		between_ticks(() -> { game.canvas.ship[1].posX = -30000; game.canvas.ship[0].posX = 30000; });
		// A tick reflects the ships before it sets info_time, so the wait is for both.
		for (int e = 0; e < 100 && (game.canvas.ship[0].posX > 0 || game.canvas.info_time == 0); e ++ ) Thread.sleep(20);
		assertTrue(game.canvas.ship[0].posX < 0);
		assertTrue(game.canvas.info_time > 0);
		// cam is static, so it is set on the timer thread; the loop waits up to about 10 s for it
		// to climb back to 500.
		between_ticks(() -> SpaceCanvas.cam = 100);
		for (int e = 0; e < 100 && SpaceCanvas.cam < 500; e ++ ) Thread.sleep(100);
		assertEquals(500, SpaceCanvas.cam);
		// A finished explosion ends the duel; a held key then brings the selection screen back.
		keys.keyPressed(-59);
		game.canvas.ship[1].lives = -31;
		for (int e = 0; e < 100 && Display.getDisplay(game).getCurrent() == game.canvas; e ++ ) Thread.sleep(100);
		keys.keyReleased(-59);
		assertSame(select, Display.getDisplay(game).getCurrent());
		// Ending the duel clears the ship slots.
		assertNull(game.canvas.ship[0]);
		command("Exit");
		// Exit counts as done once the emulator no longer reports this game as its current MIDlet.
		for (int e = 0; e < 100 && MIDletBridge.getCurrentMIDlet() == game; e ++ ) Thread.sleep(100);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * Key 49 toggles the pause, so pause(true) must follow an unpaused state; a second pause(true)
	 * would switch it off, and the wait would end in a failed assertion.
	 */
	private void pause(boolean on) throws Exception
	{
		between_ticks(() -> { keys.keyPressed(49); keys.keyReleased(49); });
		for (int e = 0; e < 100 && !field(game.canvas, "paused").equals(Boolean.valueOf(on)); e ++ ) Thread.sleep(20);
		assertEquals(Boolean.valueOf(on), field(game.canvas, "paused"));
	}

	/** Runs a step on the game's own Timer, between two ticks, so that exactly one tick sees it. */
	private void between_ticks(Runnable step) throws Exception
	{
		// The latch lets the test thread wait for the step to finish on the timer thread.
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		((java.util.Timer) field(game.canvas, "timer")).schedule(new java.util.TimerTask() {
			public void run() { step.run(); done.countDown(); }
		}, 0);
		// If the step throws, countDown is skipped, and the await fails after 10 s.
		assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
	}

	/**
	 * Finds the command by its label among those on the current screen and fires it as the
	 * emulator would; an unknown label does nothing, so the caller's wait then runs out.
	 */
	private void command(String label)
	{
		java.util.Vector commands = keys.getCurrentUI().getCommandsUI();
		for (int e = 0; e < commands.size(); e ++ ) {
			javax.microedition.lcdui.Command c = ((org.microemu.device.ui.CommandUI) commands.elementAt(e)).getCommand();
			if (c.getLabel().equals(label)) keys.commandAction(c, keys.getCurrent());
		}
	}

	private static Object field(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the owner's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void splash_paints_the_logo() throws Exception
	{
		logoCanvas splash = new logoCanvas();
		splash.paint();
		Image screen = Image.createImage(splash.getWidth(), splash.getHeight());
		splash.paint(screen.getGraphics());
		// Compares one pixel, (10, 10), of the painted screen with the same pixel of logo.png,
		// with alpha masked off, so the logo is expected at the screen's top-left corner.
		int[] shown = new int[1], logo = new int[1];
		screen.getRGB(shown, 0, 1, 10, 10, 1, 1);
		Image.createImage("/Space/logo.png").getRGB(logo, 0, 1, 10, 10, 1, 1);
		assertEquals(logo[0] & 0xFFFFFF, shown[0] & 0xFFFFFF);
	}

	@Test
	public void arc_tan_sectors()
	{
		// The results split the circle into 12 sectors, 3 per quarter turn: (0, 5) gives 0, (1000,
		// 0) gives 3, (0, -5) gives 6 and (-1000, 0) gives 9; (1000, 500) lies between 3 and 0 and
		// gives 2.
		assertEquals(0, Weapon.get_arc_tan(0, 5));
		assertEquals(6, Weapon.get_arc_tan(0, -5));
		assertEquals(3, Weapon.get_arc_tan(1000, 0));
		assertEquals(2, Weapon.get_arc_tan(1000, 500));
		assertEquals(9, Weapon.get_arc_tan(-1000, 0));
		assertEquals(7, Weapon.get_arc_tan(-1000, -2000));
		assertEquals(11, Weapon.get_arc_tan(-1000, 2000));
		assertEquals(5, Weapon.get_arc_tan(1000, -2000));
	}

	@Test
	public void bmp_is_packed_and_row_padding_skipped()
	{
		// A 31-pixel row holds 93 bytes and 3 of padding; a missed padding would shift the colour.
		byte[][] shape = game.canvas.loadBMP("/Space/ywing.bmp", 31, 31);
		assertEquals((byte) 0xFC, shape[0][0]);
		assertEquals((byte) 0xFC, shape[30][30]);
		// A missing file gives an array of zeros rather than an exception.
		assertEquals(0, game.canvas.loadBMP("/Space/none.bmp", 3, 3)[1][1]);
		// A 4-pixel row holds 12 bytes and no padding: red, green, blue and white in the second row.
		shape = game.canvas.loadBMP("/Space/four.bmp", 4, 2);
		assertEquals((byte) 0xE0, shape[0][1]);
		assertEquals((byte) 0x1C, shape[1][1]);
		assertEquals((byte) 0xFF, shape[3][1]);
	}

	@Test
	public void data_files_read_field_by_field() throws Exception
	{
		// Each call consumes one field of the stream, so the reads must come in the file's order.
		InputStream is = getClass().getResourceAsStream("/Space/ufo.dat");
		assertEquals(350, SpaceCanvas.readInt(is));
		assertEquals(50, SpaceCanvas.readInt(is));
		assertEquals(1, SpaceCanvas.readInt(is));
		assertEquals(100, SpaceCanvas.readInt(is));
		assertEquals(2, SpaceCanvas.readInt(is));
		assertEquals("ufowep1", SpaceCanvas.readS(is));
	}

	/**
	 * Pits two new ships against each other outside the running round, on game.canvas with a fresh
	 * LayerManager: ship 0 at x 10000, ship 1 at -10000, 20000 apart on one line.
	 */
	private Ship[] duel(String mine, String enemy) throws Exception
	{
		// cam is static and may still be 0 when this test runs first.
		if (SpaceCanvas.cam == 0) SpaceCanvas.cam = 500;
		game.canvas.explode_im32[6] = Image.createImage("/Space/explode32_6.png");
		com.siemens.mp.color_game.LayerManager layers = new com.siemens.mp.color_game.LayerManager();
		Ship[] s = {new Ship(), new Ship()};
		weapons = s[0].init(mine, game.canvas, 10000, 0, layers, s[1], false);
		enemy_weapons = s[1].init(enemy, game.canvas, -10000, 0, layers, s[0], true);
		return s;
	}

	@Test
	public void keys_turn_thrust_and_fire() throws Exception
	{
		Ship ship = duel("xwing", "ufo")[0];
		ship.live();
		assertEquals(0, ship.keyStates(0x20));
		assertEquals(7, ship.dir);
		// The turn waits out rotSpd, so a second turn stays cached.
		assertEquals(4, ship.keyStates(4));
		assertEquals(4, ship.keyStates(2));
		assertTrue(ship.spdX != 0 || ship.spdY != 0);
		// After two more ticks, the 0x40 press given below does not stay in key_cache.
		ship.live();
		ship.live();
		ship.keyStates(0x40);
		assertEquals(0, ship.key_cache & 0x40);
	}

	@Test
	public void hit_takes_damage_over_armor_then_explodes() throws Exception
	{
		Ship ufo = duel("ufo", "xwing")[0];
		// A hit of 20 leaves 90 lives and reports the ship still alive; a hit of 1000 drops it to
		// -12, and a further hit on the wreck changes nothing and returns false.
		assertTrue(ufo.hit(20));
		assertEquals(90, ufo.lives);
		assertFalse(ufo.hit(1000));
		assertEquals(-12, ufo.lives);
		assertFalse(ufo.hit(10));
		assertEquals(-12, ufo.lives);
	}

	@Test
	public void computer_pilots_steer_and_fire() throws Exception
	{
		Ship[] wing = duel("ufo", "ywing");
		wing[1].think();
		// The ywing at -10000 aims at the ufo at +10000: dx 20000 and dy 0, which is sector 3.
		assertEquals(Weapon.get_arc_tan(20000, 0), wing[1].strat_dest_dir);
		assertTrue(wing[1].strat_fire[1]);
		Ship[] ufo = duel("xwing", "ufo");
		ufo[1].think();
		assertTrue(ufo[1].strat_accelerate);
		assertEquals(3, ufo[1].strat_dest_dir);
		// Wandering while its gun reloads, the ufo keeps its target as long as it closes in on it.
		((int[]) field(ufo[1], "wep_out_counter"))[0] = 100;
		ufo[1].posX = ufo[1].posY = 0;
		ufo[1].think();
		Object targetX = field(ufo[1], "strat_targetX"), targetY = field(ufo[1], "strat_targetY");
		// Twelve steps of 200 on each axis toward the target's signs move the ufo 2400 along each
		// axis, with a think() after each step.
		for (int e = 0; e < 12; e ++ ) {
			ufo[1].posX += Integer.signum((Integer) targetX) * 200;
			ufo[1].posY += Integer.signum((Integer) targetY) * 200;
			ufo[1].think();
		}
		assertEquals(targetX, field(ufo[1], "strat_targetX"));
	}

	@Test
	public void weapon_pool_refuses_when_full_and_speed_is_limited() throws Exception
	{
		Ship ship = duel("xwing", "ufo")[0];
		Weapon laser = new Weapon();
		laser.init("laser", game.canvas, new com.siemens.mp.color_game.LayerManager(), ship);
		// The laser pool holds 10 shots; the 11th request returns false.
		for (int e = 0; e < 10; e ++ ) assertTrue(laser.create_new(0, 0, 0, 0, 3, -1, true));
		assertFalse(laser.create_new(0, 0, 0, 0, 3, -1, true));
		ship.spdX = 5000;
		ship.spdY = 0;
		ship.limit_speed();
		// A speed of 5000 along x is cut to 400.
		assertEquals(400, ship.spdX);
	}

	@Test
	public void special_weapons_act() throws Exception
	{
		Ship xwing = duel("xwing", "ufo")[0];
		xwing.live();
		xwing.keyStates(0x100);
		// The xwing's special weapon spends 8 of its 16 slots, the flame's 4 of its 8.
		assertEquals(16 - 8, weapons[1].unused_wep_num);
		Ship flame = duel("flame", "xwing")[0];
		flame.live();
		flame.keyStates(0x100);
		assertEquals(8 - 4, weapons[1].unused_wep_num);
		Ship awing = duel("awing", "ufo")[0];
		awing.live();
		awing.keyStates(0x100);
		assertTrue(awing.posX != 10000);
		// The teleport moves the awing away from x 10000 and sets info_time to 6.
		assertEquals(6, game.canvas.info_time);
	}

	private void collide(Ship[] s) throws Exception
	{
		// Runs a single collision pass without the timer: a fresh SpaceCanvas holds the ships and
		// pools, and the private check_collisions of the inner class MyTimerTask is called by
		// reflection on an instance built with that canvas as its outer object.
		SpaceCanvas canvas = new SpaceCanvas(game);
		canvas.ship = s;
		canvas.weapon = new Weapon[][] {weapons, enemy_weapons};
		java.lang.reflect.Method check = Class.forName("Space.SpaceCanvas$MyTimerTask").getDeclaredMethod("check_collisions");
		check.setAccessible(true);
		java.lang.reflect.Constructor task = check.getDeclaringClass().getDeclaredConstructor(new Class[] {SpaceCanvas.class});
		task.setAccessible(true);
		check.invoke(task.newInstance(new Object[] {canvas}));
	}

	@Test
	public void drone_hits_then_is_picked_up_and_ray_reaches_in_range() throws Exception
	{
		Ship[] s = duel("ywing", "xwing");
		s[0].live();
		s[0].keyStates(0x100);
		int lives = s[0].lives, e = 0;
		weapons[1].posX[e] = s[1].posX;
		weapons[1].posY[e] = s[1].posY;
		s[0].draw(null);
		s[1].draw(null);
		weapons[1].draw(null);
		collide(s);
		// The drone placed on the enemy takes it from 100 down to 95.
		assertEquals(95, s[1].lives);
		// Given life left and moved onto its own ship, the drone is picked up: the ship gains
		// maxLives / 15 lives and the drone's life_time drops to 0.
		weapons[1].life_time[e] = 10;
		weapons[1].posX[e] = s[0].posX;
		weapons[1].posY[e] = s[0].posY;
		weapons[1].draw(null);
		collide(s);
		assertEquals(lives + s[0].maxLives / 15, s[0].lives);
		assertEquals(0, weapons[1].life_time[e]);
		s = duel("ufo", "xwing");
		s[0].live();
		s[0].keyStates(0x40);
		assertTrue(weapons[0].life_time[0] > 0);
		// At 20000 apart, the ufo's ray leaves the xwing at 100; moved to x 2000, only 8000 away,
		// the xwing drops to 97.
		collide(s);
		assertEquals(100, s[1].lives);
		s[1].posX = 2000;
		collide(s);
		assertEquals(97, s[1].lives);
	}
}
