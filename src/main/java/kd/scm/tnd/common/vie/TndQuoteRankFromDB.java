/*
 * Loads saved quote data into the context and then computes summed amounts and rankings. getData
 * must run before rankData, which works on the loaded data.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * TndQuoteRankFromDB 报价数据从分录相关表中取出并计算各种排名、总金额等
 * 
 */
public class TndQuoteRankFromDB implements ITndQuoteRankFromDB {

    private static final long serialVersionUID = 1L;

    @Override
    public ITndQuoteRankFromDB getData(PdsVieContext context) {
        PdsVieHelper.getQuoteDataFromDB(context);
        return this;
    }

    @Override
    public void rankData(PdsVieContext context) {
        // Amount totals and their ranks are calculated before the per-quote ranking.
        PdsVieHelper.calcSumAmountAndRank(context);
        PdsVieHelper.rankQuoteData(context);
    }
}
