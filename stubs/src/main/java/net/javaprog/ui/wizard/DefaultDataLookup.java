// Stands in for the net.javaprog.ui.wizard library, which no registry serves. Written from the
// project's callers (the Wizard*.java and *Step.java classes of the sensorgraph package) only.
package net.javaprog.ui.wizard;

import java.lang.reflect.Method;

/**
 * Looks a value up by calling a method on an object each time, e.g. getValue on a spinner, so the
 * value read is the one at that moment.
 */
public class DefaultDataLookup implements DataLookup {

	private final Object target;
	private final Method method;
	private final Object[] args;

	/**
	 * @param target The object the method is called on.
	 * @param method The method to call.
	 * @param args The arguments of the call, null for none.
	 */
	public DefaultDataLookup(Object target, Method method, Object[] args) {
		this.target = target;
		this.method = method;
		this.args = args;
	}

	@Override
	public Object lookupData() {
		try {
			return method.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
