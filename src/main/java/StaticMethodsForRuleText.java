/*
 * Turns Value and ObjectRef records into text in one of two styles chosen by ruleStyle: a rule
 * style with quoted names and operators as plain numbers, and a display style with operator words,
 * escaped brackets and bracketed font tags. The public constructRuleParam switches on the value's
 * type code and calls the ObjectRef overload for object references and for an event's thread and
 * object. wrapLine later breaks such text into lines and skips bracketed tags, so tags never count
 * toward line length.
 */
import com.dec.vt.lib.ObjectRef;
import com.dec.vt.lib.Value;

public class StaticMethodsForRuleText
{
    /**
     * A bracketed tag naming a bold italic Dialog font at the default size, placed before each
     * parameter in display text.
     */
    public final static String PARAM_FONT = "[FONT=Dialog-BOLDITALIC-" + Util
	.getDefaultFontSize() + "]";
    public final static String DEFAULT_FONT = "[DEFAULT_FONT]";

    /**
     * An empty context means a program reference in display style shows only its library name.
     */
    public static String constructRuleParam(Value v, boolean ruleStyle) {
	return constructRuleParam ( v, ruleStyle, "" );
    }


    /**
     * In display style, puts a backslash before each [ and the ] after it, so a[b]c becomes
     * a\[b\]c. Rule style and null input come back unchanged.
     */
    public static String quote ( String s, boolean ruleStyle ) {
	if ( ruleStyle ) {
	    return s;
	}
	if ( s == null ) {
	    return null;
	}
	int i = s.indexOf ( "[" );
	while ( i != -1 ) {
	    s =
		new StringBuffer().append ( s.substring ( 0, i ) )
		.append ( "\\" )
		.append ( s.substring ( i, s.length() ) )
		.toString();
	    i = s.indexOf ( "]", i );
	    if ( i != -1 ) {
		s =
		    new StringBuffer().append ( s.substring ( 0, i ) )
		    .append ( "\\" )
		    .append ( s.substring ( i, s.length() ) )
		    .toString();
		// The escaped ] now sits at i + 1, so the next search starts past it.
		i = s.indexOf ( "[", i + 2 );
	    }
	}
	return s;
    }

    public static String constructRuleParam(Value v, boolean ruleStyle, String context) {
	StringBuffer b = new StringBuffer();
	// Type codes with no case here render as the word param.
	switch (v.m_type) {
	case -7:
	case 15:
	case 16:
	    b.append('"');
	    b.append(v.m_string);
	    b.append('"');
	    break;
	case -1:
	    b.append(constructRuleParam(v.m_objectRef, ruleStyle));
	    break;
	case 4:
	case 5:
	    b.append ( quoteExpNotation ( String.valueOf ( v.m_long ), ruleStyle ) );
	    break;
	// Codes -5 and -6 hold scaled integers: m_long 250 under -5 gives 2.5, and m_long 1 under -6
	// gives 1.0E-5, which rule style then quotes.
	case -5:
	    b.append ( quoteExpNotation ( String.valueOf ( v.m_long / 100.0 ), ruleStyle ) );
	    break;
	case -6:
	    b.append ( quoteExpNotation ( String.valueOf ( v.m_long / 100000.0 ), ruleStyle ) );
	    break;
	// Rule style writes the raw number, while display style uses it as an index into the word
	// table, so 1 gives = and 7 gives Valid().
	case 32:
	    if ( ruleStyle ) {
		b.append ( String.valueOf ( ( int ) v.m_long ) );
	    } else {
		b.append ( ( new String[] { "bad", "=", "<", ">", ">=", "<=", "Exists()", "Valid()" } )[(int) v.m_long] );
	    }
	    break;
	// Rule style gives "lib" "fcn" with a null part left empty. Display style gives fcn in library
	// lib only when the context ends with "function ", and otherwise just the library name.
	case -2:
	    String libname = v.m_progRef.m_libraryRef;
	    String fcnname = v.m_progRef.m_value;
	    if ( ruleStyle ) {
		b.append ( '\"' );
		if ( libname != null ) {
		    b.append ( libname );
		}
		b.append ( "\" \"" );
		if ( fcnname != null ) {
		    b.append ( fcnname );
		}
		b.append ( '\"' );
	    } else {
		boolean mformat = false;
		if (context.endsWith("function ")) {
		    mformat = true;
		}
		if ( mformat ) {
		    // we're at the left spot like:  <fcnname> in library <libname>
		    if ( fcnname != null ) {
			b.append ( fcnname );
		    }
		    b.append ( " in library " );
		}
		if ( libname != null ) {
		    b.append ( libname );
		}
	    }
	    break;
        // An absent thread or object prints as *, since both go through the ObjectRef overload.
        case -3:
	    if ( ruleStyle ) {
		b.append ( '\"' );
		b.append ( v.m_eventRef.m_eventName );
		b.append ( "\" \"" );
		b.append ( v.m_eventRef.m_caller );
		b.append ( "\" " );
		b.append ( constructRuleParam ( v.m_eventRef.m_thread, ruleStyle ) );
		b.append ( " " );
		b.append ( constructRuleParam ( v.m_eventRef.m_object, ruleStyle ) );
	    } else {
		b.append ( DEFAULT_FONT );
		b.append ( "event type " );
		b.append ( PARAM_FONT );
		b.append ( v.m_eventRef.m_eventName );
		b.append ( DEFAULT_FONT );
		b.append ( " in function " );
		b.append ( PARAM_FONT );
		b.append ( v.m_eventRef.m_caller );
		b.append ( DEFAULT_FONT );
		b.append ( " by " );
		b.append ( PARAM_FONT );
		b.append ( constructRuleParam ( v.m_eventRef.m_thread, ruleStyle ) );
		b.append ( DEFAULT_FONT );
		b.append ( " acting on " );
		b.append ( PARAM_FONT );
		b.append ( constructRuleParam ( v.m_eventRef.m_object, ruleStyle ) );
	    }
	    break;
	default:
	    b.append("param");
	}
	return b.toString();
    }

