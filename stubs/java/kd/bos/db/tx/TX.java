package kd.bos.db.tx;

import kd.bos.db.Store;

/**
 * Stand-in for the host platform's transactions: an inner {@code required()} joins the outer one,
 * and a rollback marked anywhere puts the store back as it was when the outermost began.
 */
public final class TX {

    private static int depth;
    private static boolean rollback;
    private static Object snapshot;

    private TX() {
    }

    public static synchronized TXHandle required() {
        if (depth++ == 0) {
            snapshot = Store.snapshot();
            rollback = false;
        }
        return new TXHandle();
    }

    static synchronized void markRollback() {
        rollback = true;
    }

    static synchronized void end() {
        if (--depth == 0 && rollback) {
            Store.restore(snapshot);
        }
    }
}
