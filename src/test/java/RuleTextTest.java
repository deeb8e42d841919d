/*
 * Checks how rule text is built. The first test covers the parts of a LongHold alarm raised while
 * a small trace plays. The second covers the quoting, argument formatting and line wrapping in
 * StaticMethodsForRuleText. The alarm test writes the rule file and rebuilds RuleSetupDialog so
 * the rule is read in. It then writes a four-event trace, plays it through ControlPanel and reads
 * each component of the alarm's details panel.
 */
import static org.junit.Assert.*;

import com.dec.vt.lib.ProgRef;
import com.dec.vt.lib.Value;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jclass.bwt.JCLabel;

import org.junit.Test;

/** The rules that the alarm texts rest on: the LongHold message's parts, rule argument text, wrapping. */
public class RuleTextTest {
    /**
     * Sets only the type, number and text; the object, program and event references stay null.
     */
    static Value v(int type, long l, String s) {
        Value v = new Value();
        v.m_type = type;
        v.m_long = l;
        v.m_string = s;
        return v;
    }

    @Test
    public void longHoldAlarmShowsTheEventThatTookTheLock() throws Exception {
        ControlPanel cp = TestApp.start();
        Files.write(RuleSetupDialog.getRuleFile().toPath(), Arrays.asList("rule LongHold 1 1 -5 1"));
        TestApp.onEdt(() -> new RuleSetupDialog(cp));
        File trc = new File(TestApp.home, "hold.trc");
        // The mutex is taken at time 20 and released at 2000020, which is long enough for the
        // rule's limit of 1 to raise an alarm. The unlock carries two locations, and only the
        // first may appear in the message.
        Files.write(trc.toPath(), Arrays.asList("@ 0 1 trace.create 7 \"t\"", "@ 10 1 mutex.init mutex:1",
            "@ 20 1 mutex.lock mutex:1 loc:t.c:10:main",
            "@ 2000020 1 mutex.unlock mutex:1 loc:t.c:11:main loc:t.c:20:start"));
        ProgramModel.getInstance().setSpeed(10, 0);
        TestApp.onEdt(() -> { ProgramModel.getInstance().openLogfile(trc.getPath()); cp.replay(); return null; });
        AlarmDialog alarm = (AlarmDialog) TestApp.waitDialog("Alarm", 5000);
        List<String> shown = new ArrayList<>();	// labels, and tables as "table EVENT NAME"
        for (Component c : alarm.detailsPanel.getComponents()) {
            // Each component of the details panel must be either an EventTable or a JCLabel; any
            // other kind fails the cast.
            String[] t = c instanceof EventTable ? TestApp.text((EventTable) c).split("\n") : null;
            shown.add(t != null ? "table " + t[1] + " " + t[7] : String.valueOf(((JCLabel) c).getLabel()));
        }
        assertEquals(4, shown.size());
        String first = shown.get(0);
        assertTrue(first, first.contains("was held by") && first.contains("t.c:11 main"));	// %s
        assertFalse(first, first.contains("t.c:20"));	// %x
        assertEquals("The lock was taken by the first event below and released by the second:", shown.get(1));	// %l
        assertEquals("table 3 mutex.lock", shown.get(2));	// %t: the event that took the lock
        assertEquals("table 4 mutex.unlock", shown.get(3));	// %r
    }

    @Test
    public void ruleTextQuotesAndWraps() {
        // Unless the second argument is true, every bracket gets a backslash in front of it, so
        // "[" becomes "\[".
        assertEquals("a\\[b\\]c\\[d", StaticMethodsForRuleText.quote("a[b]c[d", false));
        assertEquals("a[b]", StaticMethodsForRuleText.quote("a[b]", true));
        // Type -6 holds the number times 100000, so 1 reads as 1.0E-5; passing true wraps it in
        // double quotes.
        assertEquals("\"1.0E-5\"", StaticMethodsForRuleText.constructRuleParam(v(-6, 1, null), true));
        assertEquals("1.0E-5", StaticMethodsForRuleText.constructRuleParam(v(-6, 1, null), false));
        // Comparison code 4 is written as ">=".
        assertEquals(">=", StaticMethodsForRuleText.constructRuleParam(v(32, 4, null), false));
        Value fn = v(-2, 0, null);
        fn.m_progRef = new ProgRef();
        fn.m_progRef.m_libraryRef = "example";
        fn.m_progRef.m_value = "report";
        // With a non-empty prefix, a program reference reads as the function and its library. With
        // an empty prefix, only the library name is given.
        assertEquals("report in library example", StaticMethodsForRuleText.constructRuleParam(fn, false, "the function "));
        assertEquals("example", StaticMethodsForRuleText.constructRuleParam(fn, false, ""));

        StringBuffer b = new StringBuffer("aaa bbb [DEFAULT_FONT]ccc ddd");
        StaticMethodsForRuleText.wrapLine(b, 12);	// markup is not counted
        assertEquals("aaa bbb [DEFAULT_FONT]ccc\nddd", b.toString());
        b = new StringBuffer("abcdefghijkl mn");
        StaticMethodsForRuleText.wrapLine(b, 5);	// a long word stays whole
        assertEquals("abcdefghijkl\nmn", b.toString());
    }
}
