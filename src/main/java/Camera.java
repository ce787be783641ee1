/*
 * Moves a first-person viewpoint from held keys. Key events on the component only set or clear
 * eight direction flags. Each call to step() reads those flags and changes the angles and position
 * by a fixed amount. So step() must be called once per frame or tick for held keys to keep having
 * an effect. leftHanded flips the sign of turning and strafing.
 */
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import owg.util.math.Modulo;
import owg.util.math.Vec3D;

public class Camera implements KeyListener {

	/**
	 * These flags stay true from keyPressed until keyReleased, so a held key acts on every step()
	 * rather than once per press.
	 */
	boolean turnLeft;
	boolean turnRight;
	boolean lookUp;
	boolean lookDown;
	boolean moveForward;
	boolean moveLeft;
	boolean moveBack;
	boolean moveRight;

	public Vec3D pos;
	public double hAngle, vAngle;
	public boolean leftHanded;

	/**
	 * The listener is registered before the fields are set, so a key event can arrive while pos is
	 * still null. step() is the only method here that reads pos.
	 */
	public Camera(Component c, boolean leftHanded, Vec3D startPos) {
		c.addKeyListener(this);
		this.leftHanded = leftHanded;
		this.pos = startPos;
	}


	@Override
	public void keyTyped(KeyEvent e) {}
	
	
	public void step() {
		if (turnLeft)
			this.hAngle = Modulo.mod(this.hAngle + (leftHanded ? 3 : -3), 360);
		if (turnRight)
			this.hAngle = Modulo.mod(this.hAngle + (leftHanded ? -3 : 3), 360);
		// Pitch is clamped rather than wrapped: from 88, one step gives min(91, 90) = 90, so the
		// view cannot tip past straight up or down.
		if (lookUp)
			this.vAngle = Math.min(this.vAngle + 3, 90);
		if (lookDown)
			this.vAngle = Math.max(this.vAngle - 3, -90);
		if (moveForward)
			this.pos = this.pos.add(Vec3D.fromSpherical(this.hAngle, this.vAngle, 0.15));
		if (moveBack)
			this.pos = this.pos.add(Vec3D.fromSpherical(this.hAngle, this.vAngle, -0.15));
		// The sideways direction is the heading turned by 90 degrees with pitch 0, so strafing
		// ignores where the camera looks vertically. moveRight uses the same direction with a
		// negative length.
		if (moveLeft)
			this.pos = this.pos.add(Vec3D.fromSpherical(this.hAngle + (leftHanded ? 90 : -90), 0, 0.15));
		if (moveRight)
			this.pos = this.pos.add(Vec3D.fromSpherical(this.hAngle + (leftHanded ? 90 : -90), 0, -0.15));
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// The else-if chain means each event sets at most one flag; all other keys are ignored.
		if (e.getKeyCode() == KeyEvent.VK_LEFT)
			turnLeft = true;
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
			turnRight = true;
		else if (e.getKeyCode() == KeyEvent.VK_UP)
			lookUp = true;
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
			lookDown = true;
		else if (e.getKeyCode() == KeyEvent.VK_W)
			moveForward = true;
		else if (e.getKeyCode() == KeyEvent.VK_A)
			moveLeft = true;
		else if (e.getKeyCode() == KeyEvent.VK_S)
			moveBack = true;
		else if (e.getKeyCode() == KeyEvent.VK_D)
			moveRight = true;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_LEFT)
			turnLeft = false;
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
			turnRight = false;
		else if (e.getKeyCode() == KeyEvent.VK_UP)
			lookUp = false;
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
			lookDown = false;
		else if (e.getKeyCode() == KeyEvent.VK_W)
			moveForward = false;
		else if (e.getKeyCode() == KeyEvent.VK_A)
			moveLeft = false;
		else if (e.getKeyCode() == KeyEvent.VK_S)
			moveBack = false;
		else if (e.getKeyCode() == KeyEvent.VK_D)
			moveRight = false;
	}

}
