/*
 * Loads quotes from the database into the context and ranks them there, both through the factory's
 * rank-from-DB helper, then copies the context's quote ranking into the project's quote cache.
 * getData and handleData return this so the three calls chain in that order; updateRedis copies
 * whatever ranking the context holds, so it belongs after handleData.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * TndRedisUpdateFromDB 报价数据从数据库取出、排名后更新到缓存中
 */
@SdkPublic
public class TndRedisUpdateFromDB implements ITndRedisUpdateFromDB {

    @Override
    public ITndRedisUpdateFromDB getData(PdsVieContext context) {
        TndVieFactory.getTndQuoteRankFromDB().getData(context);
        return this;
    }

    @Override
    public ITndRedisUpdateFromDB handleData(PdsVieContext context) {
        TndVieFactory.getTndQuoteRankFromDB().rankData(context);
        return this;
    }

    @Override
    public void updateRedis(PdsVieContext context) {
        PdsVieHelper.getQuoteCache(context.getProjectId()).putAll(context.getQuoteRank());
    }
}
