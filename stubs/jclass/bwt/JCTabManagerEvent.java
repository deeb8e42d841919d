/*
 * Stand-in for the commercial widget library's tab manager event: the page being shown and
 * whether the page changes.
 */
package jclass.bwt;

import java.awt.Component;
import java.util.EventObject;

public class JCTabManagerEvent extends EventObject
{
    private Component m_nextPage;
    private boolean m_changePage;

    public JCTabManagerEvent(Object source, Component nextPage, boolean changePage) {
        super(source);
        m_nextPage = nextPage;
        m_changePage = changePage;
    }

    /** The page that is (or is about to be) shown. */
    public Component getNextPage() {
        return m_nextPage;
    }

    /** True when the shown page is another one than before. */
    public boolean getChangePage() {
        return m_changePage;
    }
}
