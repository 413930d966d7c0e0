package kd.bos.form.control;

import kd.bos.form.IFormView;

/** Stand-in for the host platform's entry grid: keeps its selected rows; selecting moves the entry's current row. */
public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int row) {
        selectRows(new int[] {row}, row);
    }

    public void selectRows(int row, boolean clearOthers) {
        selectRows(row);
    }

    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
        getView().getModel().setEntryCurrentRowIndex(getKey(), focusRow);
    }
}
