/*
 * Manages a fixed pool of projectiles for one ship. init reads speed, turn rate, damage, pool size
 * and lifetime from a resource, builds rotated images and appends one hidden sprite per slot to
 * the layer manager. Each tick, create_new fills a free slot, live advances motion, homing and
 * explosions, translate shifts positions, and draw places sprites at the size index chosen by the
 * static get_which_shape. Slot state lives in life_time: positive means flying, zero means free,
 * negative is an explosion frame count. init must run first because it allocates every per-slot
 * array.
 */
package Space;

import com.siemens.mp.color_game.Layer;
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.color_game.Sprite;
import com.siemens.mp.game.Vibrator;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Weapon
{
	int MAX_WEAPONS = 20;
	int MAX_LIFETIME = 30;
    
	private static final int shape_width = 9;
    private byte[][] shape;
    
    public int[] posX, posY;
	private int _counter = 0;
	private int[] dir, spdX, spdY, rotNow;
	private int reloadSpd = 0;
	public int  acc = 0, maxSpd = 1000, rotSpd = 0, damage = 0;
	private boolean is_targeting = false;
    static final int NUM_SHAPE_SIZES = 3;
    private static int[] shape_size = new int[NUM_SHAPE_SIZES];
	private Image[][] iShape = new Image[NUM_SHAPE_SIZES][12];
    private boolean[][] shape_rotated = new boolean[NUM_SHAPE_SIZES][12];
	public Sprite[] sprite;
	public int[] life_time;
	private int[] old_dir;
	private int old_size = -1;
    private String weapon_BMP_name;
	private Ship my_ship, enemy_ship;

	public String weapon_name = "";
	public int weapon_name_int = -1;
	
	public static final int BUMBUM = 1, PROTONA = 2, TELEPORT = 3, FLAMEWEP2 = 4,
							UFOWEP1 = 5, UFOWEP2 = 6;
	
	public int unused_wep_num;
	
	private boolean[] visible = new boolean[MAX_WEAPONS];
    private static int which_shape = 0;
	private int max_life_time4;
	
	SpaceCanvas spaceCanvas;

    public void init(String filename, SpaceCanvas _spaceCanvas,
			LayerManager layMan, Ship my_ship) 
	{
		this.my_ship = my_ship;
		weapon_name = filename;
		enemy_ship = my_ship.enemy_ship;

		// Only these six names get a type code; any other name leaves weapon_name_int at -1, which
		// gives ordinary flight and a plain hide on expiry.
		if (filename.compareTo("bumbum") == 0) {
			weapon_name_int = BUMBUM;
		} else if (filename.compareTo("protona") == 0) {
			weapon_name_int = PROTONA;
		} else if (filename.compareTo("teleport") == 0) {
			weapon_name_int = TELEPORT;
		} else if (filename.compareTo("flamewep2") == 0) {
			weapon_name_int = FLAMEWEP2;
		} else if (filename.compareTo("ufowep1") == 0) {
			weapon_name_int = UFOWEP1;
		} else if (filename.compareTo("ufowep2") == 0) {
			weapon_name_int = UFOWEP2;
		}
		
		spaceCanvas = _spaceCanvas;

		InputStream is = null;
		try {
			is = getClass().getResourceAsStream(filename + ".dat");
			if (is == null) {
				throw new IOException("hehe");
			}

			// Values are read in this fixed order; if the resource is missing, the exception is
			// swallowed and the field defaults of 20 slots and lifetime 30 stay in force.
			weapon_BMP_name = SpaceCanvas.readS(is);
			maxSpd = SpaceCanvas.readInt(is);
			acc = SpaceCanvas.readInt(is);
			rotSpd = SpaceCanvas.readInt(is);
			damage = SpaceCanvas.readInt(is);
			MAX_WEAPONS = SpaceCanvas.readInt(is);
			MAX_LIFETIME = SpaceCanvas.readInt(is);
			is.close();

			if (rotSpd != 0) {
				is_targeting = true;
			}
		} catch (IOException e) {
		}

		// A quarter of the lifetime marks where a PROTONA projectile changes phase; a lifetime of
		// 30 gives 7.
		max_life_time4 = MAX_LIFETIME / 4;
		unused_wep_num = MAX_WEAPONS;
		posX = new int[MAX_WEAPONS];
		posY = new int[MAX_WEAPONS];
		dir = new int[MAX_WEAPONS];
		spdX = new int[MAX_WEAPONS];
		spdY = new int[MAX_WEAPONS];
		sprite = new Sprite[MAX_WEAPONS];
		life_time = new int[MAX_WEAPONS];
		old_dir = new int[MAX_WEAPONS];
		rotNow = new int[MAX_WEAPONS];
		visible = new boolean[MAX_WEAPONS];
		
		int e;
		for (e = 0; e < MAX_WEAPONS; e ++ ) old_dir[e] = -1;
		for (e = 0; e < MAX_WEAPONS; e ++ ) rotNow[e] = rotSpd;
		for (e = 0; e < MAX_WEAPONS; e ++ ) life_time[e] = 0;

		for (e = 0; e < NUM_SHAPE_SIZES; e ++ ) {
			int now_cam = (spaceCanvas.mincam * (2 - e) + spaceCanvas.maxcam * e) / 2;
			shape_size[e] = 900 / now_cam;
		}
		shape_size[0] = 9;
		shape_size[1] = 6;
		shape_size[2] = 3;
		
		shape = new byte[shape_width][shape_width];
        shape = spaceCanvas.loadBMP(weapon_BMP_name + ".bmp", shape_width, shape_width);
		iShape = spaceCanvas.rotate_shapes(NUM_SHAPE_SIZES, shape_size, shape_width, shape);
		
		for (e = 0; e < MAX_WEAPONS; e ++ ) {
	    	sprite[e] = new Sprite(iShape[0][0]);
			sprite[e].setVisible(false);
			layMan.append(sprite[e]);
		}
    }
	
    /**
     * Picks the stored size nearest the on-screen size 900 / cam, and strict comparison keeps the
     * lower index on ties. With cam 200 the target is 4, the differences are 5, 2 and 1, so index
     * 2 wins.
     */
    public static void get_which_shape()
    {
		int last_diff = 10000, now_diff;
		which_shape = 0;
    	int real_size = 900 / SpaceCanvas.cam;

    	for (int e = 0; e < NUM_SHAPE_SIZES; e ++ ) {
			now_diff = Math.abs(shape_size[e] - real_size);
    		if (now_diff < last_diff) {
    			which_shape = e;
				last_diff = now_diff;
    		}
    	}		
    }
    
    public void draw(Graphics g) 
    {
		int ss = shape_size[which_shape] / 2;

		for (int e = 0; e < MAX_WEAPONS; e ++ ) {
			if (life_time[e] > 0) {
				// The image is only replaced when the size index changed since the last draw or
				// the slot turned; old_dir caches each slot's last direction.
				if (old_size != which_shape || old_dir[e] != dir[e]) {
					sprite[e].setImage(iShape[which_shape][dir[e]], shape_size[which_shape], shape_size[which_shape]);
					old_dir[e] = dir[e];
				}

				sprite[e].setPosition(spaceCanvas.get_scr_pos(posX[e]) - ss + spaceCanvas.width / 2, 
								spaceCanvas.get_scr_pos(posY[e]) - ss + spaceCanvas.height / 2);
			}
			else if (life_time[e] < 0) {
				// Explosion values -1 to -8 map to frames 0 to 7 of the 16-pixel explosion image,
				// which is centred by the offset of 8.
				sprite[e].setFrame(-life_time[e]-1);
				sprite[e].setPosition(spaceCanvas.get_scr_pos(posX[e]) - 8 + spaceCanvas.width / 2,
						spaceCanvas.get_scr_pos(posY[e]) - 8 + spaceCanvas.height / 2);
			}
		}

		old_size = which_shape;
    }

    public void live() 
    {
		int maxlives8 = my_ship.maxLives / 8;
		for (int e = 0; e < MAX_WEAPONS; e ++ )
			if (life_time[e] > 0) {
                if (weapon_name_int == PROTONA) {
                    // A PROTONA projectile chases the enemy while more than a quarter of its life
                    // remains, then turns back toward its own ship. If its ship is below an eighth
                    // of max lives or the enemy has no lives left, the remaining life is cut to
                    // that quarter at once.
                    if ( (my_ship.lives < maxlives8 || enemy_ship.lives <= 0)
                         && life_time[e] > max_life_time4) {
                        life_time[e] = max_life_time4;
                    }
                    if (life_time[e] > max_life_time4) accelerate(e, true);
                            else accelerate(e, false);
                }
                else accelerate(e, true);

				posX[e] += spdX[e];
				posY[e] += spdY[e];
				life_time[e]--;
				if (life_time[e] == 0){
					// A BUMBUM slot is freed when its explosion ends, below.
					if (weapon_name_int != BUMBUM) unused_wep_num++;

					// Damage is added once for each ring of Manhattan distance 3000, 6000, 9000
					// and 12000 that holds the enemy, on top of the base. At distance 5000 three
					// rings count, so the hit is 4 × damage; beyond 12000 no hit is applied.
					if (weapon_name_int == BUMBUM) {
						int derived_damage = damage, f, dist = 3000;
						for (f = 0; f < 4; f ++ ) {
							if (Math.abs(enemy_ship.posX - posX[e]) +
								Math.abs(enemy_ship.posY - posY[e]) < dist) {
									derived_damage += damage;
							}
							dist += 3000;
						}
						exploded(e);
						visible[e] = true;
						sprite[e].setVisible(visible[e]);

						if (derived_damage != damage) {
							enemy_ship.hit(derived_damage);
							if (my_ship.strat_enabled) Vibrator.triggerVibrator(30);
						}
					}
					
					else sprite[e].setVisible(false);
				}
			}
			else if (life_time[e] < 0) {
				// Explosions count down from -1, and the slot is freed after -8.
				life_time[e]--;
				if (life_time[e] < - 8) {
					life_time[e] = 0;
					sprite[e].setVisible(false);
					unused_wep_num++;
				}
			}
    }

    /**
     * Maps a vector to one of 12 sectors: 0 on positive y, 3 on positive x, 6 on negative y and 9
     * on negative x. It compares y/x, scaled by 1000, against fixed thresholds in each quadrant.
     * For x = 1000 and y = 500 the ratio is 500, which gives 2.
     */
    public static int get_arc_tan(int x, int y)
    {
    	if (x == 0) {
    		if (y <= 0) return 6;
    		else return 0;
    	}

    	int tan = y * 1000 / x;

    	// y-axis positive means opposite in java with a normal human's mind

		if (x < 0) {
			if (y <= 0) {
				if (tan < 267) return 9;
				if (tan < 1000) return 8;
				if (tan < 3732) return 7;
				return 6;
			} else {
				if (tan > -267) return 9;
				if (tan > -1000) return 10;
				if (tan > -3732) return 11;
				return 0;
			}
		} else {
			if (y <= 0) {
				if (tan > -267) return 3;
				if (tan > -1000) return 4;
				if (tan > -3732) return 5;
				return 6;
			} else {
				if (tan < 267) return 3;
				if (tan < 1000) return 2;
				if (tan < 3732) return 1;
				return 0;
			}
		}
    }

	private int get_optimum_dir(Ship shi, int which)
	{
		int distX = shi.posX - posX[which];
		// Y is negated, so a target with a smaller Y gives a positive y and therefore direction 0.
		int distY = -(shi.posY - posY[which]);
		
		return get_arc_tan(distX, distY);
	}
	
	private void accelerate(int e, boolean is_enemy_ship) 
    {
		// Homing turns one step every rotSpd calls, counted by rotNow. The bearing is shifted so
		// that 6 means dead ahead: below 6 the projectile turns one step down, above 6 one step
		// up. With dir 0 and the target at 3, (3 - 6 + 24) % 12 = 9, so dir becomes 1, and speed
		// is reset to maxSpd along it.
		if (is_targeting) {
			if (rotNow[e] == 0) {
				int opti;
				if (is_enemy_ship) opti = get_optimum_dir(enemy_ship, e);
				else opti = get_optimum_dir(my_ship, e);
				int translate_dir = -6 - dir[e];
				opti = (opti + translate_dir + 24) % 12;
				if (opti < 6) dir[e] = (dir[e] + 11) % 12;
				else if (opti > 6) dir[e] = (dir[e] + 1) % 12;
	    		spdX[e] = maxSpd * SpaceCanvas._cos[(dir[e]+9)%12] / 1000;
	    		spdY[e] = maxSpd * SpaceCanvas._sin[(dir[e]+9)%12] / 1000;
				rotNow[e] = rotSpd;
			}
			rotNow[e] --;
		}
    }

    public boolean create_new(int posX, int posY, int spdX, int spdY, int dir,
			int _life_time, boolean _visible) 
    {
		if (unused_wep_num == 0) return false;

        for(int e = 0; e < MAX_WEAPONS; e ++ )
			if (life_time[e] == 0) {
				this.posX[e] = posX; this.posY[e] = posY;
				// The sprite is parked off screen until draw places it; old_dir -1 below forces
				// draw to set the image for the new direction.
				sprite[e].setPosition(-1000, -1000);
				this.dir[e] = dir;
				// Unguided shots add the launcher's velocity, while homing shots start at maxSpd
				// alone.
				if (!is_targeting) {
		    		this.spdX[e] = spdX + maxSpd * SpaceCanvas._cos[(this.dir[e]+9)%12] / 1000;
		    		this.spdY[e] = spdY + maxSpd * SpaceCanvas._sin[(this.dir[e]+9)%12] / 1000;
                }
                else {
		    		this.spdX[e] = maxSpd * SpaceCanvas._cos[(this.dir[e]+9)%12] / 1000;
		    		this.spdY[e] = maxSpd * SpaceCanvas._sin[(this.dir[e]+9)%12] / 1000;
                }
                // Passing -1 requests the default MAX_LIFETIME.
                if (_life_time != -1) life_time[e] = _life_time;
		    	else life_time[e] = MAX_LIFETIME;
                this.visible[e] = _visible;
		    	sprite[e].setVisible(this.visible[e]);
		    	old_dir[e] = -1;

                unused_wep_num--;

                return true;
            }

        return false;
    }

	/**
	 * Shifts every slot, free ones included. For PROTONA, slots at or below a quarter of life,
	 * which are heading home, use the second offset.
	 */
	public void translate(int trX, int trY, int trX2, int trY2) 
    {
		if (weapon_name_int == PROTONA) {
			for (int e = 0; e < MAX_WEAPONS; e ++ )
				if (life_time[e] > max_life_time4) {
					posX[e] -= trX;
					posY[e] -= trY;
				}
				else {
					posX[e] -= trX2;
					posY[e] -= trY2;
				}
		}
		else {
			for (int e = 0; e < MAX_WEAPONS; e ++ ) {
				posX[e] -= trX;
				posY[e] -= trY;
			}
		}
    }

	public void exploded(int which)
	{
		life_time[which] = -1;
		sprite[which].setImage(spaceCanvas.explode_im, 16, 16);
		sprite[which].setPosition(spaceCanvas.get_scr_pos(posX[which]) - 8 + spaceCanvas.width / 2, 
				spaceCanvas.get_scr_pos(posY[which]) - 8 + spaceCanvas.height / 2);
	}

	/**
	 * Frees every slot and resets the turn counters without reallocating, so init's pool size
	 * still applies.
	 */
	public void reinit() 
	{
		for (int e = 0; e < MAX_WEAPONS; e ++ ) {
			life_time[e] = 0;
			sprite[e].setVisible(false);
			old_dir[e] = -1;
			rotNow[e] = rotSpd;
		}
		
		unused_wep_num = MAX_WEAPONS;
	}
}
