/*
 * Runs a first-person player who walks around the house area, looks around with a locked mouse
 * pointer and plays timed cutscenes. Each step saves the previous view angles and position, runs
 * fadeControl and then sceneControl, and reads movement input only while canmove is true. It then
 * sets the camera and audio listener and copies the player's pose onto a shadow-casting HausBogus.
 * Touching a HausGoto sets fadetype; the fade-out that follows spawns a guy and sets SCENE, and
 * when a scene finishes, land resets the player to the opening descent. Progress is shared through
 * the state flags talkedToGuy1 to talkedToGuy3, houseBlock, drawHouse and overlay.fade.
 */
package bogus.haus;

import com.jogamp.newt.event.KeyEvent;

import owg.blunt.audio.Sampler3D;
import owg.competent.SamplerState;
import owg.util.math.Clamp;
import owg.util.math.Modulo;
import owg.util.math.Trig;
import owg.util.math.Vec3D;

public class Player extends Entity
{
	double z, zsp;
	double xdir, ydir, zdir;
	/**
	 * Kept within 2.125 of z at the end of each movement step.
	 */
	double zto;
	/**
	 * Read by step to blend the camera between the last step's angles and the current ones.
	 */
	double pdir, pdiz;  // previous direction
	/**
	 * Yaw in degrees, wrapped to [0, 360) by mouse look; pitch is clamped to [-90, 90].
	 */
	double dir, diz;  // direction
	/**
	 * Multiplies the vertical mouse delta; F6 flips it between 1 and -1.
	 */
	double yInvert = 1;
	int lx, ly;
	boolean canmove;
	/**
	 * 1 descends and fades in, 3 fades in quickly after a scene starts, and 2, 4 and 5 fade out
	 * into scenes 1, 2 and 3.
	 */
	int fadetype;
	/**
	 * Counts steps while SCENE is nonzero; the scene scripts fire their events at exact values of
	 * it.
	 */
	int timer;
	/**
	 * SCENE 0 is free roaming, 1 to 3 are the guy scenes and 4 is the ending.
	 */
	int SCENE, subscene;
	/**
	 * Rises by one for each movement key held in a step, wraps to 0 at 8, and resets when no
	 * movement key is held.
	 */
	int lul;
	double xstart, ystart;
	HausBogus caster;
	int moo, nam, dunbar, nugs;
	/**
	 * ay is the y target the ending eases toward; wir is the yaw target toward the spawned figure.
	 */
	double ay, wir;
	int wurr;
	HausBogus bogus;
	public Player(double x, double y)
	{
		super(x, y);
		this.xstart = x;
		this.ystart = y;
		this.z = 32;
		this.xdir = 0;
		this.ydir = 0;
		this.zdir = 0;
		this.zsp = 0;
		this.zto = 32;
		this.pdir = 90;
		this.dir = 90;
		this.pdiz = 0;
		this.diz = 0;

		this.caster = new HausBogus(x, y);
		this.caster.shadowCaster = true;
		this.caster.stepOrder.set(-1.0);

		engine.in.setPointerLock(true);
		engine.getWindow().setPointerVisible(false);
		this.lx = (int) ((double) engine.surfaceSize.get().getWidth() / 2);
		this.ly = (int) ((double) engine.surfaceSize.get().getHeight() / 2);
		this.canmove = true;

		// Opening descent: starting at z 160 and sinking 4 per step, the player lands at 32 after
		// 32 steps, while the fade drops 0.025 per step and clears in 40.
		this.fadetype = 1;
		state.overlay.fade = 1;
		this.canmove = false;
		this.z = 160;
		this.timer = 0;
		this.SCENE = 0;
		this.subscene = 0;
		this.lul = 0;
	}

