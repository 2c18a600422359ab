/*
 * Ship selection screen. draw_ships paints a starfield and a title, loads each named 31 by 31
 * bitmap up to the first null, and lays them out three per row. keyPressed then moves a white
 * frame over the grid and hands the chosen filename back to Space_2.
 */
package Space;

import com.siemens.mp.color_game.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class selectShipCanvas extends GameCanvas
{
	private Space_2 space;
	public int ship_selected = 0;
	private int ship_num = 0;
	private String[] filenames;

	public selectShipCanvas(Space_2 space)
	{
		super(false);
		this.space = space;
	}

    public void draw_ships(String[] filenames)
    {
    	int shape_width, s;
    	Graphics g = getGraphics();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		for (s = 0; s < 40; s ++ ) {
			// nextInt may be negative, so brightness falls between 129 and 255.
			int col = space.canvas.random.nextInt() % 64 + 192;
			int sx = Math.abs(space.canvas.random.nextInt() % space.canvas.width);
			int sy = Math.abs(space.canvas.random.nextInt() % space.canvas.height);
			g.setColor(col, col, col);
			g.drawLine(sx, sy, sx, sy);
		}
		


		g.setColor(255, 0, 0);
		g.fillRect(0, 0, getWidth(), 10);
		g.setColor(0, 255, 0);
   		g.drawString("Select a ship", getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
   		this.filenames = filenames;
		ship_num = filenames.length;
		for (int e = 0; e < filenames.length; e ++ ) {
			if (filenames[e] == null) {
				ship_num = e;
				break;
			}

			shape_width = Ship.shape_width;
			byte[][] bmp = space.canvas.loadBMP("/Space/" + filenames[e] + ".bmp", shape_width, shape_width);
			byte[] pixels = new byte[shape_width * shape_width];
			for (int y = 0; y < shape_width; y ++ ) {
				for (int x = 0; x < shape_width; x ++ ) {
					// loadBMP returns an array indexed [x][y]; it is transposed into the row-major
					// buffer that createRGBImage takes.
					pixels[y*shape_width+x] = bmp[x][y];
				}
			}
			Image im = null;
			try {
				im = com.siemens.mp.ui.Image.createRGBImage(pixels,shape_width, shape_width, 5);
			} catch (Exception ex) {			
			}
			// Slot e sits at x = 4 + (e % 3) × 31, with y = 12, or 43 from index 3 on, matching
			// keyPressed's frame positions.
			g.drawImage(im, 4+e %3 * shape_width, 12+(e>=3?  shape_width:0), 0);
		}
		ship_selected = 0;
		// Key code -2 resets the selection to 0 and draws its first frame.
		keyPressed(-2);
		flushGraphics();
    }
    
    protected void keyPressed(int key)
    {
		Graphics g = getGraphics();
		int x = ship_selected % 3 * 31 + 4, y = (ship_selected >= 3? 43: 12);
		
		// The old frame is erased in black before the selection changes, and a white frame is
		// drawn at the new slot afterwards.
		g.setColor(0, 0, 0);
		g.drawRect(x, y, 30, 30);

    	if (key == -2) ship_selected = 0;
		// Code -59 moves up a row only from the second row; -60 moves down and is clamped to the
		// last ship.
		if (key == -59 && ship_selected >= 3) ship_selected -= 3;
		if (key == -60) {
			if (ship_selected < 3) ship_selected += 3;
			if (ship_selected >= ship_num) ship_selected = ship_num - 1;
		}
		if (key == -61) {
			// Codes -61 and -62 step backward and forward, wrapping around ship_num.
			ship_selected = (ship_selected + ship_num - 1) % ship_num;
		}
		if (key == -62) {
			ship_selected = (ship_selected + 1) % ship_num;
		}
		if (key == -1) space.ship_selected(filenames[ship_selected]);
		
		x = ship_selected % 3 * 31 + 4;
		y = (ship_selected >= 3? 43: 12);
		g.setColor(255, 255, 255);
		g.drawRect(x, y, 30, 30);
		flushGraphics();
    }
}
