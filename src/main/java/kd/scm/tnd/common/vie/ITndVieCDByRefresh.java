package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsVieCountDown;
import kd.sdk.annotation.SdkPublic;

/**
 * ITndVieCDByRefresh 报价倒计时，由刷新触发
 */
@SdkPublic
public interface ITndVieCDByRefresh extends IPdsVieCountDown {
}
