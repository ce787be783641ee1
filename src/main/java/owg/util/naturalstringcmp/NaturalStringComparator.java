package owg.util.naturalstringcmp;

import java.util.Comparator;

/**
 * A {@link Comparator} that compares {@link String}s using natural (human) sorting.
 * In other words, instead of "1" < "10" < "2", you get "1" < "2" < "10".
 * 
 * <p>
 * This comparison does not attempt to compare numbers "by value", but instead compares the count of digits and then each digit. Leading zeros
 * only act as a tie-breaker: "1" will be sorted before "01", which is sorted before "001".
 */
public enum NaturalStringComparator implements Comparator<String> {
	/** The one and only instance of this comparator */
	INSTANCE;
	
	@Override
	public int compare(String aStr, String bStr) {
		// ignore case
		int aLen = aStr.length();
		int bLen = bStr.length();
		int aInd = 0, bInd = 0;
		// Holds the first case or leading-zero difference. It is returned only if the strings
		// otherwise compare equal, so "a1" vs "a01" gives -1.
		int bias = 0;
		
		for(;; ) {
			// Check if we reached end of either string
			if(aInd == aLen) return (bInd == bLen) ? bias : -1;
			if(bInd == bLen) return 1;
			
			// When both sides are numbers, leading zeros are skipped and the number with more digits is bigger.
			// Numbers with the same count of digits sort correctly character by character.
			if((aStr.charAt(aInd) >= '0') && (aStr.charAt(aInd) <= '9') && (bStr.charAt(bInd) >= '0') && (bStr.charAt(bInd) <= '9')) {
				int aZeros=0, bZeros=0;
				while((aInd < aLen) && (aStr.charAt(aInd) == '0')) {
					aInd++;
					aZeros++;
				}
				while((bInd < bLen) && (bStr.charAt(bInd) == '0')) {
					bInd++;
					bZeros++;
				}
				
				// Fewer leading zeros sort first, so "1" comes before "01".
				if((bias == 0) && (aZeros != bZeros)) bias = aZeros - bZeros;
				
				int na=0, nb=0;
				while(((aInd + na) < aLen) && (aStr.charAt(aInd + na) >= '0') && (aStr.charAt(aInd + na) <= '9')) na++;
				while(((bInd + nb) < bLen) && (bStr.charAt(bInd + nb) >= '0') && (bStr.charAt(bInd + nb) <= '9')) nb++;
				// With zeros skipped, the longer digit run is the larger number, so "9" < "10".
				if(na > nb) return 1;
				if(nb > na) return -1;
				// A run of only zeros can end a string here: "x0" vs "x00" is decided by bias
				// alone.
				if(aInd == aLen) return (bInd == bLen) ? bias : -1;
				if(bInd == bLen) return 1;
			}
			
			char aChar = Character.toLowerCase(aStr.charAt(aInd));
			char bChar = Character.toLowerCase(bStr.charAt(bInd));
			// Case-insensitive order decides first; within digit runs of equal length this
			// compares digit by digit.
			if(aChar != bChar) return aChar - bChar;
			// Case only breaks ties, so "A" vs "a" is negative.
			if((bias == 0) && (aStr.charAt(aInd) != bStr.charAt(bInd))) bias = aStr.charAt(aInd) - bStr.charAt(bInd);
			
			aInd++;
			bInd++;
		}
	}
}
