/*
 * Turns arbitrary values into readable strings and writes them to the Android log. The
 * dumpToLogCat overloads all end in the severity version, which converts the value with
 * dumpToString and calls the matching Log method. dumpToString picks a format by runtime type,
 * checked in order: array, Set, List, Map, Cursor, then plain toString. SHOW_LOGS is a global
 * switch read on every call.
 */
package com.galletra.androidlib.utils;

import android.database.Cursor;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XUTVarLogger {
	
	public final static String TAG = "XUTVarLogger";
	
	/**
	 * When false, only ERROR and ASSERT messages are written.
	 */
	public static boolean SHOW_LOGS = true;
	
	public static void dumpToLogCat(final Object o) {
		dumpToLogCat(TAG, o);
	}
	
    public static void dumpToLogCat(final String comment, final Object o) {
    	// The value is converted here, so the severity overload receives a String and passes it
    	// through toString.
    	dumpToLogCat(Log.INFO, comment, dumpToString(o));
    }
    
	public static void dumpToLogCat(final int severity, final String comment, final Object o) {
		// errors and asserts are logged even when logs are disabled
		if (!SHOW_LOGS && (severity != Log.ERROR && severity != Log.ASSERT)) {
			return;
		}
		switch(severity) {
			case Log.VERBOSE:
				Log.v(comment, dumpToString(o));
				break;
			case Log.DEBUG:
				Log.d(comment, dumpToString(o));
				break;
			case Log.INFO:
				Log.i(comment, dumpToString(o));
				break;
			case Log.WARN:
				Log.w(comment, dumpToString(o));
				break;
			case Log.ERROR:
				Log.e(comment, dumpToString(o));
				break;
			case Log.ASSERT:
				// ASSERT is written at warn level.
				Log.w(comment, dumpToString(o));
				break;
			// Any other severity value writes nothing.
			default:
				break;
		}
	}
	
	/**
	 * Returns String reps of variable of type
	 * 
	 * Array: "e1, e2"
	 * Set: "Set: e1, e2"
	 * List: "List: e1, e2"
	 * Map: "Map: k1=>v1, [...]"
	 * Cursor: "if 0 cCount: Empty cursor 
	 * 			if > 0count: Cursor: k1=>v1, k2=>v2; k1=>v1, k2=>v2...".
	 * Other: String rep of object
	 * 
	 * @param o 	Object
	 * @return String
	 */
	public static String dumpToString(final Object o) {
		return dumpToString(TAG, o);
	}

	@SuppressWarnings("unchecked")
	public static String dumpToString(final String tag, final Object o) {
		// Null is handled first because getClass below would throw on it.
		if (o == null) {
			return "NULL object for dumpToLogCat";
		}
		// Array class names start with "[". Elements of primitive arrays such as int[] are boxed.
		if (o.getClass().toString().startsWith("class [")) {
			// it's an array
			StringBuffer sb = new StringBuffer();
			// Arrays get no prefix, unlike the collections; int[]{1,2,3} gives "1, 2, 3", and an
			// empty array gives an empty string.
			Object elems[] = new Object[Array.getLength(o)];
			for (int i=0; i<elems.length; i++) elems[i] = Array.get(o, i);
			for (int i=0; i<elems.length; i++) {
				if (elems[i] == null) {
					sb.append("NULL");
				} else {
					sb.append(elems[i].toString());
				}
				if (i < elems.length-1) {
					sb.append(", ");
				}
			}
			return sb.toString();
		} else if (Set.class.isInstance(o)) {
			// Set is tested before List and Map, so a type that is both is printed as a Set. The
			// count against size() leaves out a trailing separator: a set of a and b gives "Set:
			// a, b" in iteration order.
			StringBuffer sb = new StringBuffer("Set: ");
			Iterator i = ((Set)o).iterator();
			int count=0;
			while(i.hasNext()) {
				sb.append(i.next());
				count++;
				if (count < ((Set) o).size()){
					sb.append(", ");
				}
			}
			return sb.toString();
		} else if (List.class.isInstance(o)) {
			StringBuffer sb = new StringBuffer("List: ");
			Iterator i = ((List)o).iterator();
			int count=0;
			while(i.hasNext()) {
				sb.append(i.next());
				count++;
				if (count < ((List) o).size()){
					sb.append(", ");
				}
			}
			return sb.toString();
		} else if (Map.class.isInstance(o)) {
			StringBuffer sb = new StringBuffer("Map: ");
			Map m = (Map)o;
			int count=0;
			Iterator i = m.keySet().iterator();
			while(i.hasNext()) {
				Object next = i.next();
				// Each value is looked up by its key, so {x=1, y=2} gives "Map: x=>1, y=>2".
				sb.append(next + "=>" + m.get(next));
				count++;
				if (count < ((Map) o).size()){
					sb.append(", ");
				}
			}
			return sb.toString();
		} else if (Cursor.class.isInstance(o)) {
			StringBuffer sb = new StringBuffer();
			Cursor cursor = (Cursor)o;
			if (cursor.getCount() == 0) {
				sb.append("Empty cursor");
			} else {
				sb.append("Cursor: ");
				// The caller's row position is saved and restored at the end, so dumping leaves
				// the cursor where it was.
				int originalPos = cursor.getPosition();
				cursor.moveToFirst();
				String colNames[] = cursor.getColumnNames();
				// Columns are joined by ", " and rows by "; ", so two rows with columns id and
				// name give "Cursor: id=>1, name=>a; id=>2, name=>b".
				do {
					for (int i=0; i<colNames.length; i++) {
						int ix = cursor.getColumnIndex(colNames[i]);
						// A missing column is only logged under tag, yet its ", " separator is
						// still appended.
						if (ix == -1) {
							Log.w(tag, "NOTE: col " + colNames[i] + " does not exist, though stored...");
						} else {
							sb.append(colNames[i] + "=>" + cursor.getString(ix));
						}
						if (i < colNames.length-1){
							sb.append(", ");
						}
					}
					if (!cursor.isLast()) {
						sb.append("; ");
					}
				} while(cursor.moveToNext());
				cursor.moveToPosition(originalPos);
			}
			return sb.toString();

		} else {
			//An object
			return o.toString();
		}
	}

	/**
	 * Prints the full stack trace, including any causes, into an in-memory writer and returns that
	 * text.
	 */
	public static String stackTraceToString(Throwable e) {
	    final StringWriter result = new StringWriter();
	    final PrintWriter printWriter = new PrintWriter(result, true);
	    e.printStackTrace(printWriter);
	    printWriter.flush();
	    result.flush();
	    return result.toString();
	}	
}
