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
}
