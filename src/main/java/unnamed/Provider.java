package unnamed;

/**
 * Provides instances of {@code T}.
 */
public interface Provider<T> {
	/**
	 * @return instance of the bound type.
	 */
	T get();
}
