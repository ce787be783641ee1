package owg.risvm.tokens;

/**
 * A label that refers to a location in the data section.
 */
public class DataLabel extends Label {
	/**
	 * Made for words starting with '$'. It never equals a CodeLabel with the same text.
	 */
	public DataLabel(String text) {
		super(text);
	}
}
