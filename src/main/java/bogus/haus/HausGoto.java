/*
 * An abstract entity whose box runs from (x, y) to (x + width, y + height), 16 by 16 by default;
 * subclasses report whether talkedToGuy() holds.
 */
package bogus.haus;

public abstract class HausGoto extends Entity implements BBox {
	public int fadetype;
	public double width = 16, height = 16;
	
	public HausGoto(double x, double y, int fadetype) {
		super(x, y);
		state.cat.add(this);
		this.fadetype = fadetype;
	}
	
	public abstract boolean talkedToGuy();
	
	public double getX0() {return x;}
	
	public double getY0() {return y;}
	
	public double getX1() {return x + width;}
	
	public double getY1() {return y + height;}
}
