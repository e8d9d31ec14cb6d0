/*
 * Translates each Keyword constant's ordinal into a fixed case number from 1 to 32, so switch
 * statements can dispatch on rule option keywords regardless of the enum's declaration order. The
 * table is filled once in the static initializer. Each of the 32 numbers goes to exactly one
 * keyword, and any Keyword not listed reads as 0.
 */
package com.garlatec.snort.convert;

class OptionTypeMap {
	
		/**
		 * Sized by the enum's current constant count, so indexing with any Keyword ordinal stays
		 * in bounds; unassigned slots hold the default 0, which no assignment here uses.
		 */
		static final int[] indices = new int[Keyword.values().length];
	static {
			// Each assignment sits in its own try, so a constant absent from Keyword at run time
			// raises NoSuchFieldError only for that entry. That entry's number then goes unused,
			// and class initialization continues.
			try {
				indices[Keyword.SID.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[Keyword.REFERENCE.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[Keyword.REV.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[Keyword.MSG.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[Keyword.CLASSTYPE.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[Keyword.METADATA.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
			
            // Payload options CONTENT and URICONTENT take 7 and 8; DEPTH, a positional modifier
            // for them, takes 9 further down.
            try {
                indices[Keyword.CONTENT.ordinal()] = 7;
            } catch (NoSuchFieldError e) {
            }
            try {
                indices[Keyword.URICONTENT.ordinal()] = 8;
            } catch (NoSuchFieldError e) {
            }
            // Numbers here follow no textual order (PCRE 17, BYTE_JUMP 14, FLOW 11); switch labels
            // reading this table must use these values, not the position of the line.
            try {
                indices[Keyword.PCRE.ordinal()] = 17;
            } catch (NoSuchFieldError e) {
            }
            try {
                indices[Keyword.BYTE_JUMP.ordinal()] = 14;
            } catch (NoSuchFieldError e) {
            }
            try {
                indices[Keyword.FLOW.ordinal()] = 11;
            } catch (NoSuchFieldError e) {
            }
           try {
                indices[Keyword.THRESHOLD.ordinal()] = 12;
            } catch (NoSuchFieldError e) {
            }
            try {
                indices[Keyword.FLOWBITS.ordinal()] = 13;
            } catch (NoSuchFieldError e) {
            }
            try {
                indices[Keyword.BYTE_TEST.ordinal()] = 15;
            } catch (NoSuchFieldError e) {
            }
            try {
                indices[Keyword.ISDATAAT.ordinal()] = 16;
            } catch (NoSuchFieldError e) {
            }
            
 			// Content position modifiers: OFFSET 10, DEPTH 9, DISTANCE 18, WITHIN 19.
 			try {
				indices[Keyword.OFFSET.ordinal()] = 10;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[Keyword.WITHIN.ordinal()] = 19;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[Keyword.DISTANCE.ordinal()] = 18;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[Keyword.DEPTH.ordinal()] = 9;
			} catch (NoSuchFieldError e) {
			}
            
            // RAWBYTES takes 20, directly before the HTTP buffer range.
            try {
                indices[Keyword.RAWBYTES.ordinal()] = 20;
            } catch (NoSuchFieldError e) {
            }
            
            // HTTP buffer modifiers take the consecutive range 21 to 30, in the order written.
            try {
                indices[Keyword.HTTP_CLIENT_BODY.ordinal()] = 21;
            } catch (NoSuchFieldError e) {
            }      
            
            try {
                indices[Keyword.HTTP_COOKIE.ordinal()] = 22;
            } catch (NoSuchFieldError e) {
            }
            
            try {
                indices[Keyword.HTTP_RAW_COOKIE.ordinal()] = 23;
            } catch (NoSuchFieldError e) {
            }  
            try {
                indices[Keyword.HTTP_HEADER.ordinal()] = 24;
            } catch (NoSuchFieldError e) {
            }
            try {
                indices[Keyword.HTTP_RAW_HEADER.ordinal()] = 25;
            } catch (NoSuchFieldError e) {
            }
            try {
                indices[Keyword.HTTP_METHOD.ordinal()] = 26;
            } catch (NoSuchFieldError e) {
            }            
            try {
                indices[Keyword.HTTP_RAW_URI.ordinal()] = 27;
            } catch (NoSuchFieldError e) {
            }
            try {
                indices[Keyword.HTTP_START_CODE.ordinal()] = 28;
            } catch (NoSuchFieldError e) {
            }
            try {
                indices[Keyword.HTTP_STAT_MSG.ordinal()] = 29;
            } catch (NoSuchFieldError e) {
            }           
  
           try {
                indices[Keyword.HTTP_ENCODE.ordinal()] = 30;
            } catch (NoSuchFieldError e) {
            }
        
 			// FAST_PATTERN 31 and NOCASE 32 close the range, so 32 is the highest number any
 			// switch on this table needs.
 			try {
				indices[Keyword.FAST_PATTERN.ordinal()] = 31;
			} catch (NoSuchFieldError e) {
			}
 			
 			try {
				indices[Keyword.NOCASE.ordinal()] = 32;
			} catch (NoSuchFieldError e) {
			}
        }
}
