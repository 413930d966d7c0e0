package kd.bos.entity.datamodel.events;

/** Stand-in for the host platform's change of one field value: the row it happened on (-1 for the header). */
public class ChangeData {

    private final int rowIndex;

    public ChangeData(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
