package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteRank;
import kd.sdk.annotation.SdkPublic;

/**
 * ITndQuoteRankFromDB 报价数据从分录相关表中取出并计算各种排名、总金额等
 * 
 */
@SdkPublic
public interface ITndQuoteRankFromDB extends IPdsQuoteRank {
}
