package unnamed;

/** An image component with the type of data it handles. */
public final class TypedComponent {

    public final Object component;
    public final Class<?> type;

    public TypedComponent(Object component, Class<?> type) {
        this.component = component;
        this.type = type;
    }
}
