/*
 * Builds delimited strings from lists and sets by appending each element's toString output, with
 * an optional escape mode. In escape mode every occurrence of the join string inside an element is
 * preceded by the escape prefix, so the joined result can be split back apart. The list and set
 * variants run the same scan: the list form walks in list order and the set form in the set's own
 * iteration order.
 */
package com.brightcove.mobile.mediaapi.utils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class containing methods for working with Collections and Arrays.
 *
 */
public class CollectionUtils {

	/**
	 * Public no-argument constructor; every method here is static.
	 */
	public CollectionUtils() {
		
	}
	
    /**
     * Joins the string forms of the list elements together with
     * the specified join string.
     */
    public static String joinToString(List<?> pList, String pJoin) {
    	// Delegates with escaping turned off, so the escape prefix is never read.
    	return joinToString(pList, pJoin, false, null);
    }

    @SuppressWarnings("rawtypes")
	public static String joinToString(List<?> pList, String pJoin, Boolean pEscape, String pEscapePrefix) {
    	// A null list yields an empty string. A null join is treated as empty, which also turns
    	// escaping off, because escaping requires a join of length above zero.
    	if (pList==null) {
    		return "";
    	}
        String oResult = "";
        if (pJoin==null) {
            pJoin = "";
        }
        Integer count = 0;

        // The count only marks the first element, so the join goes between elements and never
        // before the first or after the last.
        for (Iterator iter = pList.iterator(); iter.hasNext();) {
            Object t = iter.next();
            if (count != 0) {
            	oResult+=pJoin;
            }
            
            String toAdd = t.toString();
            
            // Escaping scans the element one position at a time. Where the next pJoin.length()
            // characters equal the join, the prefix and the join are appended and the scan jumps
            // past them; otherwise one character is copied and the scan moves on by one. For join
            // "," and prefix "\" the element "a,b" becomes "a\,b".
            if (pEscape && pJoin.length() > 0) {
            	StringBuffer result = new StringBuffer();
            	Integer index = 0;
            	while (index + pJoin.length() <= toAdd.length()) {
            		Integer startIndex = index;
            		Integer endIndex = index + pJoin.length();
            		if (endIndex<=toAdd.length())
        			{
            			String substring =  
            				 toAdd.substring(startIndex, endIndex);
                		if (pJoin.equals(substring)) {
                			result.append(pEscapePrefix);
                			result.append(substring);
                		} else{
                			result.append(toAdd.substring(startIndex, index+1));
                			endIndex = startIndex + 1;
                		}
                		
                		index = endIndex;
                		
        			}
            	}
            	// The loop stops once fewer than pJoin.length() characters remain, so those
            	// trailing characters are copied here unchanged; with join "::" the element "a:"
            	// copies "a" in the loop and ":" here.
            	if (index < toAdd.length()) {
            		result.append(toAdd.substring(index, toAdd.length()));
            	}
            	oResult+=result.toString();
            } else {
            	oResult+=t.toString();
            }

            count++;
        }
        return oResult;
    }

    /**
     * Joins the string forms of the set elements together with
     * the specified join string.
     */
    public static String joinToString(Set<?> pSet, String pJoin) {
        return joinToString(pSet, pJoin, false, null);
    }
    
    /**
     * Same scan and escaping as the list version, applied in the set's iteration order, which for
     * a HashSet is unspecified.
     */
    @SuppressWarnings("rawtypes")
	public static String joinToString(Set<?> pSet, String pJoin, Boolean pEscape, String pEscapePrefix) {
    	String oResult = "";
    	if (pSet==null) {
    		return "";
    	}
    	if (pJoin==null) {
    		pJoin = "";
    	}
    	// Marks the first element so the join is placed only between elements.
    	Boolean first = true;

    	for (Iterator iter = pSet.iterator(); iter.hasNext();) {
    		Object t = iter.next();
    		if (first) {
    			first = false;
    		} else {
    			oResult+=pJoin;
    		}
    		
    		String toAdd = t.toString();
    		
    		if (pEscape && pJoin.length() > 0) {
    			StringBuffer result = new StringBuffer();
    			Integer index = 0;
    			while (index + pJoin.length() <= toAdd.length()) {
    				Integer startIndex = index;
    				Integer endIndex = index + pJoin.length();
    				if (endIndex<=toAdd.length())
    				{
    					String substring =
    						toAdd.substring(startIndex, endIndex);
    					if (pJoin.equals(substring)) {
    						result.append(pEscapePrefix);
    						result.append(substring);
    					} else{
    						result.append(toAdd.substring(startIndex, index+1));
    						endIndex = startIndex + 1;
    					}
    					index = endIndex;
    				}
    			}
    			if (index < toAdd.length()) {
    				result.append(toAdd.substring(index, toAdd.length()));
    			}
    			oResult+=result.toString();
    		} else {
    			oResult+=t.toString();
    		}
    	}
    	
    	return oResult;
    }
 
}
