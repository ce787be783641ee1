package owg.risvm.tokens;

/**
 * A constant that is inherently linked to a value. These can be either numeric
 * literals, string literals, or character literals.
 */
public interface Literal extends Constant {
	// Marker interface, it declares no methods of its own.
}
