/*
 * Runs the game in the emulator, headless in this process, and checks the selection screen, the
 * duel's start and the rules that the duel rests on.
 */
package Space;

import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class SpaceTest
{
	static Space_2 game;
	Weapon[] weapons;

	@BeforeClass
	public static void start_game() throws Exception
	{
		Headless.main(new String[] {"--device", "device/space/device.xml", "--appclassloader", "system", "Space.Space_2"});
		for (int e = 0; e < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Space_2); e ++ ) Thread.sleep(100);
		game = (Space_2) MIDletBridge.getCurrentMIDlet();
	}

	@Test
	public void selection_moves_and_starts_a_duel() throws Exception
	{
		selectShipCanvas select = (selectShipCanvas) Display.getDisplay(game).getCurrent();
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
		select.keyPressed(-1);
		for (int e = 0; e < 100 && Display.getDisplay(game).getCurrent() != game.canvas; e ++ ) Thread.sleep(100);
		assertSame(game.canvas, Display.getDisplay(game).getCurrent());
		assertEquals("awing", game.canvas.ship[0].filename);
		assertTrue(game.canvas.ship[1].strat_enabled);
		assertEquals("laser", game.canvas.weapon[0][0].weapon_name);
		assertEquals(Weapon.TELEPORT, game.canvas.weapon[0][1].weapon_name_int);
		// Music on/off flips the flag; Restart puts both ships back at full lives.
		game.canvas.toggle_music();
		assertFalse(game.canvas.music_enabled);
		game.canvas.toggle_music();
		assertTrue(game.canvas.music_enabled);
		game.canvas.ship[1].lives = 1;
		game.canvas.reinit();
		assertEquals(game.canvas.ship[1].maxLives, game.canvas.ship[1].lives);
		// Past the edge both ships are reflected through the centre, and the camera zooms out.
		for (int e = 0; e < 100 && game.canvas.info_time != 0; e ++ ) Thread.sleep(100);
		game.canvas.ship[1].posX = -30000;
		game.canvas.ship[0].posX = 30000;
		for (int e = 0; e < 100 && game.canvas.ship[0].posX > 0; e ++ ) Thread.sleep(20);
		assertTrue(game.canvas.ship[0].posX < 0);
		assertTrue(game.canvas.info_time > 0);
		SpaceCanvas.cam = 100;
		for (int e = 0; e < 100 && SpaceCanvas.cam < 500; e ++ ) Thread.sleep(100);
		assertEquals(500, SpaceCanvas.cam);
		// A finished explosion ends the duel; a held key then brings the selection screen back.
		org.microemu.DisplayAccess keys = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
		keys.keyPressed(-59);
		game.canvas.ship[1].lives = -31;
		for (int e = 0; e < 100 && Display.getDisplay(game).getCurrent() == game.canvas; e ++ ) Thread.sleep(100);
		keys.keyReleased(-59);
		assertSame(select, Display.getDisplay(game).getCurrent());
		assertNull(game.canvas.ship[0]);
	}

	@Test
	public void arc_tan_sectors()
	{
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
		assertEquals(0, game.canvas.loadBMP("/Space/none.bmp", 3, 3)[1][1]);
	}

	@Test
	public void data_files_read_field_by_field() throws Exception
	{
		InputStream is = getClass().getResourceAsStream("/Space/ufo.dat");
		assertEquals(350, SpaceCanvas.read11(is));
		assertEquals(50, SpaceCanvas.read11(is));
		assertEquals(1, SpaceCanvas.read11(is));
		assertEquals(100, SpaceCanvas.read11(is));
		assertEquals(2, SpaceCanvas.read11(is));
		assertEquals("ufowep1", SpaceCanvas.readS(is));
	}

	private Ship[] duel(String mine, String enemy) throws Exception
	{
		if (SpaceCanvas.cam == 0) SpaceCanvas.cam = 500;
		game.canvas.explode_im32[6] = javax.microedition.lcdui.Image.createImage("/Space/explode32_6.png");
		com.siemens.mp.color_game.LayerManager layers = new com.siemens.mp.color_game.LayerManager();
		Ship[] s = {new Ship(), new Ship()};
		weapons = s[0].init(mine, game.canvas, 10000, 0, layers, s[1], false);
		s[1].init(enemy, game.canvas, -10000, 0, layers, s[0], true);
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
		ship.live();
		ship.live();
		ship.keyStates(0x40);
		assertEquals(0, ship.key_cache & 0x40);
	}

	@Test
	public void hit_takes_damage_over_armor_then_explodes() throws Exception
	{
		Ship ufo = duel("ufo", "xwing")[0];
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
		assertEquals(Weapon.get_arc_tan(20000, 0), wing[1].strat_dest_dir);
		assertTrue(wing[1].strat_fire[1]);
		Ship[] ufo = duel("xwing", "ufo");
		ufo[1].think();
		assertTrue(ufo[1].strat_accelerate);
		assertEquals(3, ufo[1].strat_dest_dir);
	}

	@Test
	public void weapon_pool_refuses_when_full_and_speed_is_limited() throws Exception
	{
		Ship ship = duel("xwing", "ufo")[0];
		Weapon laser = new Weapon();
		laser.init("laser", game.canvas, new com.siemens.mp.color_game.LayerManager(), ship);
		for (int e = 0; e < 10; e ++ ) assertTrue(laser.create_new(0, 0, 0, 0, 3, -1, true));
		assertFalse(laser.create_new(0, 0, 0, 0, 3, -1, true));
		ship.spdX = 5000;
		ship.spdY = 0;
		ship.limit_speed();
		assertEquals(400, ship.spdX);
	}

	@Test
	public void special_weapons_act() throws Exception
	{
		Ship xwing = duel("xwing", "ufo")[0];
		xwing.live();
		xwing.keyStates(0x100);
		assertEquals(16 - 8, weapons[1].unused_wep_num);
		Ship flame = duel("flame", "xwing")[0];
		flame.live();
		flame.keyStates(0x100);
		assertEquals(8 - 4, weapons[1].unused_wep_num);
		Ship awing = duel("awing", "ufo")[0];
		awing.live();
		awing.keyStates(0x100);
		assertTrue(awing.posX != 10000);
		assertEquals(6, game.canvas.info_time);
	}
}
