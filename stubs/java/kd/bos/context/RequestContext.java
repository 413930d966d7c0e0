package kd.bos.context;

/** Stand-in for the host platform's request context: account, current user and login IP, set by the host's part. */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private String accountId;
    private long currUserId;
    private String loginIP;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }
}
