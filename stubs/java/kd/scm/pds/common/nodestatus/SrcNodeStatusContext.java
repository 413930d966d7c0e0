package kd.scm.pds.common.nodestatus;

/** Replacement for the sourcing module's node-status context: what a project node says of the supplier, here whether it confirmed. */
public class SrcNodeStatusContext {

    private boolean confirm;

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }
}
