package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsVieCountDown;
import kd.sdk.annotation.SdkPublic;

/**
 * ITndVieCDByTimeOut 报价倒计时，由超时触发
 */
@SdkPublic
public interface ITndVieCDByTimeOut extends IPdsVieCountDown {
}
