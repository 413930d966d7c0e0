package kd.scm.tnd.common.vie;

import kd.scm.pds.common.vie.IPdsVieInit;
import kd.sdk.annotation.SdkPublic;

/**
 * ITndVieInitStatic 报价初始化（静态）
 */
@SdkPublic
public interface ITndVieInitStatic extends IPdsVieInit {
}
