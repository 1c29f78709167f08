package com.symevel.app.theberlinwall.shared;

public class ECategories {
	/**
	 * Use to assign categories to pois
	 */
	public enum ECategory {
		ECategoryNone,
		ECategoryHistorical,
		ECategoryEscapes,
		ECategoryWallTraces,
		ECategoryExpositions,
		ECategoryBorder,
		ECategoryAll;  // Keep this last, getCategoryAmount() relies on it.
	
		/**
		 * @param fromInt (0-6)
		 * @return matching ECategory, null otherwise
		 */
		public static ECategory fromInteger(int fromInt) {
			// The mapping is explicit rather than ordinal(), so the numbers stay fixed if
			// constants are reordered. This switch and getIntegerValue must change together.
			switch (fromInt) {
				case 0: return ECategoryNone;
				case 1: return ECategoryHistorical;
				case 2: return ECategoryEscapes;
				case 3: return ECategoryWallTraces;
				case 4: return ECategoryExpositions;
				case 5: return ECategoryBorder;
				case 6: return ECategoryAll;
				default: return null;
			}
		}
		
		/**
		 * @param category
		 * @return 0-6, otherwise -1
		 */
		public static int getIntegerValue(ECategory category) {
			// A null argument throws NullPointerException in the switch. The default branch is
			// unreachable for the current constants.
			switch(category) {
				case  ECategoryNone: return 0;
				case  ECategoryHistorical: return 1;
				case  ECategoryEscapes: return 2;
				case  ECategoryWallTraces: return 3;
				case  ECategoryExpositions: return 4;
				case  ECategoryBorder: return 5;
				case  ECategoryAll: return 6;
				default: return -1;
			}
		}
		
		/**
		 * Counts all categories including ECategoryNone
		 * @return 7
		 */
		public static int getCategoryAmount() {
			// ECategoryAll maps to 6, so this gives 6 + 1 = 7.
			return ECategories.ECategory.getIntegerValue(ECategory.ECategoryAll) + 1;			
		}
	};
}
