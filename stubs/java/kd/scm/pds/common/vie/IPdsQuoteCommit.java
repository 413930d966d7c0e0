package kd.scm.pds.common.vie;

import java.io.Serializable;

/** Replacement for the sourcing module's extension type: submits the quote data. */
public interface IPdsQuoteCommit extends Serializable {

    IPdsQuoteCommit handleData(PdsVieContext context);

    void commitData(PdsVieContext context);
}
