/*
 * An invisible blocker centred on (x, y), with half extents of 12, so it covers 24 by 24 from x -
 * 12 to x + 12. It joins the catalog so placeFree and touch find it while solid is true.
 */
package bogus.haus;

public class HausSolid3 extends Entity implements Solid {
	
	public Haus arf;
	public double hWidth, hHeight;
	public boolean solid;
	
	public HausSolid3(double x, double y) {
		super(x, y);
		this.hWidth = 12.;
		this.hHeight = 12.;
		this.solid = true;
		state.cat.add(this);
	}
	
	@Override public boolean isSolid() { return solid; }
	@Override public double getX0() { return x - hWidth; }
	@Override public double getY0() { return y - hHeight; }
	@Override public double getX1() { return x + hWidth; }
	@Override public double getY1() { return y + hHeight; }

}
