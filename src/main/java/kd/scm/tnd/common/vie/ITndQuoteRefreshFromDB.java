package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteRefresh;
import kd.sdk.annotation.SdkPublic;

/**
 * ITndQuoteRefreshFromDB 刷新报价排名到报价单中
 */
@SdkPublic
public interface ITndQuoteRefreshFromDB extends IPdsQuoteRefresh {
}
