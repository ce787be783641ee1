/*
 * An invisible axis-aligned blocker with its corner at (x, y), 16 by 16 unless a subclass changes
 * it. It joins the catalog so placeFree and touch can find it, and clearing solid lets it stay
 * registered without blocking.
 */
package bogus.haus;

public class HausSolid extends Entity implements Solid {
	
	public Haus arf;
	public double width, height;
	public boolean solid;
	
	public HausSolid(double x, double y, Haus control) {
		super(x, y);
		this.width = 16.;
		this.height = 16.;
		this.solid = true;
		state.cat.add(this);
		this.arf = control;
	}
	
	@Override public boolean isSolid() { return solid; }
	@Override public double getX0() { return x; }
	@Override public double getY0() { return y; }
	@Override public double getX1() { return x + width; }
	@Override public double getY1() { return y + height; }

}
