package kd.scm.pds.common.vie;

import java.io.Serializable;

/** Replacement for the sourcing module's extension type: one check of the quote data to be submitted. */
public interface IPdsQuoteVerify extends Serializable {

    void verifyData(PdsVieContext context);
}
