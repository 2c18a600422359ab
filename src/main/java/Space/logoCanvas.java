/*
 * Shows a splash screen: paint loads the logo image, draws it at the origin under a white loading
 * caption and flushes the buffer. A failed load is ignored.
 */
package Space;

import com.siemens.mp.color_game.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class logoCanvas extends GameCanvas
{
    private Image logo = null;

	public logoCanvas()
	{
		super(false);
	}

    public void paint()
    {
		try {
			logo = Image.createImage("/Space/logo.png");
		} catch (Exception e) {}
    	
    	Graphics g = getGraphics();
    	g.drawImage(logo, 0, 0, 0);
		g.setColor(255, 255, 255);
		g.drawString("Loading...", 50, 70, Graphics.TOP | Graphics.HCENTER);
    	flushGraphics();
    }
}
