package kd.scm.pds.common.vie;

import java.io.Serializable;

/** Replacement for the sourcing module's extension type: 报价倒计时的处理. */
public interface IPdsVieCountDown extends Serializable {

    void process(PdsVieContext context);
}
