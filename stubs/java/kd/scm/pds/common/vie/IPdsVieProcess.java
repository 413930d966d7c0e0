package kd.scm.pds.common.vie;

import java.io.Serializable;

/** Replacement for the sourcing module's extension type: 报价流程中的一步（如竞价加时）. */
public interface IPdsVieProcess extends Serializable {

    void process(PdsVieContext context);
}
