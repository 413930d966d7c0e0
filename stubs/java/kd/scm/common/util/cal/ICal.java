package kd.scm.common.util.cal;

import kd.bos.entity.datamodel.IDataModel;

/** Replacement for the sourcing suite's calculator: recomputes a row's linked fields after one field changed. */
public interface ICal {

    void proChanged(IDataModel model, String entryKey, String fieldKey);
}
