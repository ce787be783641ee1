package owg.baugr;

/**
 * A light that can be queued for shading.
 */
public interface Light {

	/**@return true if the scene's shadow map should be regenerated
	 * to accomodate this light.*/
	boolean castShadow();
	
	/**If the maximum number of lights is exceeded,
	 * the highest priority lights will be chosen for
	 * rendering.
	 * @return a value indicating the importance of this light.*/
	default double getPriority() {
		// By default every light has the same priority, 0.
		return 0;
	}
	
	/**Only enabled lights will be shaded.
	 * @return true if this light should be shaded.*/
	default boolean isEnabled() {
		return true;
	}
}