	public void fadeControl()
	{
		// Stages are tested in the order 1, 3, 2, 4, 5, so a stage that switches to 3 inside this
		// call starts fading in on the next step.
		if (this.fadetype == 1)
		{
			if (state.talkedToGuy3 == false)
			{
				if (this.canmove == false)
				{
					this.z -= 4;
				}
				state.overlay.fade -= 0.025;
				if (state.overlay.fade < 0) {state.overlay.fade = 0;}
				if (this.z <= 32 && this.canmove == false)
				{
					this.lx = engine.in.mouseX();
					this.ly = engine.in.mouseY();
					this.xdir = 0;
					this.ydir = 0;
					this.zdir = 0;
					this.zsp = 0;
					this.zto = 32;
					this.dir = 90;
					this.diz = 0;
					this.z = 32;
					this.canmove = true;
					if (state.talkedToGuy3 == true)
					{
						engine.sampler("mus_HAUS").stop();
						this.canmove = false;
						this.fadetype = 0;
						this.SCENE = 4;
						this.subscene = 1;
					}
					else
					{
						// Landing in free roaming starts the looping house music.
						Sampler3D mh = engine.sampler("mus_HAUS");
						mh.setLooping(true);
						mh.play();
					}
				}
			}
			else
			{
				// After the third guy, each step selects the ending scene and fades in at 0.1 per
				// step, which takes about 10 steps.
				this.SCENE = 4;
				this.subscene = 1;
				state.overlay.fade -= 0.1;
				if (state.overlay.fade < 0) 
				{
					state.overlay.fade = 0;
					this.fadetype = 0;
				}
			}
		}

		if (this.fadetype == 3)
		{
			// Fades in from 1 over 14 steps and holds yaw at 90 so the view faces the spawned guy.
			state.overlay.fade -= 0.075;
			if (state.overlay.fade <= 0)
			{
				state.overlay.fade = 0;
				this.fadetype = 0;
			}
			this.dir = 90;
		}

		if (this.fadetype == 2)
		{
			engine.sampler("mus_HAUS").stop();
			// Fades out at 0.005 per step, about 200 steps, then puts the player back at the start
			// and spawns the guy 96 units toward -y. At yaw 90, forward movement decreases y, so
			// the guy stands straight ahead.
			state.overlay.fade += 0.005;
			if (state.overlay.fade >= 1)
			{
				this.diz = 0;
				state.overlay.fade = 1;
				state.drawHouse = false;
				this.x = this.xstart;
				this.y = this.ystart;
				this.fadetype = 3;
				new HausGuy1(this.x, this.y - 96);
				this.subscene = 1;
				this.SCENE = 1;
				this.timer = 0;
			}
		}

		if (this.fadetype == 4)
		{
			engine.sampler("mus_HAUS").stop();
			state.overlay.fade += 0.005;
			if (state.overlay.fade >= 1)
			{
				this.diz = 0;
				state.overlay.fade = 1;
				state.drawHouse = false;
				this.x = this.xstart;
				this.y = this.ystart;
				this.fadetype = 3;
				new HausGuy2(this.x, this.y - 96);
				this.subscene = 1;
				this.SCENE = 2;
				this.timer = 0;
			}
		}

		if (this.fadetype == 5)
		{
			engine.sampler("mus_HAUS").stop();
			state.overlay.fade += 0.005;
			if (state.overlay.fade >= 1)
			{
				this.diz = 0;
				state.overlay.fade = 1;
				state.drawHouse = false;
				this.x = this.xstart;
				this.y = this.ystart;
				this.fadetype = 3;
				new HausGuy3(this.x, this.y - 96);
				this.subscene = 1;
				this.SCENE = 3;
				this.timer = 0;
			}
		}
	}

