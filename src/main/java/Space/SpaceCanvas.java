/*
 * Runs a two-ship space duel on a game canvas. A 100 ms timer task reads keys, runs the second
 * ship's think step, advances ships and weapons, re-centres the world on the ships' midpoint,
 * eases the zoom, wraps ships at the edges, resolves hits and repaints. Positions are kept in
 * world units and divided by the shared static cam to get pixel offsets, so every drawing step
 * depends on cam. init must be called first. The first tick loads music, images, ships and stars,
 * and a ship's death tears that state down and returns to the selection screen.
 */
package Space;

import com.siemens.mp.color_game.GameCanvas;
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.color_game.Sprite;
import com.siemens.mp.game.Vibrator;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpaceCanvas extends GameCanvas {
	
 private Timer timer;
 private Space_2 space;
 private Display display;
 private CommandListener listener;
 
 public int width,height;
 public int fh;
 private Font font;
 
 private MyTimerTask myTimerTask;
 
 public final int maxcam=500,mincam=100;
 /**
  * World units per screen pixel. It is eased by set_cam and clamped to 100..500 after each paint,
  * and it starts each round at 500.
  */
 public static int cam;
 
 private LayerManager layMan;
 
 private int spaceColor=0xffffff;//WHITE
 private int starColor=0x000000; //BLACK
 
 /**
  * frame_counter counts paints since old_time. fps keeps the last one-second total; old_time2 is
  * the time of the last think step in run.
  */
 private int frame_counter=0,fps=0;
 private long old_time=0,old_time2=0;
 
 final int STAR_NUMBER=15;
 private int [][] star_pos=new int [STAR_NUMBER][2];
 /**
  * Per-star parallax factor. equalize_poss moves each star by shift*dist/4, and stars whose
  * first-call factor exceeds 15 get the larger 3x3 sprite.
  */
 private int [] star_dist=new int [STAR_NUMBER];
 private Sprite [] star=new Sprite [STAR_NUMBER];
 private boolean stars_inited=false;
 
 private boolean initialized=false;
 public Random random;
 
 private Sprite bg;
 private boolean bg_visible=true;
 private Image bg_im;
 private int [] bg_pos=new int [2];
 
 private Image logo;
 
 public Image explode_im;
 public Image [] explode_im32=new Image [16];
 
 private boolean death_vibrator_triggered=false;
 
 private String ship_file0="",ship_file1="";
 private boolean ship0_reload=true,ship1_reload=true;
 public int info_time=0;
 private long time;
 
 /**
  * Counts one-second fps updates, so while cam exceeds 300 the marker around ship 0 flashes on
  * every third update.
  */
 private int rect_around_ship_counter=3;
 
 private int songnum=-1;
 private final int MAX_SONGS=3;
 
 private boolean paused=false;
 
 private boolean bg_enabled=true;
 public boolean music_enabled=true;
 
 /**
  * Decremented every tick. Velocities are swapped only when it is at most 0, after which it is set
  * to 7, so overlapping ships trade speeds at most once per 7 ticks.
  */
 public int collision_time=0;
 
 private int width2,width_maxcam,height2,height_maxcam;
 
 Ship [] ship = new Ship[2];
 Weapon [][] weapon = new Weapon[2][2];
 
 /**
  * Sine and cosine of k*30 degrees scaled by 1000. For example _sin[1]=500 and _cos[1]=866 for 30
  * degrees.
  */
 public static int [] _sin= {0 ,500 ,866 ,1000 ,866 ,500 ,0 ,-500 ,-866 ,-1000 ,-866 ,-500};
 public static int [] _cos= {1000 ,866 ,500 ,0 ,-500 ,-866 ,-1000 ,-866 ,-500 ,0 ,500 ,866};
 
 int [] arr={1,2,3};
 
private static class MyTimerTask extends TimerTask{
 private final SpaceCanvas outer;
 public MyTimerTask(SpaceCanvas outer){
  this.outer = outer;
 }
 
 private void equalize_poss(){ //recentre both ships around the origin and move everything else along
 // The midpoint is subtracted from both ships. For example, x=1000 and x=3000 give a midpoint of
 // 2000 and become -1000 and 1000, so after this step ship 1 mirrors ship 0 (up to integer
 // rounding).
 int _2posX, _2posY;
 _2posX=(outer.ship[0].posX+outer.ship[1].posX)/2;
 outer.ship[0].posX-=_2posX;
 outer.ship[1].posX-=_2posX;
 _2posY=(outer.ship[0].posY+outer.ship[1].posY)/2;
 outer.ship[0].posY-=_2posY;
 outer.ship[1].posY-=_2posY;
 
 outer.bg_pos[0]-=_2posX/10;
 outer.bg_pos[1]-=_2posY/10;
 outer.weapon[0][0].translate(_2posX,_2posY,_2posX,_2posY);
 outer.weapon[0][1].translate(_2posX,_2posY,_2posX,_2posY);
 outer.weapon[1][0].translate(_2posX,_2posY,_2posX,_2posY);
 outer.weapon[1][1].translate(_2posX,_2posY,_2posX,_2posY);
 
 int wm=outer.width_maxcam;
 int wm2=wm/2;
 int hm=outer.height_maxcam;
 int hm2=hm/2;
 int _3wm2=3*wm2;
 int _3hm2=3*hm2;
 
 // wm equals width*maxcam. Adding 3*wm/2 before the modulo keeps the sum positive for moderate
 // shifts, so each coordinate wraps into -wm/2..wm/2-1. With width 101 that is -25250..25249.
 for(int e=0;e<outer.STAR_NUMBER;e++){
  outer.star_pos[e][0]=(outer.star_pos[e][0]+(-_2posX*outer.star_dist[e]/4)+_3wm2)%wm -wm2;
  outer.star_pos[e][1]=(outer.star_pos[e][1]+(-_2posY*outer.star_dist[e]/4)+_3hm2)%hm -hm2;
 }
 }
 
 private void check_collisions(){
  // Ship-on-ship contact counts only while both lives are at least 0. Each ship takes 200 damage
  // on every tick the sprites overlap, not just when the velocities swap.
  outer.collision_time--;
  //check ships for collisions
  if(outer.ship[0].lives>=0 && outer.ship[1].lives>=0){
    if(outer.ship[0].sprite.collidesWith(outer.ship[1].sprite,false)){
     if(outer.collision_time<=0){
      outer.collision_time=7;
      int spdX=outer.ship[0].spdX,spdY=outer.ship[0].spdY;
      outer.ship[0].spdX=outer.ship[1].spdX;
      outer.ship[0].spdY=outer.ship[1].spdY;
      outer.ship[1].spdX=spdX;
      outer.ship[1].spdY=spdY;
     }
     Vibrator.triggerVibrator(100);
     outer.ship[0].hit(200);
     outer.ship[1].hit(200);
     for(int e=0;e<=1;e++){
      outer.ship [e].limit_speed();
     }
    }
  }
  
  for(int now_ship=0;now_ship<=1;now_ship++){
  for(int which=0;which<=1;which++){
   Weapon cur_wep=outer.weapon[now_ship][which];
   // Behaviour depends on weapon_name_int. UFOWEP2 never hits. PROTONA damages the opponent while
   // life_time is above a quarter of MAX_LIFETIME (25 for a lifetime of 100), and it is not
   // removed on a hit. UFOWEP1 is a range test from the owner's position using acc. All other
   // types explode on contact.
   switch(cur_wep.weapon_name_int){
    case Weapon.UFOWEP2: break;
    case Weapon.PROTONA:
     int max_lifetime4=cur_wep.MAX_LIFETIME/4;
     for(int e=0;e<cur_wep.MAX_WEAPONS;e++){
      if(cur_wep.life_time[e]>max_lifetime4){
       if( cur_wep.sprite[e].collidesWith(
         outer.ship[ (now_ship+1)%2 ].sprite
        ,false)
       )  {
        //killed something
        outer.ship[ (now_ship+1)%2 ].hit(cur_wep.damage);
       }
      }else if(cur_wep.life_time[e]>0){ //late in its life: picked up by its own ship
       if( cur_wep.sprite[e].collidesWith(
         outer.ship[ (now_ship)].sprite
        ,false)  )
        {
         // A pickup is granted only to a ship with lives above 0. It adds maxLives/15 and retires
         // the item through life_time, unused_wep_num and visibility.
         if(outer.ship[now_ship].lives>0){
          outer.ship[now_ship].lives+=(outer.ship[now_ship].maxLives/15);
          cur_wep.life_time[e]=0;
          cur_wep.unused_wep_num++;
          cur_wep.sprite[e].setVisible(false);
         }
        }
      }
     }
     break;
    case Weapon.UFOWEP1:
     if(cur_wep.life_time[0]>0){
      if( outer.ship[ (now_ship+1)%2 ].is_nearer_than(outer.ship[now_ship].posX,outer.ship[now_ship].posY,cur_wep.acc)){
       outer.ship[ (now_ship+1)%2 ].hit(cur_wep.damage);
       // The vibration fires only when ship 1's beam reaches ship 0.
       if(now_ship==1) Vibrator.triggerVibrator(30);
      }
     }
     break;
    default:
     for(int e=0;e<cur_wep.MAX_WEAPONS;e++){
      if(cur_wep.life_time[e]>0){
       if( cur_wep.sprite[e].collidesWith(
         outer.ship[ (now_ship+1)%2 ].sprite
        ,false)  )
        {
         cur_wep.exploded(e);
         outer.ship[ (now_ship+1)%2 ].hit(cur_wep.damage);
        }
      }
     }
     break;
   }
  }
  }
 }
 
 private void check_ship_out_of_screen(){
  // Only ship 0 is tested because equalize_poss has just made ship 1 its mirror. Both ships are
  // reflected through the origin and pulled in by 2%; with width 101 the limit is 25250, and 25300
  // becomes -24794. Weapons are shifted by about twice the new coordinate: the owner's value goes
  // in the first pair and the other ship's in the second.
  if(Math.abs(outer.ship[0].posX)>outer.width_maxcam/2){
   outer.ship[0].posX=-outer.ship[0].posX*98/100;
   outer.ship[1].posX=-outer.ship[1].posX*98/100;
   outer.ship[0].ships_swapped();
   outer.ship[1].ships_swapped();
   outer.weapon[0][0].translate(2*outer.ship[0].posX*99/100,0,2*outer.ship[1].posX*99/100,0);
   outer.weapon[0][1].translate(2*outer.ship[0].posX*99/100,0,2*outer.ship[1].posX*99/100,0);
   outer.weapon[1][0].translate(2*outer.ship[1].posX*99/100,0,2*outer.ship[0].posX*99/100,0);
   outer.weapon[1][1].translate(2*outer.ship[1].posX*99/100,0,2*outer.ship[0].posX*99/100,0);
   outer.init_stars();
   // Setting info_time freezes input and game logic for 10 ticks while shrinking rectangles mark
   // both ships.
   outer.info_time=10;
  }
  if(Math.abs(outer.ship[0].posY)>outer.height_maxcam/2){
   outer.ship[0].posY=-outer.ship[0].posY*98/100;
   outer.ship[1].posY=-outer.ship[1].posY*98/100;
   outer.ship[0].ships_swapped();
   outer.ship[1].ships_swapped();
   outer.init_stars();
   
   outer.weapon[0][0].translate(0,2*outer.ship[0].posY*99/100,0,2*outer.ship[1].posY*99/100);
   outer.weapon[0][1].translate(0,2*outer.ship[0].posY*99/100,0,2*outer.ship[1].posY*99/100);
   outer.weapon[1][0].translate(0,2*outer.ship[1].posY*99/100,0,2*outer.ship[0].posY*99/100);
   outer.weapon[1][1].translate(0,2*outer.ship[1].posY*99/100,0,2*outer.ship[0].posY*99/100);
   outer.info_time=10;
  }
 }
 
 private void set_cam(){
  //set camera
  int difX=Math.abs(outer.ship[0].posX-outer.ship[1].posX);
  int difY=Math.abs(outer.ship[0].posY-outer.ship[1].posY);
  // The target zoom is twice the separation over the screen size on the tighter axis, and cam
  // moves a tenth of the way there each tick. With width 101, a difX of 50500 gives camX 1000, so
  // cam 500 becomes (4500+1000)/10=550 before the clamp in run.
  int camX=2*difX/outer.width;
  int camY=2*difY/outer.height;
  int camNEW=Math.max(camX,camY);
  cam=(cam*9+camNEW)/10;
 }
 
 //-------------------------------------------------------------------------
 //------------------------------  RUN  ------------------------------------
 //-------------------------------------------------------------------------
 public void run() {
    // This does nothing after the first tick of a round because init_entities checks initialized.
    outer.init_entities();
  // While info_time is nonzero, keys, think steps, ship and weapon updates and collisions are
  // skipped; only the view is re-centred and eased.
  if(outer.info_time!=0){
   set_cam();
   equalize_poss();
   if(outer.info_time>0)outer.info_time--;
  }else{
  int keys = outer.getKeyStates();
  
  if(keys!=0){
   // The pause, background and music bits are handled here and subtracted, so ship 0's keyStates
   // never sees them. While paused, run returns before paint and the screen holds its last frame.
   if((keys&(GAME_D_PRESSED|GAME_C_PRESSED|GAME_A_PRESSED))>0){
    if((keys&GAME_A_PRESSED)>0){
     outer.paused=!outer.paused;
     keys-=GAME_A_PRESSED;
    }
    if((keys&GAME_D_PRESSED)>0){
     outer.toggle_bg();
     keys-=GAME_D_PRESSED;
    }
    if((keys&GAME_C_PRESSED)>0){
     outer.toggle_music();
     keys-=GAME_C_PRESSED;
    }
   }
   if(outer.paused){return;}
   outer.ship[0].keyStates(keys);
  }
  //------------------------------------  a.i.  ---------------------------------
  if(outer.paused)return;
  // outer.time is set in paint; old_time2 marks the last think, so thinks come at least 350 ms apart.
  if(outer.time-outer.old_time2>350){
   if(outer.ship[1].lives>0) outer.ship[1].think();
   outer.old_time2=outer.time;
  }
  //-----------------------------------------------------------------------------
  if(outer.ship[0].lives==-12 || outer.ship[1].lives==-12){
    Vibrator.triggerVibrator(1000); //one second
  }
  
  // && short-circuits: if ship 0's live() returns false, ship 1's live() is not called this tick.
  // The round ends without painting.
  if(!(outer.ship[0].live() && outer.ship[1].live())){
    outer.killed_cleanup();
    return;
  }
  
  outer.weapon[0][0].live();
  outer.weapon[0][1].live();
  outer.weapon[1][0].live();
  outer.weapon[1][1].live();
  
  // Weapons advance before re-centring so the shift applies to their new positions. The collision
  // test runs last, on the wrapped layout.
  equalize_poss();
  set_cam();
  check_ship_out_of_screen();
  check_collisions();
  
  }
  outer.paint();
  // Clamping happens after paint, so a paint can use a value eased just past the bounds. Easing
  // from 100 toward 0 still gives 90, which keeps get_scr_pos from dividing by zero.
  if(cam>outer.maxcam)cam=outer.maxcam;
  if(cam<outer.mincam)cam=outer.mincam;
 }
}

public void toggle_music(){
 music_enabled=!music_enabled;
	// Player failures are ignored, but the flag still flips.
	if(Space_2.playa!=null)
		try{
			if(music_enabled)Space_2.playa.start();else Space_2.playa.stop();
		}catch(Exception ex){
		}
}

private void init_entities(){
 if(!initialized){
    try{
     if(Space_2.playa!=null){
      if(Space_2.playa.getState()==Player.STARTED){
       Space_2.playa.stop();
      }
      Space_2.playa.deallocate();
      Space_2.playa.close();
     }
     Space_2.playa = null;
     // Each round moves to the next of three songs, cycling 0,1,2. State 400 is treated as
     // started, and any media or IO failure just leaves music off.
     songnum=(songnum+1)%MAX_SONGS;
     InputStream is=this.getClass().getResourceAsStream("faw"+songnum + ".mid");
     Space_2.playa = Manager.createPlayer( is,"audio/x-mid");
     Space_2.playa.realize();
     Space_2.playa.setLoopCount(99);
     Space_2.playa.prefetch();
     if(music_enabled)Space_2.playa.start();
    }
     catch(Exception ex){
    }
    try{
   info_time=15;
   // Any failed image load ends the block early and leaves the later images and the background
   // unset.
   explode_im = Image.createImage("/Space/explode.png");   //explosion
   for(int e=6;e<=15;e++){
    explode_im32[e]=Image.createImage("/Space/explode32_"+e+ ".png");
   }
   int bcknum=Math.abs(random.nextInt())%3;
   bg_im = Image.createImage("/Space/bck"+bcknum+".png");
   bg = new Sprite(bg_im,101,80);
   bg_pos[0]=0;
   bg_pos[1]=0;
     }catch(Exception e){
     }
  layMan = new LayerManager();
  if(ship0_reload) ship[0]=new Ship();
  if(ship1_reload) ship[1]=new Ship();
  int x,y;
  do{
   // Java's % keeps the sign of the random value, so x spans about -width*250..width*250. The loop
   // retries until both |x| and |y| exceed 2500, and ship 1 spawns at the mirrored point.
   x = (random.nextInt() % this.getWidth())*maxcam/2;
   y = (random.nextInt() % this.getHeight())*maxcam/2;
  }while(Math.abs(x)<=2500 || Math.abs(y)<=2500);
  if(ship0_reload) weapon[0] = ship[0].init(ship_file0, this, x, y, layMan, ship[1],false);
  if(ship1_reload) weapon[1] = ship[1].init(ship_file1, this, -x, -y, layMan, ship[0],true);
  //star field init
  init_stars();
  initialized=true;
  
  // LayerManager paints later-appended layers underneath, so appending the background after the
  // stars keeps it below them.
  layMan.append(bg);
  
 //clear the screen
  getGraphics().setColor(0,0,0);
  getGraphics().fillRect(0,0,101,80);
 display.setCurrent(this);//show
 }
}

public int get_scr_pos(int pos){
 // Converts a world coordinate to a pixel offset from the screen centre. For example, 25000 at cam
 // 500 gives 50.
 return pos/cam;
}

public SpaceCanvas( Space_2 space) {
 // Only screen sizes and colours are set up here; init starts the timer.
 super(false);
 random=new Random(System.currentTimeMillis());

 height=this.getHeight();
 width=this.getWidth();
 width2=width/2;
 height2=height/2;
 width_maxcam=width*maxcam;
 height_maxcam=height*maxcam;
 
 font = Font.getDefaultFont();
 fh=font.getHeight();
 
 this.space=space;
 display = Display.getDisplay(space);

 initColors();
}

private void init_stars(){
 
  // Flipping the background both ways on each call makes each wrap look like the view was
  // reflected.
  com.siemens.mp.ui.Image.mirrorImageHorizontally(bg_im);
  com.siemens.mp.ui.Image.mirrorImageVertically(bg_im);
  bg.setImage(bg_im,101,80);
 
 for(int e=0;e<STAR_NUMBER;e++){
  // Stars are placed within half the fully zoomed-out extent. star_dist = nextInt%10+12 falls in
  // 3..21 because the remainder can be negative.
  star_pos[e][0]=(random.nextInt()%(50*width_maxcam/100));
  star_pos[e][1]=(random.nextInt()%(50*height_maxcam/100));
  star_dist[e]=(random.nextInt()%10+12);
 }
 if(bg_visible){bg_pos[0]=-bg_pos[0];bg_pos[1]=-bg_pos[1];}else{bg_pos[0]=0;bg_pos[1]=0;}
 // nextInt%50+50 lies in 1..99, so the background shows when the value is below 30. The very first
 // call forces it visible.
 bg_visible=((random.nextInt()%50+50 )<30);
 if(!stars_inited){
  bg_visible=true;
  stars_inited=true;
  
  byte buf0[]= new byte [1];
  byte buf1[]= new byte [9];
  buf0[0]=-1;
  buf1[0]=buf1[2]=buf1[6]=buf1[8]=-64;
  buf1[1]=buf1[3]=buf1[5]=buf1[7]=3;
  buf1[4]=-1;
  // Star 0 always gets the small sprite. Sprites are built only on the first call, so later calls
  // change parallax but not star size.
  star_dist[0]=1;
  for(int e=0;e<STAR_NUMBER;e++){
   try{
   if(star_dist[e]>15){
     star[e] = new Sprite(com.siemens.mp.ui.Image.createRGBImage(buf1,3,3,5),3,3);
   }else{
     star[e] = new Sprite(com.siemens.mp.ui.Image.createRGBImage(buf0,1,1,5),1,1);
   }
    layMan.append(star[e]);
   }catch(Exception ew){
   }
  }
  
 }
 
 bg.setVisible(bg_enabled && bg_visible);
}

//--------------------------------------------------
// Stores the ship files and starts the game timer
//--------------------------------------------------
 public void init(String ship_file0,boolean re0,
                  String ship_file1,boolean re1)
 {
  this.ship_file0 = ship_file0;
  this.ship_file1 = ship_file1;
  this.ship0_reload=re0;
  this.ship1_reload=re1;
  // Each game starts fully zoomed out, and the first tick runs at once.
  cam=maxcam;
  timer= new Timer();
  myTimerTask= new MyTimerTask(this);
  timer.schedule(myTimerTask,0, 100);
 }

public void the_end(){
 // Both the task and its Timer are cancelled, so no further ticks run.
 myTimerTask.cancel();
 timer.cancel();
}
private void initColors() {
  // Both branches give the same result: with more than two colours, space is black and stars
  // white. Otherwise the field defaults stay.
  boolean isColor = display.isColor();
  int numColors = display.numColors();
  if(isColor){
    if (numColors > 2) {
      spaceColor = 0x000000;
      starColor = 0xffffff;
    }
  } else {
    if (numColors > 2) {
      spaceColor = 0x000000;
      starColor = 0xffffff;
    }
  }
}
private void setColors(int w,int g,int pa,int s,int pu){
}
protected void keyRepeated(int keyCode){
  // Only directional repeats are passed to keyPressed, so holding other keys does not repeat their
  // action.
  int action = this.getGameAction(keyCode);
  switch(action) {
    case Canvas.UP:
    case Canvas.LEFT:
    case Canvas.RIGHT:
    case Canvas.DOWN:
     keyPressed(keyCode);
    break;
  }
}

private void draw_rect_around_ship(Graphics g,int shi,int size){
 
   // size is half the side of the square, centred on the ship's screen position.
   int _x=get_scr_pos(ship[shi].posX)+width/2;
   int _y=get_scr_pos(ship[shi].posY)+height/2;
   int x0=_x-size;
   int y0=_y-size;
   int x1=2*size;
   int y1=2*size;
   g.drawRect(x0,y0,x1,y1);
}

public void paint(){
 
Graphics g=getGraphics();

 /* ------------------- background ------------------- */
 g.setColor(spaceColor);
  g.fillRect(0,0,width,height);
// The shared shape choice is refreshed once per frame before any ship or weapon draws.
Weapon.get_which_shape();
Ship.get_which_shape();

ship[0].draw(g);
ship[1].draw(g);
weapon[0][0].draw(g);
weapon[0][1].draw(g);
weapon[1][0].draw(g);
weapon[1][1].draw(g);

for(int e=0;e<STAR_NUMBER;e++){
 int x,y;
 x=get_scr_pos(star_pos[e][0]);
 y=get_scr_pos(star_pos[e][1]);
 star[e].setPosition(x+width2,y+height2);
}
// The background moves at 1/64 of its stored offset, slower than anything else on screen.
bg.setPosition( bg_pos[0]/64,bg_pos[1]/64);
layMan.paint(g,0,0);

for(int e=0;e<2;e++){
 if(weapon[e][0].weapon_name_int == Weapon.UFOWEP1){ //ray
  g.setColor(0,255,255);
  if(weapon[e][0].life_time[0]>0){
   if(ship[(e+1)%2].is_nearer_than(ship[e].posX,ship[e].posY,weapon[e][0].acc)){
    // +50 and +40 are used as the screen centre here. The beam is drawn as four segments through
    // the quarter, half and three-quarter points, each jittered by -7..7 pixels.
    int ax0=get_scr_pos(ship[0].posX)+50;
    int ay0=get_scr_pos(ship[0].posY)+40;
    int ax1=get_scr_pos(ship[1].posX)+50;
    int ay1=get_scr_pos(ship[1].posY)+40;
    int r=(random.nextInt()%8);
    int x0=ax0;
    int y0=ay0;
    int x1=(ax0*3+ax1)/4+r;
    int y1=(ay0*3+ay1)/4-r;
    g.drawLine(x0,y0,x1,y1);
     r=(random.nextInt()%8);
     x0=x1;
     y0=y1;
     x1=(ax0+ax1)/2+r;
     y1=(ay0+ay1)/2-r;
    g.drawLine(x0,y0,x1,y1);
     r=(random.nextInt()%8);
     x0=x1;
     y0=y1;
     x1=(ax0+ax1*3)/4+r;
     y1=(ay0+ay1*3)/4-r;
    g.drawLine(x0,y0,x1,y1);
     x0=x1;
     y0=y1;
     x1=ax1;
     y1=ay1;
    g.drawLine(x0,y0,x1,y1);
   }
  }
 }
}

 g.setColor(255,255,255);
 // The life bar height is proportional to lives/maxLives. With height 80, 50 of 100 lives draws
 // from y 79 up to y 40.
 g.drawLine(0,height-1,0,height-height*ship[0].lives/ship[0].maxLives);
 
 g.setColor(255,0,0);
 g.drawLine(width-1,height-1,width-1,height-height*ship[1].lives/ship[1].maxLives);
 
 if(info_time>0){
  for(int shi=0;shi<2;shi++){
   if(shi==0){g.setColor(255,255,255);}else{g.setColor(255,0,0);}
    draw_rect_around_ship(g,shi,5*info_time);
  }
 }
 
frame_counter++;

Date date=new Date();
// time drives both the fps count and the think throttle in run.
time=date.getTime();

if(time-old_time>1000){ //one second

 old_time=time;
 fps=frame_counter;
 frame_counter=0;

 g.setColor(255,255,255);
 // The fps figure is drawn only on the frame where a second has passed, so it shows for one frame
 // per second.
 g.drawString(String.valueOf(fps),1,0,Graphics.TOP  | Graphics.LEFT);
 
 if(cam>300){
  rect_around_ship_counter--;
  if(rect_around_ship_counter==0){
   draw_rect_around_ship(g,0,5);
   rect_around_ship_counter=3;
  }
 }
}

flushGraphics();
}
 public byte[][] loadBMP(String filename,int shape_width,int shape_height){
    // Skips a 54-byte header and then reads 3-byte blue-green-red pixels row by row. Each pixel is
    // packed into one byte as 3 bits red, 3 bits green and 2 bits blue. If the stream is missing
    // or fails, the array is returned with any unread pixels left at zero.
    InputStream is = null;
    byte shape[][]=new byte[shape_width][shape_height];
    try{
      is = this.getClass().getResourceAsStream(filename);
      if(is==null){
       throw new IOException("hehe");
      }
      is.skip(54);//skip header
      int red,green,blue;
      // Row padding, for example width 10: 30 data bytes round to 32, so 2 bytes are skipped.
      int row_padding=(((shape_width*3+3)/4)*4)-shape_width*3;
      for(int e=0;e < shape_height;e++){
       for(int f=0;f < shape_width;f++){
        blue=is.read();
        green=is.read();
        red=is.read();
        shape[f][e]=(byte)((red/32)*32  +  (green/32)*4  +  blue/64);
       }
       for(int r=0;r<row_padding;r++){
        is.read(); //skip row padding
       }
      }
      is.close();
    }catch(IOException ex){  try{if(is!=null)is.close();}catch(IOException ei){} }
  return shape;
 }
 
 
 public Image [][] rotate_shapes(int NUM_SHAPE_SIZES,int [] shape_size,int shape_width,byte [][] shape){
  // Builds 12 images per size, at 30-degree steps. Slots 0..2 hold 0, 30 and 60 degrees, and slots
  // +3, +6 and +9 hold the same pixels permuted by quarter turns.
  Image [][] iShape=new Image[NUM_SHAPE_SIZES][12];
  
  for(int size=0;size<NUM_SHAPE_SIZES;size++){
   
   byte temp_shape_buffer[]=new byte[shape_size[size]*shape_size[size]];
   byte temp_shape_buffer2[]=new byte[shape_size[size]*shape_size[size]];
   byte temp_shape_buffer3[]=new byte[shape_size[size]*shape_size[size]];
   byte temp_shape_buffer4[]=new byte[shape_size[size]*shape_size[size]];
   
   int e_rotated,f_rotated;
   int [] resized=new int [shape_size[size]];
   // Nearest-neighbour source index with rounding. With shape_width 16 and size 8, e=1 maps to
   // (200+50)/100=2.
   for(int e=0;e<shape_size[size];e++)resized[e]=((shape_width*100)*e/shape_size[size]+50)/100;
   
   for(int rotate=0;rotate<3;rotate++){
    int sin=_sin[rotate];
    int cos=_cos[rotate];
  
     for(int e=0;e<shape_size[size];e++){
      for(int f=0;f<shape_size[size];f++){
       // Each target pixel is mapped back into the source. At rotate 0 (sin 0, cos 1000) the
       // column is resized[e] and the row becomes shape_width-resized[f] for even widths, which
       // mirrors it vertically.
       e_rotated=(((resized[e]-shape_width/2)*cos+(resized[f]-shape_width/2)*sin)/1000)+shape_width/2;
       f_rotated=(((resized[e]-shape_width/2)*sin-(resized[f]-shape_width/2)*cos)/1000)+shape_width/2;
    
       byte col;
       if(e_rotated>=0 && e_rotated<shape_width  && f_rotated>=0 && f_rotated<shape_width){
        col=shape[e_rotated][f_rotated];
       }else{
        col=-64;//=push color
       }
       temp_shape_buffer[ (f)*(shape_size[size]) +e ]=col;
       temp_shape_buffer2[ (e)*(shape_size[size]) + shape_size[size]-1 -f]=col;
       temp_shape_buffer3[ (shape_size[size]-1-f)*(shape_size[size]) +  shape_size[size]-1-e ]=col;
       temp_shape_buffer4[ (shape_size[size]-1-e)*(shape_size[size]) +f ]=col;
      }
     }
     try{
      iShape[size][rotate]=com.siemens.mp.ui.Image.createRGBImage(temp_shape_buffer, shape_size[size], shape_size[size], 5);
      iShape[size][rotate+3]=com.siemens.mp.ui.Image.createRGBImage(temp_shape_buffer2, shape_size[size], shape_size[size], 5);
      iShape[size][rotate+6]=com.siemens.mp.ui.Image.createRGBImage(temp_shape_buffer3, shape_size[size], shape_size[size], 5);
      iShape[size][rotate+9]=com.siemens.mp.ui.Image.createRGBImage(temp_shape_buffer4, shape_size[size], shape_size[size], 5);
     }catch(Exception ew){
     }
   }
  }
  return iShape;
 }
 
 public static String readS(InputStream is){
  // Reads a fixed-width text field: 18 bytes are skipped, and the next 12 bytes are cast to chars
  // and trimmed, so only single-byte text survives.
  byte buf[]=new byte[12];
  char bufc[]=new char[12];
  try{
   is.skip(18);
   is.read(buf,0,12);
  }catch(Exception ex){}
  for(int e=0;e<12;e++){
   bufc[e]=(char)buf[e];
  }
  return String.valueOf(bufc).trim();
 }
 public static int readInt(InputStream is){
  // Throws NumberFormatException if the field is not a plain integer.
  return Integer.parseInt(readS(is));
 }
 
public void out_progress(int pr){
 Graphics g=getGraphics();
 // Uses the current colour and does not flush.
 g.fillRect(0,77,pr,79);
}

public void reinit(){

   int x,y;
   // Unlike init_entities, no minimum distance from the centre is enforced.
   x = (random.nextInt() % this.getWidth())*maxcam/2;
   y = (random.nextInt() % this.getHeight())*maxcam/2;
   init_stars();
   ship[0].reinit(x,y);
   ship[1].reinit(-x,-y);
}
private void killed_cleanup(){
     // Cancelling from inside the running task lets this tick finish. The first getKeyStates
     // clears latched keys, so the busy wait blocks the timer thread until a key is actually held.
     timer.cancel();
     getKeyStates();
     while(getKeyStates()==0);
     space.show_select_canvas();
     // Dropping these references and the flags makes the next round rebuild ships, images, stars
     // and layers from scratch.
     initialized=false;
     stars_inited=false;
     bg=null;
     bg_im=null;
     explode_im=null;
     for(int e=0;e<explode_im32.length;e++) explode_im32[e]=null;
     layMan=null;
     myTimerTask=null;
     ship[0]=ship[1]=null;
     for(int e=0;e<star.length;e++){
      star[e]=null;
     }
     timer=null;
     for(int e=0;e<2;e++){
      for(int f=0;f<2;f++){
       weapon[e][f] = null;
      }
     }
}
public void toggle_bg(){
 bg_enabled=!bg_enabled;
 // The background shows only when it is both enabled and randomly chosen visible for the current
 // layout.
 bg.setVisible(bg_enabled && bg_visible);
}

}
