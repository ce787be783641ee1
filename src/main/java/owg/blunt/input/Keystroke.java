/*
 * An immutable pair of modifier mask and key code, used as a hash key. equals and hashCode use
 * exactly these two fields, so two keystrokes match only if both the key and the whole modifier
 * mask are identical.
 */
package owg.blunt.input;

/**
 * A combination of a primary key and the state of the modifier keys.
 */
public class Keystroke {
	public final int modifierMask;
	public final short keycode;

	public Keystroke(int modifierMask, short keycode) {
		this.modifierMask = modifierMask;
		this.keycode = keycode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + keycode;
		result = prime * result + modifierMask;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		Keystroke other = (Keystroke) obj;
		if(keycode != other.keycode)
			return false;
		if(modifierMask != other.modifierMask)
			return false;
		return true;
	}
}
