package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteVerify;
import kd.sdk.annotation.SdkPublic;

/**
 * ITndQuoteVerify 对将要提交的报价数据进行验证，但不会保存数据到数据库
 * 
 */
@SdkPublic
public interface ITndQuoteVerify extends IPdsQuoteVerify {
}