	@Override public void step()
	{
		// The saved values feed the camera interpolation and the audio listener velocity below.
		this.pdir = this.dir;
		this.pdiz = this.diz;
		double xprevious = this.x;
		double yprevious = this.y;
		double zprevious = this.z;

		this.fadeControl();
		this.sceneControl();

		if (engine.in.keyPressing(KeyEvent.VK_ESCAPE))
		{
			engine.getWindow().setPointerVisible(true);
			engine.in.setPointerLock(false);
		}
		if (engine.in.mousePressing(1) || engine.in.mousePressed(2) || engine.in.mousePressed(3))
		{
			engine.getWindow().setPointerVisible(false);
			engine.in.setPointerLock(true);
		}

		if (engine.in.keyPressing(KeyEvent.VK_F6)) yInvert *= -1;

		if (this.canmove == true)
		{
			if (engine.in.getPointerLock())
			{
				double sensi = 0.25;
				// Each unit of mouse X turns the view 0.25 degrees the other way; a delta of 40
				// turns it by -10.
				this.dir = Modulo.mod(this.dir + -engine.in.relativeMouseX()*sensi, 360);
				this.diz = Clamp.clamp(this.diz + this.yInvert*engine.in.relativeMouseY()*sensi, -90, 90);
			}
			int dul = this.lul;
			// Movement
			if (engine.in.keyPressed(KeyEvent.VK_UP) || engine.in.keyPressed(KeyEvent.VK_W))
			{
				this.lul += 1;
				// Moves 4 units per key, measured from dir; at yaw 90 forward is -y and right is
				// +x. Keys add together, so W plus D moves about 5.66.
				this.x += 4*Trig.cos(this.dir);
				this.y -= 4*Trig.sin(this.dir);
			}
			if (engine.in.keyPressed(KeyEvent.VK_DOWN) || engine.in.keyPressed(KeyEvent.VK_S))
			{
				this.lul += 1;
				this.x -= 4*Trig.cos(this.dir);
				this.y += 4*Trig.sin(this.dir);
			}
			if (engine.in.keyPressed(KeyEvent.VK_LEFT) || engine.in.keyPressed(KeyEvent.VK_A))
			{
				this.lul += 1;
				this.x -= 4*Trig.cos(this.dir - 90);
				this.y += 4*Trig.sin(this.dir - 90);
			}
			if (engine.in.keyPressed(KeyEvent.VK_RIGHT) || engine.in.keyPressed(KeyEvent.VK_D))
			{
				this.lul += 1;
				this.x += 4*Trig.cos(this.dir - 90);
				this.y -= 4*Trig.sin(this.dir - 90);
			}
			if (this.lul == dul) this.lul = 0;
			if (this.lul >= 8) this.lul = 0;
			// Z-axis motion
			if (engine.in.keyPressed(KeyEvent.VK_W))
			{
				this.zto += 0.125;
			}
			if (engine.in.keyPressed(KeyEvent.VK_S))
			{
				this.zto -= 0.125;
			}
			// Space sets an upward speed of 6 even in midair. With gravity of 0.5 per step, the
			// speeds 6, 5.5 down to 0.5 add up to 39, so the player peaks at z 71.
			if (engine.in.keyPressing(KeyEvent.VK_SPACE))
			{
				this.zsp = 6;
			}
			this.z += this.zsp;
			this.zsp -= 0.5;
			if (this.z <= 32)
			{
				this.z = 32;
				this.zsp = 0;
			}
			// Keeps x within [-400, 640] and y within [-100, 480].
			if (this.x < -400) this.x = -400;
			if (this.y > 480) this.y = 480;
			if (this.x > 640) this.x = 640;
			if (this.y < -100) this.y = -100;
			// If the 8 by 8 box overlaps a solid, both axes are restored, so a diagonal move into
			// a wall stops completely.
			if (!state.placeFree(this.x - 4, this.y - 4, this.x + 4, this.y + 4))
			{
				this.x = xprevious;
				this.y = yprevious;
			}

			// Picking up the block plays a sound, shows a message, sets houseBlock and disposes
			// the block so it is collected only once.
			HausBlock blk    = null; if ((blk    = state.touch(this.x - 4, this.y - 4, this.x + 4, this.y + 4, HausBlock.class,    e -> true                                  )) != null) {engine.sampler("snd_kfc"        ).play(null, 1f, null, 1.0); this.talk("MYSTERIOUS OBJECT\nCOLLECTED", 120); state.houseBlock = true; blk.dispose();}
			// Only a HausGoto whose guy has not been talked to and whose stage differs from the
			// current one is taken; its fadetype starts that fade-out and freezes input.
			HausGoto got     = null; if ((got    = state.touch(this.x - 4, this.y - 4, this.x + 4, this.y + 4, HausGoto.class,     e -> !e.talkedToGuy() && this.fadetype != e.fadetype)) != null) {this.fadetype = got.fadetype; this.canmove = false; this.z = 32;}

			if (this.zto > this.z + 2.125) this.zto = this.z + 2.125;
			if (this.zto < this.z - 2.125) this.zto = this.z - 2.125;
		}
		
		// Yaw is blended along the signed difference in [-180, 180), so going from 350 to 10 turns
		// +20 rather than -340.
		float h = (float) (this.pdir + this.interp()*Modulo.mod(this.dir - this.pdir, -180, 180));
		float v = (float) this.flerp(this.pdiz, this.diz);
		Vec3D camp = new Vec3D(this.x, this.y, this.z);
		b.setView(camp, new Vec3D(this.x + Trig.cos(h), this.y - Trig.sin(h), this.z + Trig.sin(v)), Vec3D.Z);
		// The listener velocity is this step's displacement.
		engine.audioSpace.updateCamera(camp, Vec3D.fromUnitSpherical(this.dir - 90, 0), new Vec3D(this.x - xprevious, this.y - yprevious, this.z - zprevious));

		// The shadow caster appears only in free roaming while the house is drawn. It wears
		// whatever the progress flags have unlocked and sits 32 below eye height.
		this.caster.visible = state.drawHouse && this.SCENE == 0; 
		this.caster.tie     = state.talkedToGuy1;
		this.caster.ears    = state.talkedToGuy2;
		this.caster.smile   = state.talkedToGuy3;
		this.caster.block   = state.houseBlock;
		this.caster.x = this.x;
		this.caster.y = this.y;
		this.caster.z = this.z - 32;
		this.caster.angle = this.dir - 90;
	}

