/*
 * Three steps for refreshing the quote cache from stored quotes: getData, then handleData (each
 * returns the instance for chaining), then updateRedis.
 */
package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.sdk.annotation.SdkPublic;

/**
 * ITndRedisUpdateFromDB 报价数据从数据库取出并更新到缓存中
 */
@SdkPublic
public interface ITndRedisUpdateFromDB {

    ITndRedisUpdateFromDB getData(PdsVieContext context);

    ITndRedisUpdateFromDB handleData(PdsVieContext context);

    void updateRedis(PdsVieContext context);
}
