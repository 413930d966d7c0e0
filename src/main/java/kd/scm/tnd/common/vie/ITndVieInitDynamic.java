package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsVieInit;
import kd.sdk.annotation.SdkPublic;

/**
 * ITndVieInitDynamic 报价初始化（动态）
 */
@SdkPublic
public interface ITndVieInitDynamic extends IPdsVieInit {
}
