/*
 * Runs one fighter in a duel. init loads its sprite images and stats from resources and builds its
 * two weapons. After that, live is called once per tick to run cooldowns, the optional computer
 * pilot and movement, and draw updates the sprite for the current zoom and heading. Player input
 * arrives as a bitmask through keyStates, while think sets the strat_ fields that live turns into
 * rotate, fire and accelerate calls. Headings are one of 12 steps of 30 degrees, and negative
 * lives also drive the explosion animation.
 */
package Space;

import com.siemens.mp.color_game.GameCanvas;
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.color_game.Sprite;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ship
{
	/**
	 * Side of the square source bitmap in pixels; mount coordinates from the .dat file are in this
	 * grid, with 15 as its center.
	 */
	public static final int shape_width=31;

	private byte shape[][];
	/**
	 * World coordinates; init overwrites these off-screen defaults.
	 */
	public int posX=-100,posY=-100;
	private int _counter=0;
	public int dir=6;//0-11
	public int spdX=0,spdY=0;
	public int rotSpd=0;
	public int maxLives=0,lives=0;
	public int armor=0;
	/**
	 * These values stay in use if the .dat resource cannot be read; velocity moves toward maxSpd
	 * in steps of acc per accelerate call.
	 */
	private int acc=60,maxSpd=400;

	static final int NUM_SHAPE_SIZES=5;
	/**
	 * Static, like which_shape, so one zoom choice serves every ship's sprite.
	 */
	private static int shape_size[]=new int[NUM_SHAPE_SIZES];
	/**
	 * Indexed [size][heading], filled by rotate_shapes.
	 */
	private Image iShape[][]=new Image[NUM_SHAPE_SIZES][];

	public Sprite sprite;

	private Weapon wep[]=new Weapon[2];
	private String weapon_name[]=new String[2];
	/**
	 * Indexed [weapon][mount point][x or y], in pixels of the 31-pixel source grid.
	 */
	private int[][][] wep_out=new int[2][2][2];
	private int[] wep_out_spd=new int[2];	
	private int[] wep_out_at_once=new int[2];	
	/**
	 * Which of the two mount points the next shot of each weapon uses.
	 */
	private int active_wep_out[]=new int[2];
	private int old_dir=-1;
	private int old_size=-1;

	public Ship enemy_ship;		
	public boolean strat_fire[]=new boolean[2];
	public int strat_dest_dir=-1;
	public boolean strat_enabled=false;
	public boolean strat_accelerate=false;	
	public int strat_towards_enemy=0;
	/**
	 * Squared distance to the enemy at the previous think, used to tell whether the ship is
	 * closing in or falling back.
	 */
	private long strat_last_dist_2=10000000;
	/**
	 * Positive values count thinks without progress; negative values must count up past zero
	 * before the counter can be reset.
	 */
	private int strat_want_to_turn_back;
	public int key_cache=0;	
	/**
	 * Cooldown per weapon, decremented every live; firing is allowed only once it is negative.
	 */
	private int[] wep_out_counter=new int[2];	
	/**
	 * Turning follows the same rule: rotate succeeds only below zero, then reloads this with
	 * rotSpd.
	 */
	private int rotate_counter=0;
	public String filename="";
	
	/**
	 * Wander target of the ufo pilot; an X of zero means no target has been chosen yet.
	 */
	private int strat_targetX=0, strat_targetY=0;
	private long strat_last_dist_target_2=100000;
	
	private static int which_shape=0;

	SpaceCanvas spaceCanvas;

	public Weapon[] init(String filename,SpaceCanvas _spaceCanvas,int _posX,int _posY,LayerManager layMan,Ship enemy_ship,boolean _strat_enabled)
	{
		this.filename=filename;
		strat_enabled=_strat_enabled;
		this.enemy_ship=enemy_ship;
		posX=_posX;posY=_posY;
		spaceCanvas=_spaceCanvas;

		int i;		

		for (i=0;i<NUM_SHAPE_SIZES; i++)			
		{
			int now_cam=(spaceCanvas.mincam*(NUM_SHAPE_SIZES-i-1)+spaceCanvas.maxcam*i)/(NUM_SHAPE_SIZES-1);
			shape_size[i]=3100/now_cam;
		}
		// Fixed pixel sizes per zoom level, largest first; get_which_shape compares against these.
		shape_size[0]=31; shape_size[1]=24; shape_size[2]=18; shape_size[3]=10; shape_size[4]=6;

		shape=new byte[shape_width][shape_width];
		shape=spaceCanvas.loadBMP(filename+".bmp",shape_width,shape_width);		
		iShape=spaceCanvas.rotate_shapes(NUM_SHAPE_SIZES,shape_size,shape_width,shape);
		InputStream    is = null;		

		try
		{
			is = getClass().getResourceAsStream(filename+".dat");
			// A missing stats resource raises an IOException, so the catch below skips all
			// reading.
			if (is==null)
			{
				throw new IOException("hehe");
			}

			// Fields are read in a fixed order: max speed, acceleration, turn delay, lives and
			// armor, then, for each weapon, its name, two mount points, cooldown and shots per
			// trigger.
			maxSpd=spaceCanvas.readInt(is);
			acc=spaceCanvas.readInt(is);
			rotSpd=spaceCanvas.readInt(is);
			maxLives=lives=spaceCanvas.readInt(is);
			armor=spaceCanvas.readInt(is);

			weapon_name[0]=spaceCanvas.readS(is);
			wep_out[0][0][0]=spaceCanvas.readInt(is);
			wep_out[0][0][1]=spaceCanvas.readInt(is);
			wep_out[0][1][0]=spaceCanvas.readInt(is);
			wep_out[0][1][1]=spaceCanvas.readInt(is);
			wep_out_spd[0]=spaceCanvas.readInt(is);			
			wep_out_at_once[0]=spaceCanvas.readInt(is);			
			wep[0]=new Weapon();
			wep[0].init(weapon_name[0],spaceCanvas,layMan,this);
			

			weapon_name[1]=spaceCanvas.readS(is);
			wep_out[1][0][0]=spaceCanvas.readInt(is);
			wep_out[1][0][1]=spaceCanvas.readInt(is);
			wep_out[1][1][0]=spaceCanvas.readInt(is);
			wep_out[1][1][1]=spaceCanvas.readInt(is);
			wep_out_spd[1]=spaceCanvas.readInt(is);			
			wep_out_at_once[1]=spaceCanvas.readInt(is);			
			wep[1]=new Weapon();
			wep[1].init(weapon_name[1],spaceCanvas,layMan,this);
			
			is.close();			
						
		} catch(IOException e)
		{
		}

		active_wep_out[1]=active_wep_out[0]=0;		
		wep_out_counter[1]=wep_out_counter[0]=0;			
		sprite=new Sprite(iShape[0][0]);						

		get_which_shape();
		// Half the current sprite size centres the sprite on the ship: world coordinates go
		// through get_scr_pos and are offset by half the screen.
		int ss= shape_size[which_shape]/2;
		sprite.setPosition( spaceCanvas.get_scr_pos(posX) -ss +spaceCanvas.width/2,spaceCanvas.get_scr_pos(posY) -ss +spaceCanvas.height/2);
		layMan.append(sprite);		

		// Starts the stall counter negative, scaled by the turn delay, so a slow-turning pilot
		// gets more thinks before it may reverse course.
		strat_want_to_turn_back=-rotSpd*7;
		return wep;
	}


	/**
	 * Picks the size index closest to 3100/cam. For example, cam 200 gives 15, and the differences
	 * 16, 9, 3, 5 and 9 select index 2, which is 18 pixels.
	 */
	public static void get_which_shape()
	{			
		int last_diff=10000;
		which_shape=0;
		int real_size=3100/SpaceCanvas.cam;
		for (int i=0;i<NUM_SHAPE_SIZES; i++)			
		{
			int now_diff=Math.abs(shape_size[i]-real_size);
			if (now_diff<last_diff)
			{
				which_shape=i; last_diff=now_diff;
			}
		}
	}

	public void draw(Graphics g)
	{			
		int ss= shape_size[which_shape]/2;
		
		// Lives from 0 down to -31 mean the ship is exploding. Each draw shows frame -lives/2 and
		// steps lives down, so a kill that sets lives to -12 starts at frame 6 and ends at frame
		// 15.
		if (lives<=0 && lives>(-32))
		{
			sprite.setImage(spaceCanvas.explode_im32[-lives/2],32,32);
			sprite.setPosition( spaceCanvas.get_scr_pos(posX) -15 +spaceCanvas.width/2,spaceCanvas.get_scr_pos(posY) -15 +spaceCanvas.height/2);
			lives--;
			return;
		} else
		{
			// Image and collision box are replaced only when heading or zoom changed; the box is
			// inset by a sixth of the size, 4 pixels for a 24-pixel sprite.
			if (old_dir!=dir || old_size!=which_shape)
			{
				sprite.setImage(iShape[which_shape][dir],shape_size[which_shape],shape_size[which_shape]);				
				old_dir=dir;
				old_size=which_shape;	
				int margin=shape_size[which_shape]/6;
				sprite.setCollisionRectangle(margin,margin, shape_size[which_shape]-margin, shape_size[which_shape]-margin);	
			}
			sprite.setPosition( spaceCanvas.get_scr_pos(posX) -ss +spaceCanvas.width/2,spaceCanvas.get_scr_pos(posY) -ss +spaceCanvas.height/2);
		}
	}


	public boolean live()
	{	

		// Cooldowns tick down every frame, even while the ship is exploding.
		rotate_counter--;
		wep_out_counter[0]--;
		wep_out_counter[1]--;

		// -31 or less means the explosion has finished, and the caller gets false.
		if (lives<=-31)
			return false;

		if (strat_enabled && lives>0)
		{	

			int translate_dir=-6-dir; //We have to make "+180 degrees" (they're on the other side of the 0) of +180 degrees=+6 directions			
			{				
				// Adding -6-dir and 24 before the modulo makes 6 mean already aligned. With dir 3,
				// dest 4 gives (4-9+24)%12 = 7 and turns +1, dest 2 gives 5 and turns -1, and dest
				// 3 gives 6 and holds.
				int strat_dest_dir_diff= ( strat_dest_dir +translate_dir +24)%12 ;
				
				if (strat_dest_dir_diff<6)
				{
					rotate(-1);
				} else
				if (strat_dest_dir_diff>6)
				{
					rotate(1);
				} 
			}

			if (strat_fire[0])
			{
				fire(0);		
			}
			if (strat_fire[1])
			{
				fire(1);		
			}

			if (strat_accelerate)
			{
				accelerate();
			}
		}

		// Velocity is applied once per tick, after any pilot acceleration.
		posX+=spdX;
		posY+=spdY;
					
		return lives>-31;//-32 to +32 	
	}	

	private int signum(int a)
	{
		if (a==0)
			return 0;
		else
			return (a>=0?1:-1);
	}

	private boolean accelerate()
	{

		// Index (dir+9)%12 turns the heading into the angle the sin/cos tables use; the tables are
		// scaled by 1000, hence the division below.
		int sin=spaceCanvas._sin[(dir+9)%12];
		int cos=spaceCanvas._cos[(dir+9)%12];

		int optimalX=maxSpd*cos/1000;
		int optimalY=maxSpd*sin/1000;

		boolean was_below=spdX<=optimalX;
		spdX+=signum(optimalX-spdX)*acc;
		boolean now_below=spdX<=optimalX;
		if (was_below!=now_below)
			spdX=optimalX;

		was_below=spdY<=optimalY;
		spdY+=signum(optimalY-spdY)*acc;
		now_below=spdY<=optimalY;
		if (was_below!=now_below)
			spdY=optimalY;

		return true;
	}

	private boolean fire(int active_wep)
	{
		// The cooldown is reloaded as soon as it has expired, even if the ammunition check below
		// then refuses the shot.
		if (wep_out_counter[active_wep]>=0)
			return false;
		else
			wep_out_counter[active_wep]=wep_out_spd[active_wep];		

		if (wep[active_wep].unused_wep_num<wep_out_at_once[active_wep])
			return false;		//Imposible to fire so soon because there aren't enough resources (weapons).		

		int sin,cos,e_rotated,f_rotated;
		// The switch runs once per shot of a trigger pull, wep_out_at_once times.
		for (int out_now=0; out_now<wep_out_at_once[active_wep];out_now++)		
		switch (wep[active_wep].weapon_name_int)
		{
		case Weapon.BUMBUM://MINES
			sin=SpaceCanvas._sin[(dir+6)%12];
			cos=SpaceCanvas._cos[(dir+6)%12];
			// Rotates the mount point, taken relative to the 15,15 center, by the heading;
			// dividing the 1000-scaled product by 10 gives 100 world units per source pixel.
			e_rotated=((wep_out[active_wep][active_wep_out[active_wep]][0]-15)*cos+(wep_out[active_wep][active_wep_out[active_wep]][1]-15)*sin)/10;
			f_rotated=((wep_out[active_wep][active_wep_out[active_wep]][0]-15)*sin-(wep_out[active_wep][active_wep_out[active_wep]][1]-15)*cos)/10;		
			// Mines need eight free slots. Eight are laid, with lifetimes from one eighth up to
			// the full MAX_LIFETIME, and only the last gets true as its final argument.
			if (wep[active_wep].unused_wep_num>=8)			
			{
				for (int k=1;k<8;k++)
					wep[active_wep].create_new(posX+e_rotated,posY+f_rotated,spdX,spdY,dir,wep[active_wep].MAX_LIFETIME*k/8,false);

				wep[active_wep].create_new(posX+e_rotated,posY+f_rotated,spdX,spdY,dir,wep[active_wep].MAX_LIFETIME*8/8,true);
			}
					
		break;
		case Weapon.PROTONA://FIGHTING DRONE
				// Drones cannot be launched at or below a quarter of maxLives, and each successful
				// launch costs maxLives/15 lives.
				if (lives<=(maxLives/4))
					break;

			// A positive x on the second mount point means shots alternate between the two mounts.
			if (wep_out[active_wep][1][0]>0)	//multiple points = [Ar.length][X,Y]
				active_wep_out[active_wep]=(active_wep_out[active_wep]+1)%2;

			sin=SpaceCanvas._sin[(dir+6)%12];
			cos=SpaceCanvas._cos[(dir+6)%12];
			e_rotated=((wep_out[active_wep][active_wep_out[active_wep]][0]-15)*cos+(wep_out[active_wep][active_wep_out[active_wep]][1]-15)*sin)/10;
			f_rotated=((wep_out[active_wep][active_wep_out[active_wep]][0]-15)*sin-(wep_out[active_wep][active_wep_out[active_wep]][1]-15)*cos)/10;
			if (wep[active_wep].create_new(posX+e_rotated,posY+f_rotated,spdX,spdY,dir,-1,true))
			{
				lives -= (maxLives/15);				
			}	//Create the weapon in the correct position/dir/speed
		break;
		case Weapon.TELEPORT://HYPERSPACE
			//Move to a random location
			posX=(Math.abs(spaceCanvas.random.nextInt()) %(spaceCanvas.width*spaceCanvas.maxcam/4))+spaceCanvas.width*spaceCanvas.maxcam/5;
			posY=(Math.abs(spaceCanvas.random.nextInt()) %(spaceCanvas.height*spaceCanvas.maxcam/4))+spaceCanvas.height*spaceCanvas.maxcam/5;
			spaceCanvas.info_time=6;
		break;
		case Weapon.FLAMEWEP2://EMP TORPEDO
			int distX,distY,enemy_dir;
			distX=enemy_ship.posX-posX;
			distY=-(enemy_ship.posY-posY);
			enemy_dir=Weapon.get_arc_tan(distX,distY);//0-11
			// Four torpedoes start 1000 units off each diagonal corner of the ship, all heading
			// along the bearing to the enemy.
			wep[active_wep].create_new(posX-1000,posY-1000,spdX,spdY,enemy_dir,-1,true);
			wep[active_wep].create_new(posX-1000,posY+1000,spdX,spdY,enemy_dir,-1,true);
			wep[active_wep].create_new(posX+1000,posY-1000,spdX,spdY,enemy_dir,-1,true);
			wep[active_wep].create_new(posX+1000,posY+1000,spdX,spdY,enemy_dir,-1,true);
		break;
		default:
			if (wep_out[active_wep][1][0]>0)	//multiple points = [Ar.length][X,Y]
				active_wep_out[active_wep]=(active_wep_out[active_wep]+1)%2;

			sin=SpaceCanvas._sin[(dir+6)%12];
			cos=SpaceCanvas._cos[(dir+6)%12];
			e_rotated=((wep_out[active_wep][active_wep_out[active_wep]][0]-15)*cos+(wep_out[active_wep][active_wep_out[active_wep]][1]-15)*sin)/10;
			f_rotated=((wep_out[active_wep][active_wep_out[active_wep]][0]-15)*sin-(wep_out[active_wep][active_wep_out[active_wep]][1]-15)*cos)/10;
			wep[active_wep].create_new(posX+e_rotated,posY+f_rotated,spdX,spdY,dir,-1,true);	//Create the weapon in the correct position/dir/speed					
		}

		return true;
	}

	public boolean rotate(int diff)
	{
		if (rotate_counter>=0)
			return false;
		
		// Adding 12 keeps the result in 0..11 when diff is -1 at dir 0.
		dir=(dir+12+diff)%12;
		rotate_counter=rotSpd;
		return true;
	}

	public int keyStates(int key)
	{
		// An exploding ship hands keys back unused and caches nothing.
		if (lives<0)
			return key;

		// Keys collect in key_cache until their action succeeds: left rotates by -1, right by +1,
		// up accelerates, down fires weapon 0 and fire fires weapon 1.
		key_cache|=key;

		if (key_cache==0)
			return 0;

		if ((key_cache&GameCanvas.LEFT_PRESSED)>0)
		{if (rotate(-1))
			key_cache-=GameCanvas.LEFT_PRESSED;
		}

		if ((key_cache&GameCanvas.RIGHT_PRESSED)>0)
		{if (rotate(1))
			key_cache-=GameCanvas.RIGHT_PRESSED;
		}

		if ((key_cache&GameCanvas.UP_PRESSED)>0)
		{
			if (accelerate())
				key_cache-=GameCanvas.UP_PRESSED;
		}

		if ((key_cache&GameCanvas.DOWN_PRESSED)>0)
		{if  (wep_out_counter[0]>5)
			{
				fire(0);
				key_cache-=GameCanvas.DOWN_PRESSED;
			} else if (fire(0))
				key_cache-=GameCanvas.DOWN_PRESSED;
		}

		if ((key_cache&GameCanvas.FIRE_PRESSED)>0)
		{if  (wep_out_counter[1]>5)
			{
				fire(1);
				key_cache-=GameCanvas.FIRE_PRESSED;
			} else if (fire(1))
				key_cache-=GameCanvas.FIRE_PRESSED;
		}

		return key_cache;//what didnt get executed yet.
	}


	public boolean hit(int damage)
	{
		if (lives<=0)
		{
			// After death, hits are ignored, but a ufowep1 primary has its first projectile's
			// lifetime cleared.
			if (wep[0].weapon_name.compareTo("ufowep1")==0)
				wep[0].life_time[0]=0;			

			return false;
		}

		// Damage is divided by armor, so armor 2 halves each hit.
		lives-=(damage/armor);

		if (lives<=0)
		{
			sprite.setImage(spaceCanvas.explode_im32[6],32,32);
			// -12 starts the explosion sequence that draw plays out.
			lives=-12;
			return false;
		}
		return true;
	}

	public void ships_swapped()
	{
		strat_towards_enemy=-1*strat_towards_enemy;
		// Approach and retreat swap, and the stall count starts over.
		strat_want_to_turn_back=0;
	}

	public void think()
	{		
		strat_fire[0]=false;
		strat_fire[1]=false;

		// With the enemy dead or exploding nothing is fired, while the last heading and thrust
		// orders stay.
		if (enemy_ship.lives<=0)
			return;//nothing to think about..

		int distX=enemy_ship.posX-posX;
		int distY=-(enemy_ship.posY-posY);
		int enemy_dir=Weapon.get_arc_tan(distX,distY);//0-11
		boolean[] close_enough_for_wep=new boolean[2];
		long dist_2=distX*distX+distY*distY; 
		long enemy_speed_2=enemy_ship.spdX*enemy_ship.spdX + enemy_ship.spdY*enemy_ship.spdY;
		
		
		// The ufo pilot always thrusts and steers by range bands based on wep[0].acc; other ships
		// use the general pilot below.
		if (filename.compareTo("ufo")==0)
		{		
			strat_accelerate=true;
			
			boolean near_54=enemy_ship.is_nearer_than(posX,posY,wep[0].acc*5/4);
			boolean near_full=enemy_ship.is_nearer_than(posX,posY,wep[0].acc);
			boolean near_34=enemy_ship.is_nearer_than(posX,posY,wep[0].acc*3/4);
			boolean near_12=enemy_ship.is_nearer_than(posX,posY,wep[0].acc/2);
			
			if (wep_out_counter[0]<=0)
			if (near_full)			
				fire(0);
			
			// While its first projectile is alive it circles. It heads straight in when out of
			// range, three steps (90 degrees) off the bearing inside range, and four steps inside
			// half range.
			if (wep[0].life_time[0]>0)
			{
				if (!near_full)
				{
					//far, head towards the enemy
					strat_dest_dir=enemy_dir;
				}	else
				if (near_full && !near_34)
				{
					strat_dest_dir=(enemy_dir+3)%12;
				}  else
				if (near_34 && !near_12)
				{
					strat_dest_dir=(enemy_dir+3)%12;
				}  else					
				//close, turn further away
				{
					strat_dest_dir=(enemy_dir+4)%12;
				}
			} else		
			if (wep_out_counter[0]>0)
			{					
				if (strat_towards_enemy==0)
					strat_towards_enemy=1;				
					
				long dist_target_2=(long)(strat_targetX-posX)*(strat_targetX-posX)+(long)(strat_targetY-posY)*(strat_targetY-posY);
					
				if ((dist_target_2+100) >= strat_last_dist_target_2)					
					strat_want_to_turn_back++;
				else
					if (strat_want_to_turn_back>=0)
						strat_want_to_turn_back=0;				
				strat_last_dist_target_2=dist_target_2;
				
				if ((strat_want_to_turn_back>=3 || strat_targetX==0) || is_nearer_than(strat_targetX,strat_targetY,4000) )
				{//go to random position
					strat_targetX=(Math.abs(spaceCanvas.random.nextInt()) %(spaceCanvas.width*spaceCanvas.maxcam/4))+spaceCanvas.width*spaceCanvas.maxcam/5;
					strat_targetY=(Math.abs(spaceCanvas.random.nextInt()) %(spaceCanvas.height*spaceCanvas.maxcam/4))+spaceCanvas.height*spaceCanvas.maxcam/5;
					// Random signs spread targets over all four quadrants around the origin.
					if (spaceCanvas.random.nextInt()<0)
						strat_targetX=strat_targetX*-1; 
					if (spaceCanvas.random.nextInt()<0)
						strat_targetY=strat_targetY*-1; 
				}
	
				strat_dest_dir=Weapon.get_arc_tan(strat_targetX-posX,-strat_targetY+posY);//0-11									
			}
		
		else	
		if (near_54)
		{
			strat_dest_dir=(enemy_dir+4)%12;
		} else			
		{
			strat_dest_dir=enemy_dir;
		}	
					
			
		} else
		{
			// Weapon reach is lifetime times speed, projected on the bearing; the enemy is in
			// range when each axis distance is below that projection plus 3000.
			int wep_max_distance=wep[0].MAX_LIFETIME *wep[0].maxSpd;
			int sin=SpaceCanvas._sin[(enemy_dir+9)%12];
			int cos=SpaceCanvas._cos[(enemy_dir+9)%12];
			int max_distX=wep_max_distance *cos/1000;
			int max_distY=wep_max_distance *sin/1000;

			if (Math.abs(distX)<Math.abs(max_distX)+3000 && Math.abs(distY)<Math.abs(max_distY)+3000)
			{
				close_enough_for_wep[0]=true;
			} else
			{
				close_enough_for_wep[0]=false;
			}

			int strat_dest_dir_diff0=Math.abs(enemy_dir-dir);
			if (strat_dest_dir_diff0>6) strat_dest_dir_diff0=12-strat_dest_dir_diff0;


			// Fires when in range and the heading is within one step of the bearing.
			if (close_enough_for_wep[0] && strat_dest_dir_diff0<2)
				strat_fire[0]=true;

			strat_accelerate=false;
			
			if (close_enough_for_wep[0])
				strat_dest_dir=enemy_dir;
			else
			{

				if (strat_towards_enemy==0)
					strat_towards_enemy=1;

				// Closing in should shrink dist_2 and falling back should grow it, each by more
				// than 100. Six thinks without that flip the mode; after -5 it takes eleven more
				// stalled thinks to flip again.
				if ((dist_2+100) >= strat_last_dist_2 && strat_towards_enemy==1)
					strat_want_to_turn_back++;
				else
					if ((dist_2-100) <= strat_last_dist_2 && strat_towards_enemy==-1)
						strat_want_to_turn_back++;					
					else
						if (strat_want_to_turn_back>=0)
							strat_want_to_turn_back=0;

				if (strat_want_to_turn_back>=6)
				{
					//try to move the other way right away.
					strat_towards_enemy*=-1;
					strat_want_to_turn_back=-5;//continue for 5 more
				}

				if (strat_towards_enemy==1)
				{
					// Beyond 20000 units (400000000 squared) it aims straight at the enemy; closer
					// in it aims one step off, and thrusts only when exactly on that heading.
					if (dist_2>400000000)
						strat_dest_dir=enemy_dir;
					else
						strat_dest_dir=(enemy_dir+1)%12;

					if (strat_dest_dir==dir)
						strat_accelerate=true;
				}

				if (strat_towards_enemy==-1)
				{
					strat_dest_dir=(enemy_dir+6)%12;
					if (Math.abs(strat_dest_dir-dir)<4 || Math.abs(strat_dest_dir-dir)>8)
						strat_accelerate=true;
				}


			}

			// Names whose text after the first character is wing, such as xwing, ywing and awing,
			// request the second weapon on every think.
			if (filename.substring(1).compareTo("wing")==0)
				strat_fire[1]=true;
		}

		// Saved for the next think's stall check.
		strat_last_dist_2=dist_2;
	}

	public void reinit(int _posX,int _posY)
	{
		// Restores position, speed, lives, weapons and mount choice for a new round; heading,
		// cooldowns and pilot state keep their values.
		posX=_posX;posY=_posY; 
		spdX=spdY=0;
		lives=maxLives;
		wep[0].reinit();wep[1].reinit();		
		active_wep_out[1]=active_wep_out[0]=0;
	}

	public boolean is_nearer_than(int x,int y,int dist)
	{		
		// Square test: both axis distances must be below dist, rather than the straight-line
		// distance.
		if (Math.abs(posX-x)<dist && Math.abs(posY-y)<dist)
			return true;
		else
			return false;
	}
	
	
	public void limit_speed()
	{
		// Finds the travel heading as one of 12 steps, builds a maxSpd vector along it, and clamps
		// each component whose magnitude exceeds that vector's.
		int _dir=Weapon.get_arc_tan(spdX,-spdY);		

		int sin=SpaceCanvas._sin[(_dir+9)%12];
		int cos=SpaceCanvas._cos[(_dir+9)%12];

		int optimalX=maxSpd*cos/1000;
		int optimalY=maxSpd*sin/1000;
		
		if ( Math.abs(optimalX)<Math.abs(spdX) )
				spdX=optimalX;
		
		if ( Math.abs(optimalY)<Math.abs(spdY) )
			spdY=optimalY;		
	}
}
