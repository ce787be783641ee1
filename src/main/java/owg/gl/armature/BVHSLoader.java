/*
 * Parses a BioVision Hierarchy text file into a RestArmature in two passes over one reader. The
 * HIERARCHY section is walked with a stack of open bones: each ROOT or JOINT block yields a
 * RestBone with its offset, optional tangent and the start offsets of its position, rotation and
 * scale channel triples, while each END SITE ends its parent bone. Alongside, one remap entry is
 * recorded per channel triple or per unrecognized channel. The optional MOTION section then
 * supplies frame count, frame time and one line of values per frame, reordered through those remap
 * entries. Malformed input surfaces as IOException.
 */
package owg.gl.armature;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import owg.util.emptyarray.Empty;
import owg.util.math.Vec3D;

/**
 * Loader for BioVision Hierarchy (BVH) skeleton animation.
 */
public class BVHSLoader {

	/**
	 * Lines are upper-cased before being compared with these keywords, so matching is
	 * case-insensitive only while the constants stay upper case; FRAMES and FRAME_TIME include the
	 * colon and are cut off by their length.
	 */
	public static final String
	//File sections
			HIERARCHY = "HIERARCHY",
			MOTION = "MOTION",
	//Hierarchy entries
			ROOT = "ROOT",
			JOINT = "JOINT",
			END_SITE = "END SITE",
	// Absolute entries
			OFFSET = "OFFSET",
			TANGENT = "TANGENT",
			CHANNELS = "CHANNELS",
	// Motion entries
			FRAMES = "FRAMES:",
			FRAME_TIME = "FRAME TIME:",
	// Channel types
			POSITION = "POSITION",
			ROTATION = "ROTATION",
			SCALE = "SCALE";
	
	/**
	 * Base names for the channel types, ordinal is index into dataOffsets and further.
	 */
	public static final String[] CHANNEL_BASENAMES=new String[] {"POSITION","ROTATION","SCALE"};
	
	/**
	 * All valid channel orders and their remap array
	 */
	public static final HashMap<CharBuffer, int[]> VALID_ORDERS = new HashMap<>();
	static{
		// Lookups pass the reused orderBuf, which matches a key because CharBuffer equality and
		// hashing use the remaining characters; remap[j] is the position in the triple that output
		// component j is read from, so for "ZXY" the values a,b,c are stored as c,a,b.
		VALID_ORDERS.put(CharBuffer.wrap(new char[] {'X','Y','Z',}), new int[] {0,1,2});
		VALID_ORDERS.put(CharBuffer.wrap(new char[] {'X','Z','Y',}), new int[] {0,2,1});
		VALID_ORDERS.put(CharBuffer.wrap(new char[] {'Y','X','Z',}), new int[] {1,0,2});
		VALID_ORDERS.put(CharBuffer.wrap(new char[] {'Y','Z','X',}), new int[] {1,2,0});
		VALID_ORDERS.put(CharBuffer.wrap(new char[] {'Z','X','Y',}), new int[] {2,0,1});
		VALID_ORDERS.put(CharBuffer.wrap(new char[] {'Z','Y','X',}), new int[] {2,1,0});
	}
	
	/**
	 * Valid components
	 */
	public static final char[] COMPONENTS = "XYZ".toCharArray();

	/**
	 * Line state for parsing
	 */
	protected static class LineState{
		/**
		 * origLine keeps the untrimmed text for error messages, while line is the trimmed text
		 * that is parsed; lineNo becomes 1 after the first successful read.
		 */
		String origLine=null, line=null;
		int lineNo=0;
		/**
		 * Only line is upper-cased, so text must already be upper case for a match.
		 */
		protected void expectEquals(String text) throws IOException {
			if(!line.toUpperCase().equals(text)) {
				throw new IOException("Expected "+text+" on line "+lineNo+", got: "+origLine);
			}
		}
		protected void expectStartsWith(String text) throws IOException {
			if(!line.toUpperCase().startsWith(text)) {
				throw new IOException("Expected "+text+" at start of line "+lineNo+", got: "+origLine);
			}
		}
		protected void readOrDie(BufferedReader br) throws IOException{
			if(!read(br)){
				throw new EOFException("Unexpected end of file after line "+lineNo+": \""+origLine+"\"");
			}
		}
		/**
		 * At end of input the previous line and lineNo are left untouched, so later messages still
		 * name the last line read.
		 */
		protected boolean read(BufferedReader br) throws IOException {
			String line=br.readLine();
			if(line==null) {
				return false;
			}
			origLine=line;
			this.line=line.trim();
			lineNo++;
			return true;
		}
	}
	
