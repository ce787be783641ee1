/*
 * Exercises the disposal framework: each DisposableTest is a source with its own action and
 * dispose lists, and can also be added as a listener to another instance's list. The test methods
 * dispose instances in different orders, then assert that listener entries were dropped and that
 * bound disposal spread. The asserts only check anything when the JVM runs with assertions
 * enabled.
 */
package owg.util.observables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DisposableTest implements Disposable, ActionListener {
	String str;
	
	public class ActionListenerList extends ListenerList<ActionListener> {

		public ActionListenerList(Disposable source) {
			super(source);
		}
		
		public void fireEvent() {
			this.fireEvent(null);
		}
		
		public void fireEvent(String action) {
			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action);
			for(ActionListener l : this.iterator()) l.actionPerformed(event);
		}
		
		/**
		 * Uses the listener as its own disposable, so disposing it removes it from this list.
		 */
		public <LD extends Disposable & ActionListener> boolean add(LD listener) {
			return this.add(listener, listener);
		}
	}
	
	@Override
	public String toString() {
		return str;
	}
	
	public DisposableTest(String string) {
		this.str = string;
	}

	public static void main(String[] args) {
		test1();
		test2();
		test3(false);
		test3(true);
		
		System.out.println("k");
	}
	
	private static void test1() {
		DisposableTest a = new DisposableTest("a");
		DisposableTest b = new DisposableTest("b");
		DisposableTest c = new DisposableTest("c");
		
		a.actions.add(b);
		a.actions.add(c);
		
		b.dispose();
		c.dispose();
		
		// Disposing b and c notified a's lists through the dispose registrations that add made, so
		// both lists are expected to be empty.
		assert a.actions.isEmpty();
		assert a.disposeListeners.isEmpty();
		a.dispose();
        
        assert a.isDisposed();
        assert b.isDisposed();
        assert c.isDisposed();
	}
	
	private static void test2() {
		DisposableTest a = new DisposableTest("a");
		DisposableTest b = new DisposableTest("b");
		DisposableTest c = new DisposableTest("c");
		
		a.actions.add(b);
		b.actions.add(a);
		b.actions.add(c);
		
		b.dispose();
		
		assert a.actions.isEmpty();
		assert a.disposeListeners.isEmpty();
		// Disposing c will now destroy a.
		c.bindDisposal(a);
		
		c.dispose();
		
        assert a.isDisposed();
        assert b.isDisposed();
        assert c.isDisposed();
	}
	
	private static void test3(boolean alt) {
		DisposableTest a = new DisposableTest("a");
		DisposableTest b = new DisposableTest("b");
		
		// Mutual binding means disposing either one destroys the other. The cycle ends because
		// fireDisposed marks the first object as disposed before it notifies listeners, so destroy
		// then skips it.
		a.bindDisposal(b);
		b.bindDisposal(a);
		
		if(alt) b.dispose();
		else    a.dispose();
		
		assert a.isDisposed();
		assert b.isDisposed();
	}
	
	ActionListenerList actions = new ActionListenerList(this);
	DisposeListenerList disposeListeners = new DisposeListenerList(this);

	@Override
	public DisposeListenerList disposeListeners() {
		return this.disposeListeners;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		System.out.println("Balls");
	}
}
