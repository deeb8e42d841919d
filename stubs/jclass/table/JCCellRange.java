/*
 * Stand-in for the commercial table widget's cell range: here always one selected row, named
 * by its row.
 */
package jclass.table;

public class JCCellRange
{
    public int start_row;

    public JCCellRange(int startRow) {
        start_row = startRow;
    }
}
