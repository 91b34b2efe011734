/*
 * Pairs an image component with the data class it accepts, so it can be looked up by class.
 */
package unnamed;

public final class TypedComponent {

	public final Object component;
	public final Class<?> type;

	public TypedComponent(Object component, Class<?> type) { this.component = component; this.type = type; }
}