	/**
	 * Loads animation data from the given file.
	 * 
	 * @param file The file to load
	 * @param name The name to give the loaded content
	 * @return The loaded Armature
	 * @throws IOException
	 */
	public static RestArmature load(File file, String name) throws IOException{
		RestArmature content=new RestArmature(name);
		Stack<RestBone> boneStack=new Stack<>();
		ArrayList<RestBone> bones=new ArrayList<>();
		ArrayList<int[]> channelRemap=new ArrayList<>();
		CharBuffer orderBuf=CharBuffer.allocate(3);
		LineState lineState=new LineState();
		try{
			try(BufferedReader br=new BufferedReader(new FileReader(file))){
				lineState.readOrDie(br);
				lineState.expectEquals(HIERARCHY);
				lineState.readOrDie(br);
				lineState.expectStartsWith(ROOT);

				// Bone data
				{
					// channelCount is the running total of channels over all bones so far; it
					// becomes each triple's base offset and the required width of every frame
					// line.
					String upperLine;// Upper-cased line while looking for the next entry
					int channelCount=0;
					// type only ever holds one of the keyword constants, which is why it can be
					// compared by reference below.
					String type=ROOT;
					do{
						// For END SITE the text after the keyword ends up here but is not used.
						String boneName=lineState.line.substring(type.length()).trim();
						lineState.readOrDie(br);
						lineState.expectEquals("{");
						lineState.readOrDie(br);
						lineState.expectStartsWith(OFFSET);
						String[] elems=lineState.line.split("\\s+");
						if(elems.length<4){
							throw new IOException("Expected 3 numbers after "+OFFSET+", on line "+lineState.lineNo+" got: "+lineState.origLine);
						}
						Vec3D offset=new Vec3D(Float.parseFloat(elems[1]),Float.parseFloat(elems[2]),Float.parseFloat(elems[3]));
						Vec3D tangent=null;
						if(elems.length>4 && elems[4].equals(TANGENT)) {
							if(elems.length<8) {
								throw new IOException("Expected 3 numbers after "+TANGENT+", on line "+lineState.lineNo+" got: "+lineState.origLine);
							}
							tangent=new Vec3D(Float.parseFloat(elems[5]),Float.parseFloat(elems[6]),Float.parseFloat(elems[7]));
						}

						// The root has no parent; an END SITE always has one, because the first
						// block parsed is the ROOT and end sites are never pushed.
						RestBone parent=boneStack.isEmpty()?null:boneStack.peek();
						int[] dataOffsets = null;
						if (type==END_SITE) {
							// A length of -1 marks a bone that has not been ended yet, so a second
							// END SITE under the same bone is rejected.
							if(parent.getLength()!=-1) {
								throw new IOException("Bone \""+parent.toString()+"\" has a second end site at line "+lineState.lineNo+": "+lineState.origLine);
							}
							parent.end(offset);
							lineState.readOrDie(br);
							lineState.expectEquals("}");
						}else {
							lineState.readOrDie(br);
							lineState.expectStartsWith(CHANNELS);
							String[] elems1=lineState.line.split("\\s+");
							if(elems1.length<2) {
								throw new IOException("Expected channel count after "+CHANNELS+", on line "+lineState.lineNo+" got: "+lineState.origLine);
							}
							int channels=Integer.parseInt(elems1[1]);
							
							if(elems1.length<2+channels) {
								throw new IOException("Expected "+channels+" channel names on line "+lineState.lineNo+" got: "+lineState.origLine);
							}
							// Only whole triples are accepted, e.g. 6 for position plus rotation.
							if(channels%3!=0) {
								throw new IOException("Channel count "+channels+" is not a multiple of 3 on line "+lineState.lineNo+": "+lineState.origLine);
							}
							// Channels of type i are at dataOffsets[i] onwards
							dataOffsets=new int[] {-1,-1,-1};
							main:	for(int i=0;i<channels;i++) {
								String channel1=elems1[2+i].toUpperCase();
								for(int j=0;j<3;j++) {
									String baseName=CHANNEL_BASENAMES[j];
									// A channel name is one component letter followed by the base
									// name, so "Xrotation" upper-cased matches ROTATION from index
									// 1.
									if(channel1.regionMatches(1, baseName, 0, baseName.length())) {
										if(dataOffsets[j]!=-1) {
											throw new IOException("Too many "+baseName+" channels on line "+lineState.lineNo+": "+lineState.origLine);
										}
										String channel2=elems1[3+i].toUpperCase();
										String channel3=elems1[4+i].toUpperCase();
										if(channel2.regionMatches(1, baseName, 0, baseName.length()) 
												&& channel3.regionMatches(1, baseName, 0, baseName.length())) {
											// Global index of the triple's first value; for a bone
											// declared after a 6-channel root, a triple listed
											// first gets 6.
											dataOffsets[j]=channelCount+i;
											
											orderBuf.put(channel1.charAt(0));
											orderBuf.put(channel2.charAt(0));
											orderBuf.put(channel3.charAt(0));
											orderBuf.rewind();
											
											int[] remap=VALID_ORDERS.get(orderBuf);
											if(remap==null) {
												throw new IOException("Invalid "+baseName+" channel order \""+orderBuf.toString()+"\" on line "+lineState.lineNo+": "+lineState.origLine);
											}
											// One remap entry covers the whole triple, so
											// channelRemap holds fewer entries than there are
											// channels when triples exist.
											channelRemap.add(remap);
											// Together with the loop increment this moves past all
											// three names of the triple.
											i+=2;// skip 2
											continue main;
										}else {
											throw new IOException("Channel "+channel1+" not in a set of three on line "+lineState.lineNo+": "+lineState.origLine);
										}
									}
								}
								
								// Unrecognized channels are kept without remapping.
								System.err.println("Warning: Ignoring unrecognized channel \""+channel1+"\" on line "+lineState.lineNo+" in file: "+file);
								// A null entry tells the frame reader to copy one value unchanged.
								channelRemap.add(null);
							}
							
							channelCount+=channels;
							// Indices follow file order, so parents always precede their children.
							RestBone bone=new RestBone(content, bones.size(), parent, boneName, offset, tangent, dataOffsets);
							bones.add(bone);
							boneStack.push(bone);
						}
						// Read end section of node. Since there's no sibling separators in the format, there's possibly additional bones after
						// this one before the end of the parent's section. Read the "}" of this section, and if it's not the end, check for a new bone and parse it, otherwise
						// fall through and pop the stack.
						do {
							// Each "}" closes the bone on top of the stack, giving it a null end
							// if no END SITE ended it; a JOINT or END SITE line instead starts a
							// child of the new top bone and leaves the stack non-empty so the
							// outer loop parses it. An END SITE's own "}" was already consumed
							// above.
							lineState.readOrDie(br);
							upperLine=lineState.line;
							upperLine=upperLine.toUpperCase();
							if(upperLine.startsWith(JOINT)) {
								type=JOINT;
								break;
							}
							if(upperLine.startsWith(END_SITE)) {
								type=END_SITE;
								break;
							}
							if(!upperLine.equals("}")) {
								throw new IOException("Expected "+JOINT+" or "+END_SITE+" at line "+lineState.lineNo+", got: "+lineState.origLine);
							}
							RestBone termBone=boneStack.pop();
							if(termBone.getLength()==-1) {
								termBone.end(null);
							}
						}while(!boneStack.isEmpty());
					} while (!boneStack.isEmpty());
					content.setBones(bones);
					
					// Motion data
					boolean readMotion=lineState.read(br);
					int frameCount;
					float frameTime;
					float[] frameData;
					if(readMotion) {
						lineState.expectEquals(MOTION);
						lineState.readOrDie(br);
						lineState.expectStartsWith(FRAMES);
						frameCount=Integer.parseInt(lineState.line.substring(FRAMES.length()).trim());
						lineState.readOrDie(br);
						lineState.expectStartsWith(FRAME_TIME);
						frameTime=Float.parseFloat(lineState.line.substring(FRAME_TIME.length()).trim());
						
						// Every remap entry consumes and emits the same number of values, so each
						// frame adds exactly channelCount floats.
						FloatBuffer frameDataBuffer=FloatBuffer.allocate(frameCount*channelCount);
						for(int i=0;i<frameCount;i++) {
							lineState.readOrDie(br);
							String[] elems1=lineState.line.split("\\s+");
							if(elems1.length!=channelCount) {
								throw new IOException("Expected "+channelCount+" numbers on line "+lineState.lineNo+", got: "+lineState.origLine);
							}
							// src walks the input values while dst walks remap entries; with
							// entries [triple, null] and values "1 2 3 4", the triple emits three
							// values from positions 0 to 2 and the null entry copies 4.
							int src=0;
							for(int dst=0;src<elems1.length;) {
								int[] remap=channelRemap.get(dst++);
								if(remap==null) {
									frameDataBuffer.put(Float.parseFloat(elems1[src++]));
								}else {
									for(int j=0;j<3;j++) {
										frameDataBuffer.put(Float.parseFloat(elems1[src+remap[j]]));
									}
									src+=3;
								}
							}
						}
						// The backing array is returned whole, holding frameCount times
						// channelCount values.
						frameData=frameDataBuffer.array();
					} else {
						frameCount=0;
						// A neutral frame time of 1 is used when there is no motion data.
						frameTime=1;
						frameData=Empty.FLOAT_ARRAY;
					}
					content.setFrameData(frameCount, channelCount, frameTime, frameData);
				}
			}
			return content;
		} catch (BufferOverflowException err) {
			throw new IOException("Too many channels of one type on line "+lineState.lineNo+": "+lineState.line, err);
		} catch (NumberFormatException err) {
			throw new IOException("Failed to parse number on line "+lineState.lineNo+": "+lineState.line, err);
		}
	}
	
	
}
