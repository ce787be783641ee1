/*
 * Hook handed a requested property change; Property.set stores whatever it returns.
 */
package owg.util.observables;

public interface PropertyModifier<X> {
	
	public X parameterModification(Property<X> property, X oldValue, X value, PropertyListener<? super X> exception);
	
}
