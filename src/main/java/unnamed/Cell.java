/*
 * Holds an item count, a row, and a notUsable flag that the two-argument constructor derives from
 * the row; the no-argument constructor leaves all three at zero.
 */
package unnamed;

public final class Cell {
    public int itemCount;
    public int notUsable;
    public int row;

    public Cell() {
    }

    public Cell(int itemCount, int row) {
        this.itemCount = itemCount;
        this.row = row;

        // Rows 10 to 15 inclusive are notUsable 1, all others notUsable 0.
        if (row >= 10 && row <= 15) {
            this.notUsable = 1;
        } else {
            this.notUsable = 0;
        }
    }
}
