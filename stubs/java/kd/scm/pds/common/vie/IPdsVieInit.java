package kd.scm.pds.common.vie;

import java.io.Serializable;

/** Replacement for the sourcing module's extension type: 报价初始化（静态或动态）. */
public interface IPdsVieInit extends Serializable {

    void process(PdsVieContext context);
}
