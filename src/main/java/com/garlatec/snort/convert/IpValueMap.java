/*
 * Maps each AddressKind ordinal to a switch case number, from IP_WITH_CIDR 1 to ALIAS 5. Kinds not
 * listed keep 0, and a caught NoSuchFieldError also leaves its slot at 0.
 */
package com.garlatec.snort.convert;

class IpValueMap {
	
		static final int[] indices = new int[AddressKind.values().length];
	static {
			try {
				indices[AddressKind.IP_WITH_CIDR.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[AddressKind.IP.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[AddressKind.IP_LIST.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[AddressKind.NEGATION.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			
			try {
				indices[AddressKind.ALIAS.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}    
        }
}
