package kd.scm.pds.common.vie;

import java.io.Serializable;

/** Replacement for the sourcing module's extension type: loads the quote data and ranks them. */
public interface IPdsQuoteRank extends Serializable {

    IPdsQuoteRank getData(PdsVieContext context);

    void rankData(PdsVieContext context);
}
