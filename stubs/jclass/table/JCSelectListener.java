/*
 * Stand-in for the commercial table widget's select listener: told when a cell or a column
 * label is clicked (selectBegin, then selectEnd).
 */
package jclass.table;

public interface JCSelectListener
{
    void selectBegin(JCSelectEvent event);

    void selectEnd(JCSelectEvent event);
}
