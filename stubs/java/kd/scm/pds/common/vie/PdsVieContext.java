/*
 * Holds the state of one bidding action as plain fields with getters and setters. setMessage adds
 * each new message on its own line rather than replacing the earlier text. The rank map is created
 * once and returned as the field itself, so callers fill it in place.
 */
package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * Replacement for the sourcing module's bidding context: what one action on the bidding hall
 * knows (the hall, the project's bidding bill, the turn and status, the switches read for it) and
 * what it gives back (verify result and messages, ranks).
 */
public class PdsVieContext {
    private IFormView view;
    private DynamicObject vieBillObj;
    private long projectId;
    private long billId;
    private long supplierId;
    private String supplierName;
    private String turns;
    private String vieturns;
    private String bidStatus;
    private String vieTechScheme;
    private String submitType;
    private String vie_purlist;
    private Set<Long> selectSrcentryIds;
    private List<String> extProperties;
    private Map<String, String> proTypeMap;
    private int tndRefreshTimes;
    private int srcRefreshTimes;
    private int autoSaveTimes;
    private boolean notifySupplier;
    private boolean addTime;
    private boolean verify;
    private boolean commitOK;
    private String reduceType;
    private BigDecimal reducePct;
    private String viePattern;
    private String bidName;
    private long orgId;
    private long locCurrencyId;
    private boolean bidCountByTurns;
    private String bidCountType;
    private List<DynamicObject> quoteData;
    private String message = "";
    private final Map<String, Map<String, Object>> quoteRank = new HashMap<>();

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public DynamicObject getVieBillObj() {
        return vieBillObj;
    }

    public void setVieBillObj(DynamicObject vieBillObj) {
        this.vieBillObj = vieBillObj;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getTurns() {
        return turns;
    }

    public void setTurns(String turns) {
        this.turns = turns;
    }

    public String getVieturns() {
        return vieturns;
    }

    public void setVieturns(String vieturns) {
        this.vieturns = vieturns;
    }

    public String getBidStatus() {
        return bidStatus;
    }

    public void setBidStatus(String bidStatus) {
        this.bidStatus = bidStatus;
    }

    public String getVieTechScheme() {
        return vieTechScheme;
    }

    public void setVieTechScheme(String vieTechScheme) {
        this.vieTechScheme = vieTechScheme;
    }

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public String getVie_purlist() {
        return vie_purlist;
    }

    public void setVie_purlist(String vie_purlist) {
        this.vie_purlist = vie_purlist;
    }

    public Set<Long> getSelectSrcentryIds() {
        return selectSrcentryIds;
    }

    public void setSelectSrcentryIds(Set<Long> selectSrcentryIds) {
        this.selectSrcentryIds = selectSrcentryIds;
    }

    public List<String> getExtProperties() {
        return extProperties;
    }

    public void setExtProperties(List<String> extProperties) {
        this.extProperties = extProperties;
    }

    public Map<String, String> getProTypeMap() {
        return proTypeMap;
    }

    public void setProTypeMap(Map<String, String> proTypeMap) {
        this.proTypeMap = proTypeMap;
    }

    public int getTndRefreshTimes() {
        return tndRefreshTimes;
    }

    public void setTndRefreshTimes(int tndRefreshTimes) {
        this.tndRefreshTimes = tndRefreshTimes;
    }

    public void setSrcRefreshTimes(int srcRefreshTimes) {
        this.srcRefreshTimes = srcRefreshTimes;
    }

    public void setAutoSaveTimes(int autoSaveTimes) {
        this.autoSaveTimes = autoSaveTimes;
    }

    public boolean isNotifySupplier() {
        return notifySupplier;
    }

    public void setNotifySupplier(boolean notifySupplier) {
        this.notifySupplier = notifySupplier;
    }

    public boolean isAddTime() {
        return addTime;
    }

    public void setAddTime(boolean addTime) {
        this.addTime = addTime;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public void setCommitOK(boolean commitOK) {
        this.commitOK = commitOK;
    }

    public void setReduceType(String reduceType) {
        this.reduceType = reduceType;
    }

    public void setReducePct(BigDecimal reducePct) {
        this.reducePct = reducePct;
    }

    public void setViePattern(String viePattern) {
        this.viePattern = viePattern;
    }

    public void setBidName(String bidName) {
        this.bidName = bidName;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setLocCurrencyId(long locCurrencyId) {
        this.locCurrencyId = locCurrencyId;
    }

    public boolean isBidCountByTurns() {
        return bidCountByTurns;
    }

    public void setBidCountByTurns(boolean bidCountByTurns) {
        this.bidCountByTurns = bidCountByTurns;
    }

    public String getBidCountType() {
        return bidCountType;
    }

    public void setBidCountType(String bidCountType) {
        this.bidCountType = bidCountType;
    }

    public List<DynamicObject> getQuoteData() {
        return quoteData;
    }

    public void setQuoteData(List<DynamicObject> quoteData) {
        this.quoteData = quoteData;
    }

    public String getMessage() {
        return message;
    }

    /** Adds a message; the messages of one action are kept one per line. */
    public void setMessage(String message) {
        this.message = this.message.isEmpty() ? message : this.message + "\n" + message;
    }

    /** The ranks, by "purlist id|supplier id" and "purlist id|optimalquote". */
    public Map<String, Map<String, Object>> getQuoteRank() {
        return quoteRank;
    }
}
