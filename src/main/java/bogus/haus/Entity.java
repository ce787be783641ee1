/*
 * A base object with a mutable 2D position. When built, it hooks its step and opaque methods into
 * HausState's shared step and opaque lists, and subclasses override these empty hooks.
 */
package bogus.haus;

import owg.baugr.Baugr;
import owg.blunt.obj.BluntEntityImpl;
import owg.util.observables.Property;

public class Entity extends BluntEntityImpl<HausState> {
    /**
     * Field initializers run after super(HausState.HS) returns, so they read state as the base
     * constructor leaves it.
     */
    public final HausEngine engine = state.engine;
    public final Baugr b = state.renderer;
    public double x, y;
    public final Property<Double> stepOrder;

    public Entity(double x, double y) {
        this(x, y, 0);
    }

    public Entity(double x, double y, double stepOrder) {
        super(HausState.HS);
        this.x = x;
        this.y = y;
        this.stepOrder = new Property<>(this, stepOrder);
        // this::step dispatches virtually, so any subclass override is what gets called.
        state.step.add(this, this.stepOrder, this::step);
        state.opaque.add(this, 0.0, this::opaque);
    }

    public void step() {
    }

    public void opaque() {
    }
}
