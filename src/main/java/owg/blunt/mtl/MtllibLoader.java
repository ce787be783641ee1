/*
 * Reads .mtl text files into Mtllib objects, one library per file, keyed by relative path. Each
 * line has its comment stripped and is split into words, and its first word is lowercased. A
 * "newmtl" line starts a new material as a copy of defaultMtl, and later lines set properties on
 * that material. Every problem goes through errorHandler. A handler that returns instead of
 * throwing lets parsing go on, keeping the property's old value.
 */
package owg.blunt.mtl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import owg.blunt.FileLoader;
import owg.util.fileextensions.FileExtensions;

public class MtllibLoader extends FileLoader<Mtllib> {
	public Mtl defaultMtl;
	public enum MtlErrorKind {
		STRUCTURAL_ERROR,
		UNSUPPORTED_PROPERTY,
		BAD_VALUE;
	}

	/**
	 * By default any error ends the load with an IOException naming the line text, line number and
	 * file. Replace it to skip or log instead.
	 */
	public MtlErrorHandler errorHandler = (k, s, msg) -> { throw new IOException("Failed to parse line: \"" + s.line + "\" at line " + s.lineNo + " in mtl file: " + s.file + ": " + msg); };

	public MtllibLoader(Mtl defaultMtl) {
		this.defaultMtl = defaultMtl;
	}

	public interface MtlErrorHandler {
		public void handle(MtlErrorKind kind, LineState line, String msg) throws IOException;
	}

	public static class LineState {
		File file;
		String line;
		int lineNo;

		public LineState(File file, String line, int lineNo) {
			this.file = file;
			this.line = line;
			this.lineNo = lineNo;
		}

		/**
		 * lineNo goes up even when end of file is reached. Since the first read moves it from 0 to
		 * 1, line numbers count from 1.
		 */
		public boolean readLine(BufferedReader br) throws IOException {
			line = br.readLine();
			++lineNo;
			if(line != null) return true;
			return false;
		}
	};

	@Override
	protected void load(Map<String, Mtllib> result, File file, String relativePath) throws IOException {
		// Files with other extensions are silently skipped, so the loader can run over a whole
		// directory.
		if(!FileExtensions.hasFileExtension(relativePath, "mtl")) return;
		try(BufferedReader br = new BufferedReader(new FileReader(file))) {
			LineState s = new LineState(file, null, 0);
			Mtllib lib = new Mtllib(relativePath);
			// The library is added to the result before parsing, so a library stays registered
			// even if a later line fails.
			put(result, relativePath, lib);
			Mtl currentInstance = null;
			while(s.readLine(br)) {
				// Example: "Kd 0.8 0.8 0.8 # red" becomes "Kd 0.8 0.8 0.8 ", which trims and
				// splits into four words. The lowercased "kd" then selects the diffuse case.
				int comment = s.line.indexOf('#');
				if(comment != -1) s.line = s.line.substring(0, comment);
				String[] words = s.line.trim().split("\\s+");
				// After trim, a blank or comment-only line splits into a single empty word and is
				// skipped.
				if (words.length == 0 || words[0].isEmpty()) continue;
				words[0] = words[0].toLowerCase(Locale.ENGLISH);
				switch(words[0]) {
				case "newmtl": {
					requireValues(s, words, 1);
					// Each material starts from the template's values, so a property the file
					// omits keeps defaultMtl's setting.
					currentInstance = defaultMtl.copy(lib, words[1]);
					Mtl old = lib.mtls.put(currentInstance.name, currentInstance);
					// The newer material has already replaced the old one in the map when the
					// duplicate is reported.
					if(old != null) errorHandler.handle(MtlErrorKind.STRUCTURAL_ERROR, s, "Duplicate mtl \"" + currentInstance.name + "\"");
					break;
				}
				default: {
					if(currentInstance == null) errorHandler.handle(MtlErrorKind.STRUCTURAL_ERROR, s, "Parameter \"" + words[0] + "\" appeared before any material declaration");
					else parseProperty(currentInstance, s, words);
				}
				}
			}
		}
	}

	protected void parseProperty(Mtl currentInstance, LineState s, String[] words) throws IOException {
		switch(words[0]) {
		case "ka": currentInstance.ambient = parseRGB(s, words, currentInstance.ambient); break;
		case "kd": currentInstance.diffuse = parseRGB(s, words, currentInstance.diffuse); break;
		case "ks": currentInstance.specular = parseRGB(s, words, currentInstance.specular); break;
		case "ke": currentInstance.emission = parseRGB(s, words, currentInstance.emission); break;
		// d is the opacity; tr is the transparency, one minus the opacity.
		case "tr": currentInstance.alpha = 1 - parseFloat(s, words, 1 - currentInstance.alpha); break;
		case "d": currentInstance.alpha = parseFloat(s, words, currentInstance.alpha); break;
		case "ns": currentInstance.specularWeight = parseFloat(s, words, currentInstance.specularWeight); break;
		case "ni": currentInstance.refractionIndex = parseFloat(s, words, currentInstance.refractionIndex); break;
		case "illum": {
			requireValues(s, words, 1);
			try {
				currentInstance.illuminationMode = Integer.parseInt(words[1]);
			} catch(NumberFormatException e) {
				errorHandler.handle(MtlErrorKind.BAD_VALUE, s, "Failed to parse integer \"" + words[1] + "\"");
			}
			break;
		}
		case "map_ka": currentInstance.ambientTex = words[1]; break;
		case "map_kd": currentInstance.diffuseTex = words[1]; break;
		case "map_ks": currentInstance.specularTex = words[1]; break;
		case "map_ke": currentInstance.emissionTex = words[1]; break;
		case "map_tr":
		case "map_d": currentInstance.alphaTex = words[1]; break;
		case "map_bump":
		case "bump":
		case "map_normal":
		case "normal":
		case "map_norm":
		case "norm": currentInstance.bumpTex = words[1]; break;
		default: errorHandler.handle(MtlErrorKind.UNSUPPORTED_PROPERTY, s, "Unsupported property: \"" + words[0] + "\"");
		}
	}

	protected float[] parseRGB(LineState s, String[] words, float[] def) throws IOException {
		requireValues(s, words, 3);
		float[] dst = new float[3];
		// w records which word was being parsed, so the error message can quote the exact bad
		// number.
		int w = -1;
		try {
			w = 1; dst[0] = Float.parseFloat(words[w]);
			w = 2; dst[1] = Float.parseFloat(words[w]);
			w = 3; dst[2] = Float.parseFloat(words[w]);
			return dst;
		} catch(NumberFormatException e) {
			errorHandler.handle(MtlErrorKind.BAD_VALUE, s, "Failed to parse floating point number \"" + words[w] + "\"");
		}
		// Reached only when the handler returns. The caller then stores the previous array again.
		return def;
	}

	protected float parseFloat(LineState s, String[] words, float def) throws IOException {
		requireValues(s, words, 1);
		try {
			return Float.parseFloat(words[1]);
		} catch(NumberFormatException e) {
			errorHandler.handle(MtlErrorKind.BAD_VALUE, s, "Failed to parse floating point number \"" + words[1] + "\"");
		}
		return def;
	}

	protected void requireValues(LineState s, String[] words, int valueCount) throws IOException {
		// The count must match exactly: "Kd 1 1" and "Kd 1 1 1 1" are both reported.
		if(words.length != 1 + valueCount) errorHandler.handle(MtlErrorKind.BAD_VALUE, s, "Parameter \"" + words[0] + "\" requires " + valueCount + " values, got: " + (words.length - 1)); 
	}
}
