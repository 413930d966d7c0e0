/*
 * Hides the src_project_rule and src_vie_rule components on this bill's template and leaves the
 * visibility of every other component to the parent.
 */
package kd.scm.tnd.common.comptpl;

import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TndApplyBillCompTplServiceImpl extends PdsCompTplServiceImpl {


    @Override
    public boolean isShowComponent(String compKey) {

        if("src_project_rule".equals(compKey)||"src_vie_rule".equals(compKey)){
            return false;
        }

        return super.isShowComponent(compKey);
    }
}
