import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 2: the program starts as the README says. */
public class StartTest {
    static ControlPanel cp;

    @BeforeClass
    public static void startApp() throws Exception {
        TestApp.newHome();
        cp = TestApp.start("-h", "localhost", "-l", "tester", "-bogus");
    }

    @Test
    public void startOpensControlPanelWithMenusEnabled() throws Exception {
        assertTrue(cp.isShowing());
        assertTrue(TestApp.onEdt(() -> cp.getMenuBar().getMenu(0).isEnabled()));
        assertNotNull(ProgramModel.getEventDB());
    }
}
