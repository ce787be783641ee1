/*
 * Maps material names to materials for one loaded material file, named by its relative path.
 */
package owg.blunt.mtl;

import java.util.HashMap;

public class Mtllib {
	public final String name;
	public final HashMap<String, Mtl> mtls = new HashMap<>();

	public Mtllib(String name) {
		this.name = name;
	}

	/**
	 * Fails loudly instead of returning null, so a missing material is reported with both names.
	 */
	public Mtl get(String name) {
		if(name == null) throw new NullPointerException();
		Mtl mtl = mtls.get(name);
		if(mtl == null) throw new IllegalArgumentException("No mtl named '" + name + "' in mtllib '" + this.name + "'");
		return mtl;
	}

	@Override
	public String toString() {
		return name;
	}
}
