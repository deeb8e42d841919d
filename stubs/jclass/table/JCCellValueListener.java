/*
 * Stand-in for the commercial table widget's cell value listener: asked for the contents of a
 * row that comes into view with an empty cell; it answers with JCTable.setCell.
 */
package jclass.table;

public interface JCCellValueListener
{
    void cellValue(JCValueEvent event);
}
