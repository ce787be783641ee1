package owg.baugr;

/**
 * Pairs a light with the priority captured from it when the list is queued for a frame.
 */
public class LightEntry<T extends Light> {
	/**The light.*/
	public T light;
	
	/**A value used for sorting the lights, with a higher value
	 * representing higher priority.*/
	public double priority;
	
	public LightEntry(T light) {
		this.light = light;
	}
}
