/*
 * A disposable rectangle given by its low (X0, Y0) and high (X1, Y1) corners.
 */
package bogus.haus;

import owg.util.observables.Disposable;

public interface BBox extends Disposable {
    public double getX0();
    
    public double getY0();
    
    public double getX1();
    
    public double getY1();
}
