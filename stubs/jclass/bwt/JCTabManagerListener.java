/*
 * Stand-in for the commercial widget library's tab manager listener: told before and after
 * the tab manager changes its page.
 */
package jclass.bwt;

public interface JCTabManagerListener
{
    void tabManagerChangeBegin(JCTabManagerEvent event);

    void tabManagerChangeEnd(JCTabManagerEvent event);
}
