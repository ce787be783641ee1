/*
 * Label token built for text that starts with '.'; all its behaviour comes from Label.
 */
package owg.risvm.tokens;

public class CodeLabel extends Label {
	public CodeLabel(String text) {
		super(text);
	}
}
