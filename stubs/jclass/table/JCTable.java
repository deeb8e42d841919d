/*
 * Stand-in for the commercial table widget: a scrolling table with a column-label row. The
 * program uses it under both names, JCTable and Table; all of its behaviour lives in Table.
 */
package jclass.table;

public class JCTable extends Table
{
    public JCTable() {
    }
}
