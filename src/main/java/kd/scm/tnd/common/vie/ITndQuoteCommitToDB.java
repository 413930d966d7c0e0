package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteCommit;
import kd.sdk.annotation.SdkPublic;

/**
 * ITndQuoteCommitToDB 报价数据从表体提交到数据库
 * 
 */
@SdkPublic
public interface ITndQuoteCommitToDB extends IPdsQuoteCommit {
}
