/*
 * Decides which components a project page shows, and hides purchase-list and bid-document
 * components that have no data for the current project. isShowComponent asks isEmpty, which judges
 * only keys from the project's purchase-list template plus tnd_biddoc_query, and existsCompData
 * runs one existence query for each such key. The purchase-list key list is loaded once per
 * instance and cached. The task component also gets the page cache entry data and the bill number
 * as parameters.
 */
package kd.scm.tnd.common.comptpl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.enums.BidDocTypeEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.StringUtils;

@SdkPublic
public class TndProjectCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public Map<String, Object> getCompParams(String compKey) {

    	// Only tnd_project_task gets the data and billno entries, added on top of the parent's
    	// parameters.
    	if (StringUtils.equals("tnd_project_task", compKey)) {

            Map<String, Object> dataMap = super.getCompParams(compKey);
            dataMap.put("data", getPageCache().get("data"));
            dataMap.put("billno", getModel().getValue("billno"));
            return dataMap;
        }
        return super.getCompParams(compKey);
    }

    @Override
    public boolean isShowComponent(String compKey) {
        if (this.isEmpty(compKey)) {
            return false;
        }
        return super.isShowComponent(compKey);
    }

    /**
     * Returns true only for a purchase-list or bid-document key with no data. Any other key counts
     * as non-empty, so the parent decides its visibility. For example, src_purlist_item with no
     * matching item rows gives exists false, so isEmpty is true and the component is hidden.
     */
    public boolean isEmpty(String compKey) {
        boolean isEmpty = false;
        if (isPurListComp(compKey) || "tnd_biddoc_query".equals(compKey)) {
            if (existsCompData(compKey)) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    public boolean existsCompData(String compKey) {
        DynamicObject projectObj = this.getModel().getDataEntity();
        // 项目ID
        long projectId = SrmCommonUtil.getPkValue(projectObj);
        QFilter qfilter = null;
        boolean exists = false;
        switch (compKey) {
            case "src_purlist_item":
                qfilter = new QFilter("itementity.itemproject", "=", projectId);
                // Item rows count only when their supplier is among those SupplierUtil returns for
                // the business partner and supplier type.
                qfilter.and("itementity.itemsupplier", "in", SupplierUtil.getAllSupIdByBizPartnerAndSupType());
                exists = QueryServiceHelper.exists(compKey, qfilter.toArray());
                break;
            case "tnd_biddoc_query":
                qfilter = new QFilter("project", "=", projectId);
                qfilter.and("packfiletype", "=", BidDocTypeEnums.SYN_DOC.getValue());
                exists = QueryServiceHelper.exists("src_biddoctplf7", qfilter.toArray());
                break;
            default:
                // 发布前显示采购清单时，不论是否存在数据都显示
                long sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctypeid"));
                boolean isShowPurlistBeforePublish = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isShowPurlistBeforePublish", false, SrmCommonUtil.getPkValue(projectObj)));
                if (isShowPurlistBeforePublish) {
                    return true;
                }
                // Otherwise, rows in src_purlistf7 count only for suppliers linked to the current
                // user's business partner.
                qfilter = new QFilter("project", "=", projectId);
                qfilter.and("supplier", "in", PdsCommonUtils.getSupplierByUserOfBizPartner());
                exists = QueryServiceHelper.exists("src_purlistf7", qfilter.toArray());
                break;
        }
        return exists;
    }

    /**
     * Keys of the purchase-list template components. The field is null until isPurListComp first
     * runs, and is then reused for the life of this instance.
     */
    private List<String> purListCompList = null;

    private boolean isPurListComp(String compKey) {
        if (null == purListCompList) {
            DynamicObject obj = this.getModel().getDataEntity();
            // Loads the src_purlist record that has the same primary key as the project and reads
            // the component keys from its template entries.
            DynamicObject purListObj = BusinessDataServiceHelper.loadSingle(obj.getPkValue(), "src_purlist");
            purListCompList = TemplateUtil.getCompKeyListByTplEntry(purListObj);
        }
        if (purListCompList.contains(compKey)) {
            return true;
        }
        return false;
    }
}
