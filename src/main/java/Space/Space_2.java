/*
 * MIDlet entry point. startApp shows the logo, builds the game and ship-selection canvases with
 * their menu commands, then opens the selection screen. commandAction routes menu choices to the
 * game canvas. Choosing a ship brings the logo back while the game canvas is set up with that ship
 * against a randomly picked opponent.
 */
package Space;

import com.siemens.mp.media.Player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Space_2 extends MIDlet implements CommandListener
{
	private Command exitCommand;// The exit command
	private Command restartCommand, soundCommand, bckCommand;
	private Display display;
	public SpaceCanvas canvas;
	private selectShipCanvas selectCanvas;
	
	private logoCanvas _logoCanvas=null;
	
	private String[] ship_filenames=new String[6];
	private boolean selectCanvas_inited=false;

	public void startApp()
	{		
		// The logo stays shown while the canvases are built.
		display = Display.getDisplay(this);
		_logoCanvas=new logoCanvas();
		_logoCanvas.paint();
		display.setCurrent(_logoCanvas);

		exitCommand=new Command("Exit", Command.SCREEN, 2);
		restartCommand=new Command("Restart", Command.SCREEN, 2);
		soundCommand=new Command("Music on/off", Command.SCREEN, 2);
		bckCommand=new Command("Bckgnd on/off", Command.SCREEN, 2);
		canvas=new SpaceCanvas(this);
		canvas.addCommand(restartCommand);
		canvas.addCommand(soundCommand);
		canvas.addCommand(bckCommand);
		canvas.addCommand(exitCommand);
		canvas.setCommandListener(this);		
		
		selectCanvas=new selectShipCanvas(this);		
		selectCanvas.addCommand(soundCommand);
		selectCanvas.addCommand(exitCommand);
		selectCanvas.setCommandListener(this);
		show_select_canvas();
	}

	// Called when application is paused.

	public void pauseApp() {}

	// Called when application exits
	public void destroyApp(boolean unconditional)
	{
		try
		{
			// Any exception, including an unset player, is ignored so exit still proceeds.
			playa.stop();
			playa.deallocate();
		} catch (Exception e)		{}
	}


	// User pressed an option.
	public void commandAction(Command c, Displayable displayable)
	{
		if (c==exitCommand)
		{
			destroyApp(false);
			notifyDestroyed();
		}

		if (c==restartCommand)
			canvas.reinit();
		if (c==soundCommand)
			canvas.toggle_music();
		if (c==bckCommand)
			canvas.toggle_bg();
	}
	
	public void ship_selected(String filename)
	{		
		display.setCurrent(_logoCanvas);
		// The absolute remainder lies in 0 to 4, so the opponent is one of the five named ships
		// and may match the player's.
		int enemy_chooses=Math.abs(canvas.random.nextInt() %5);
		canvas.init(filename,true,ship_filenames[enemy_chooses],true);		
	}
	
	public void show_select_canvas()
	{
		// Names are set and drawn only on the first visit; later visits just show the canvas
		// again.
		if (!selectCanvas_inited)
		{
			selectCanvas_inited=true;				
			
			ship_filenames[0]="xwing";
			ship_filenames[1]="ywing";
			ship_filenames[2]="flame";
			ship_filenames[3]="ufo";
			ship_filenames[4]="awing";
			ship_filenames[5]=null;
			
			selectCanvas.draw_ships(ship_filenames);
		}
	
		selectCanvas.keyPressed(-2);
		display.setCurrent(selectCanvas);		
	}

	/**
	 * Static player released in destroyApp.
	 */
	public static Player playa;
}
