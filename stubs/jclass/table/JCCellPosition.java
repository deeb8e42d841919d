/*
 * Stand-in for the commercial table widget's cell position: a row and a column.
 */
package jclass.table;

public class JCCellPosition
{
    public int row;
    public int column;

    public JCCellPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
