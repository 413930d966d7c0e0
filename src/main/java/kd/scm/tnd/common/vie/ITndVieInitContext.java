/*
 * Contract for building the serializable quote context from the open quotation view.
 */
package kd.scm.tnd.common.vie;

import java.io.Serializable;

import kd.bos.form.IFormView;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.sdk.annotation.SdkPublic;

/**
 * ITndVieInitContext 创建报价上下文
 */
@SdkPublic
public interface ITndVieInitContext extends Serializable {

    /**
     * Returns the context that the other quote steps read and fill.
     */
    PdsVieContext createVieContext(IFormView view);
}