	protected void sceneControl()
	{
		// Set to 1 when a scene's closing fade-out reaches full, which triggers the reset at the
		// end.
		int land = 0;
		if (this.SCENE != 0)
		{
			this.timer += 1; 
		} 
		else 
		{
			this.timer = 0; 
		}
		// GUY 1
		if (this.SCENE == 1)
		{
			HausGuy1 obj_haus_guy1 = state.cat.first(HausGuy1.class);
			// moo equals timer minus 1, since timer first reads 1 in a scene.
			if (this.timer == 1) this.moo = 0; else this.moo += 1;
			// Tilts up 0.285 per step from timer 60 until pitch reaches 30, about 106 steps.
			if (this.subscene == 1 && this.timer >= 60 && this.diz < 30) this.diz += 0.285;
			if (this.timer == 180) this.talk("YOU!", 60);
			if (this.timer == 300) this.talk("WHY ARE YOU HERE?", 90);
			// Over 61 steps the player backs away 0.75 per step and pitches down 2/9 of a degree
			// per step.
			if (this.timer >= 390 && this.timer <= 450)
			{
				this.subscene = 2;
				this.y += 0.75;
				this.diz -= 2.0/9;
			}
			if (this.timer == 450) this.talk("YOU WANT MY TIE,\nDON'T YOU?", 120);
			if (this.timer == 630) this.talk("...", 60);
			if (this.timer == 750)
			{
				Sampler3D guy = engine.sampler("mus_GUY");
				guy.setLooping(true);
				guy.play();
				this.talk("I WILL NOT ALLOW\nYOU TO STEAL\nMY TIE!", 180);
				obj_haus_guy1.krazy = 1;
			}
			if (this.timer >= 750 && this.timer <= 800) this.y += 0.25;
			// Three multiplications by 1.2 leave the guy at 1.728 times his speed.
			if (this.timer == 900          ) {this.talk("NEVER!", 60);   obj_haus_guy1.speed *= 1.2;}
			if (this.timer == 900 + 120*1  ) {this.talk("NEVER!!", 60);  obj_haus_guy1.speed *= 1.2;}
			if (this.timer == 900 + 120*2  ) {this.talk("NEVER!!!", 60); obj_haus_guy1.speed *= 1.2;}
			if (this.timer == 900 + 120*3  ) {obj_haus_guy1.x = obj_haus_guy1.xs;    obj_haus_guy1.y = obj_haus_guy1.ys;    obj_haus_guy1.speed = 0; obj_haus_guy1.krazy = 2; this.nam = 0;}
			// Spawns run on moo 1260, 1263 up to 1377, which is 40 times. nam climbs to 40, so
			// ceil(nam/40) is 1 and each spawn makes one particle.
			if (this.timer >= 900 + 120*3  && this.timer <= 900 + 120*3 + 120 && this.moo % 3 == 0) 
			{
				this.nam += 1;
				for (int i = 0; i < Math.ceil(this.nam/40.0); i += 1) new HausGuyExplode(obj_haus_guy1.x - 4 + Math.random()*8, obj_haus_guy1.y - 4 + Math.random()*8, 44 + Math.random()*8);
			}
			// Marking the guy dead also silences his talk sound in talk.
			if (this.timer == 900 + 120*3 + 120) {engine.sampler("mus_GUY").stop();   obj_haus_guy1.dead = true;}
			if (this.timer == 900 + 120*3 + 120*2) this.talk("WELL...", 60);
			if (this.timer == 900 + 120*3 + 120*3) this.talk("HE PROBABLY WON'T\nNEED THIS\nANYMORE...", 120);
			if (this.timer == 1800) {obj_haus_guy1.tie = false; engine.sampler("snd_tie").play(null, 1f, null, 1.0);}
			// From 1920 the player rises 1 per step and the screen fades out for about 200 steps;
			// at full fade the scene ends.
			if (this.timer >= 1920) 
			{
				this.z += 1;
				state.talkedToGuy1 = true;
				state.overlay.fade += 0.005;
				if (state.overlay.fade >= 1) 
				{
					obj_haus_guy1.dispose();
					state.overlay.fade = 1;
					land = 1;
				}
			}
		}
		// GUY 2
		if (this.SCENE == 2)
		{
			HausGuy2 obj_haus_guy2 = state.cat.first(HausGuy2.class);
			if (this.subscene == 1 && this.timer >= 60 && this.timer < 660 && this.diz < 30) this.diz += 0.285;
			if (this.timer == 180) this.talk("YOU!", 60);
			if (this.timer == 300) this.talk("YOU KILLED MY\nNEIGHBOR!", 120);
			if (this.timer == 480) this.talk("YOU... YOU...\nMURDERER!", 120);
			if (this.timer == 660) this.talk("AND... YOU'RE\nWEARING HIS TIE?!", 120);
			if (this.timer == 840) this.talk("YOU MONSTER!", 120);
			if (this.timer == 1020) this.talk("WHY ARE YOU\nLOOKING AT MY\nEARS LIKE THAT...", 180);
			// 300 steps back the player away 90 units and lower pitch by 19.5 degrees.
			if (this.timer >= 960 && this.timer < 1260)
			{
				this.y += 0.3;
				this.diz -= 0.065;
			}
			if (this.timer == 1260)
			{
				engine.sampler("snd_snore").play(null, 1f, null, 1.0);
				// face 3 also mutes this guy's voice in talk.
				obj_haus_guy2.face = 3;
				this.talk("...", 120);
			}
			if (this.timer == 1260 + 180)
			{
				engine.sampler("snd_snore").play(null, 1f, null, 1.0);
				this.talk("...SNOOORE...", 120);
			}
			if (this.timer == 1260 + 180*2) this.talk("HE'S... ASLEEP...", 120);
			if (this.timer == 1260 + 180*3) this.talk("GUESS I CAN\nSWIPE THESE...", 180);
			if (this.timer == 2040)
			{
				engine.sampler("mus_GUY").stop();
				obj_haus_guy2.ears = false;
				engine.sampler("snd_ears").play(null, 1f, null, 1.0);
			}
			// The fade-out starts at timer 2160.
			if (this.timer >= 1260 + 180*5)
			{
				this.z += 1;
				state.talkedToGuy2 = true;
				state.overlay.fade += 0.005;
				if (state.overlay.fade >= 1)
				{
					// Parks the sleeping guy at (256, 64) and adds a solid 24 wide at that spot.
					obj_haus_guy2.x = 256;
					obj_haus_guy2.y = 64;
					HausSolid3 arf = new HausSolid3(obj_haus_guy2.x, obj_haus_guy2.y);
					arf.hWidth = 24;
					state.overlay.fade = 1;
					land = 1;
				}
			}
		}
		// GUY 3
		if (this.SCENE == 3)
		{
			HausGuy3 obj_haus_guy3 = state.cat.first(HausGuy3.class);
			if (this.subscene == 1 && this.timer >= 60 && this.timer < 660 && this.diz < 30) this.diz += 0.285;
			// Clears these counters on the scene's first steps.
			if (this.timer < 4)
			{
				this.dunbar = 0;
				this.nugs = 0;
			}
			if (this.timer == 180) this.talk("YOU!", 60);
			if (this.timer == 300) this.talk("YOU SILENCED MY\nNEIGHBORS!", 120);
			if (this.timer == 480) this.talk("THANK YOU!", 120);
			if (this.timer == 660)
			{
				Sampler3D guy = engine.sampler("mus_GUY");
				guy.setLooping(true);
				guy.play();
				this.talk("I THOUGHT I WOULD\nNEVER BE ABLE\nTO HEAR MY NOSE!", 180);
			}
			if (this.timer == 900) this.talk("LOOK AT MY ARMS!\nAREN'T THEY\nBEAUTIFUL?", 180);
			if (this.timer >= 900 && this.timer < 1200)
			{
				this.y += 0.3;
				this.diz -= 0.065;
			}
			if (this.timer == 900 + 240) this.talk("I LIKE THE WAY\nTHEY MOVE.", 180);
			if (this.timer == 1320) obj_haus_guy3.grow = true;
			if (this.timer == 900 + 240*2) this.talk("MY HEAD...\nI FEEL IT...\nGROWING...", 180);
			if (this.timer == 900 + 240*3) this.talk("AGF!\nI CAN'T TAKE IT!", 120);
			if (this.timer == 1800) this.talk("TAKE MY SMILE...", 120);
			if (this.timer == 1980) this.talk("AS PAYMENT...\nFOR QUIETING\nMY NEIGHBORS...", 180);
			if (this.timer == 2220)
			{
				obj_haus_guy3.smile = false;
				obj_haus_guy3.spd = 3;
				engine.sampler("snd_smile").play(null, 1f, null, 1.0);
			}
			// After the smile is taken, spd grows 10% per step, from 3 times 1.1 to the power of
			// the step count.
			if (this.timer >= 2220 && obj_haus_guy3.spd != 0) obj_haus_guy3.spd *= 1.1;
			if (this.timer >= 2340)
			{
				this.z += 1;
				state.talkedToGuy3 = true;
				state.overlay.fade += 0.005;
				if (state.overlay.fade >= 1)
				{
					engine.sampler("mus_GUY").stop();
					obj_haus_guy3.x = 448;
					obj_haus_guy3.y = 64;
					state.overlay.fade = 1;
					land = 1;
				}
			}
		}
		// GoodBye
		if (this.SCENE == 4)
		{
			if (this.timer == 1)
			{
				// Places the player 1000 units along +y from the sun; at yaw 90 the player looks
				// toward -y, so the sun is ahead.
				state.sun.zsp = -0.08;
				this.ay  = 0;
				this.wir = 0;
				this.x = state.sun.x;
				this.y = state.sun.y + 1000;
				this.z = state.sun.z;
				this.dir = 90;
				this.diz = 0;
			}
			if (this.timer == 240) {this.x = 64; this.y = 480; this.z = 64; this.talk("R.I.P. BERNARD", 120);}
			if (this.timer == 420) this.talk("SLEEP TIGHT BERNIE", 120);
			if (this.timer == 600) this.talk("??? OSWALD", 120);
			// From 240 to 779 the player drifts 0.6 per step, 324 units along +x.
			if (this.timer <  780 && this.timer >= 240) this.x += 0.6;
			if (this.timer == 780)
			{
				this.wurr = 0;
				this.bogus = new HausBogus(this.x, this.y + 200);
				this.wir = Trig.dir(this.x, this.y, this.bogus.x, this.bogus.y);
				this.z = 48;
			}
			// Eases yaw a twelfth of the remaining gap each step, but only while yaw is below wir.
			if (this.timer >= 780 && this.dir < this.wir) this.dir += (this.wir - this.dir)/12;
			if (this.timer == 960) 
			{
				state.drawHouse = false;
				this.talk("WITH THIS TIE...", 60);
				this.bogus.tie = true;
				this.ay = this.y + 15;
				engine.sampler("snd_tie").play(null, 1f, null, 1.0);
			}
			if (this.timer == 1080) {this.talk("THESE EARS...", 60); this.bogus.ears = true; this.ay += 15; engine.sampler("snd_ears").play(null, 1f, null, 1.0);}
			if (this.timer == 1200) {if (!state.houseBlock) this.talk("AND THIS SMILE...", 60); else this.talk("THIS SMILE...", 60); this.bogus.smile = true; this.ay += 15; engine.sampler("snd_smile").play(null, 1f, null, 1.0);}
			if (state.houseBlock && this.timer == 1320) {this.talk("AND THIS KFC...", 60); this.bogus.block = true; this.ay += 15; engine.sampler("snd_kfc").play(null, 1f, null, 1.0);}
			// y eases a twelfth of the way toward ay each step; ay moves 15 further with each item
			// handed over.
			if (this.timer >= 960) this.y += (this.ay - this.y)/12;
			// Without the block these lines fire 120 steps sooner: 1320, 1500 and 1680.
			if (this.timer == 1440 - 120*(state.houseBlock ? 0 : 1)) this.talk("I AM...", 120);
			if (this.timer == 1620 - 120*(state.houseBlock ? 0 : 1)) {this.talk("BOGUS!", 180); engine.sampler("snd_youarebogus").play(null, 1f, null, 1.0);}
			if (this.timer == 1800 - 120*(state.houseBlock ? 0 : 1)) {engine.sampler("snd_whitenoise").stop(); engine.close();}
		}

		if (land == 1)
		{
			// Repeats the constructor's opening descent; fadeControl runs before sceneControl, so
			// the descent begins on the next step.
			state.drawHouse = true;
			this.x = this.xstart;
			this.y = this.ystart;
			this.zsp = 0;
			this.zto = 32;
			this.dir = 90;
			this.diz = 0;
			this.fadetype = 1;
			state.overlay.fade = 1;
			this.canmove = false;
			this.z = 160;
			this.timer = 0;
			this.SCENE = 0;
			this.subscene = 0;
		}

		// **** WHITE NOISE
		Sampler3D wh = engine.sampler("snd_whitenoise");
		if (wh.getState() == SamplerState.PLAYING)
		{
			// Tracks the fade: 0.03 at fade 0 and 0.8 at fade 1, changed only while the sound is
			// already playing.
			wh.update(null, (float) (0.03 + state.overlay.fade*0.77), null, 1.0);
		}
	}

	// Player Functions
	protected void talk(String text, int time)
	{
		// Shows the text for time steps, then plays the voice for the current scene. Scene 1 goes
		// silent once the guy is dead, scene 2 while he sleeps, and scene 4 has no voice; scenes 1
		// and 2 look up their guy, who was spawned before SCENE was set.
		state.overlay.talk(text, time);
		if (this.SCENE != 4)
		{
			if (this.SCENE == 1)
			{
				if (state.cat.first(HausGuy1.class).dead == false)
				{
					engine.sampler("snd_talkguy1").play(null, 1f, null, 1.0);
				}
			}
			if (this.SCENE == 2)
			{
				if (state.cat.first(HausGuy2.class).face != 3)
				{
					engine.sampler("snd_talkguy2").play(null, 1f, null, 1.0);
				}
			}
			if (this.SCENE == 3)
			{
				engine.sampler("snd_talkguy3").play(null, 1f, null, 1.0);
			}
		}
	}
}
