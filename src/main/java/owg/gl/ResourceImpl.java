/*
 * Gives disposable GL resources a name, by default from AutoName for the class, and reports any
 * instance finalized before disposal through the replaceable static finalizer, which by default
 * prints a warning to standard error.
 */
package owg.gl;

import java.util.function.Consumer;

import owg.util.autoname.AutoName;
import owg.util.observables.Disposable;
import owg.util.observables.DisposableImpl;

public abstract class ResourceImpl extends DisposableImpl {
	public static Consumer<Disposable> finalizer = d -> System.err.println("Warning: Leaked "+d.getClass()+": "+d.toString());
	protected String name;
	

	public ResourceImpl(String name) {
		this.name = name;
	}

	public ResourceImpl() {
		this.name = AutoName.create(getClass());
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return getClass().getSimpleName()+": "+name;
	}

	protected void finalize() {
		if(!isDisposed()) finalizer.accept(this);
	}
}
