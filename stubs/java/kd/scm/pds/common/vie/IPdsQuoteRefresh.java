package kd.scm.pds.common.vie;

/** Replacement for the sourcing module's extension type: refreshes the ranks on the quote form. */
public interface IPdsQuoteRefresh {

    IPdsQuoteRefresh getData(PdsVieContext context);

    IPdsQuoteRefresh handleData(PdsVieContext context);

    void refreshData(PdsVieContext context);
}