    /**
     * Rule style quotes a number only when Java printed it in exponent form, such as 1.0E-5.
     */
    private static String quoteExpNotation ( String s, boolean ruleStyle ) {
	if ( ! ruleStyle ) {
	    return s;
	}
	if ( s.indexOf ( 'E' ) == -1 ) {
	    return s;
	} else {
	    return new StringBuffer().append('"').append(s).append('"').toString();
	}
    }

    /**
     * A null reference gives *. Otherwise the result is type, kind and expression, such as thread
     * variable "x" in rule style or thread variable x in display style.
     */
    private static String constructRuleParam(ObjectRef oRef, boolean ruleStyle) {
	if (oRef == null) {
	    return "*";
	}

	StringBuffer b = new StringBuffer();
	String expType = "";

	switch (oRef.m_expressionType) {
	case 3:
	    expType = "startFunction";
	    break;

	case 5:
	    expType = "creatorFunction";
	    break;

	case 4:
	    expType = "variable";
	    break;

	case 1:
	    expType = ( ruleStyle == true ) ? "name" : "setname";
	    break;

	case 7:
	    expType = ( ruleStyle == true ) ? "display" : "name";
	    break;

	case 2:
	    expType = "id";
	    break;

	// An unknown kind is reported and leaves the kind word empty, so the result holds two spaces
	// in a row.
	default:
	    MessageHandler.getInstance().handleMessage
		( ControlPanel.getInstance(), new Message
		  ( 0, "InternalError",
		    "RuleTable:constructRuleParam",
		    "Unexpected ObjectRef.m_expressionType "
		    + oRef.m_expressionType ), null, -1L );
	    break;
	}

	String typeName = getObjectTypeName(oRef.m_objectType, false);

	if ( ruleStyle ) {

	    b.append(new StringBuffer().append(typeName).append(" ").append(expType).append(" \"").append(oRef.m_expression).append("\"").toString());
	} else {

	    b.append(new StringBuffer().append(typeName)
		     .append(" ").append(expType)
		     .append(" ").append(quote(oRef.m_expression, ruleStyle)).toString());
	}

	return b.toString();
    }

    /**
     * Unknown type codes give an empty string.
     */
    public static String getObjectTypeName(int type, boolean upper) {
	switch (type) {
	case 0:		return upper == true ? "Object" : "object";
	case 20:		return upper == true ? "Thread" : "thread";
	case 18:		return upper == true ? "Mutex" : "mutex";
	case 19:		return upper == true ? "Condition" : "condition";
	case 21:			return upper == true ? "Key" : "key";
	case 22:			return upper == true ? "Lock" : "lock";
	}
	return "";
    }

    static public String getObjectTypePrefix ( int type ) {
	switch(type) {
	case 20:		return "Thread_";
	case 18:		return "Mutex_";
	case 19:		return "Cond_";
	case 21:			return "Key_";
	case 22:			return "Lock_";
	}
	return "";
    }


    /**
     * Turns spaces into newlines so that no line holds more than lineLength counted characters,
     * with [..] tags not counted. A break goes at the last space on the current line, or else at
     * the next space ahead. With lineLength 5, abc def ghi becomes three lines: abc, def, ghi.
     */
    static void wrapLine(StringBuffer b, int lineLength) {
	int len = b.length();
	if (len <= lineLength) {
	    return;
	}
	int lastSpace = -1;
	int charCount = 0;
	int pos = -1;

	while (true) {
	    if (charCount > lineLength) {
		int breakPos;
		if (lastSpace != -1) {
		    breakPos = lastSpace;
		} else {
		    breakPos = indexOf(b, len, ' ', pos);
		    if (breakPos == -1) {
			break;
		    }
		}
		b.setCharAt(breakPos, '\n');
		lastSpace = -1;
		charCount = 0;
		pos = breakPos;
	    } else {
		int nextPos = getNextSkipBrackets(b, len, pos);
		if (nextPos == -1) {
		    break;
		}
		pos = nextPos;
		charCount++;
		// An existing newline starts a fresh count.
		if (b.charAt(nextPos) == '\n') {
		    charCount = 0;
		    lastSpace = -1;
		}
		if (b.charAt(nextPos) == ' ') {
		    lastSpace = nextPos;
		}
	    }
	}
    }

    private static int indexOf(StringBuffer b, int len, char c, int pos) {
	if (pos >= len) {
	    return -1;
	}
	for (int i = pos; i < len; i++) {
	    if (b.charAt(i) == c) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Returns the next position after inpos that lies outside any [..] tag, or -1 at the end. A [
     * with no matching ] is skipped on its own.
     */
    private static int getNextSkipBrackets(StringBuffer b, int len, int inpos) {
	int pos = inpos + 1;
	if (pos >= len) {
	    return -1;
	}
	while ((pos < len) && (b.charAt(pos) == '[')) {
	    pos++;
	    int rpos = indexOf(b, len, ']', pos);
	    if (rpos != -1) {
		pos = rpos + 1;
	    }
	}
	if (pos >= len) {
	    return -1;
	}
	return pos;
    }
}
