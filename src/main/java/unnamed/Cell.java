package unnamed;

public final class Cell {
    public int column;
    public int region;
    public int row;

    public Cell() {
    }

    public Cell(int column, int row) {
        this.column = column;
        this.row = row;

        // Rows 10 to 15 inclusive are region 1, all others region 0.
        if (row >= 10 && row <= 15) {
            this.region = 1;
        } else {
            this.region = 0;
        }
    }
}
