package kd.bos.db.tx;

/** Stand-in for the host platform's transaction handle. */
public class TXHandle implements AutoCloseable {

    public void markRollback() {
        TX.markRollback();
    }

    @Override
    public void close() {
        TX.end();
    }
}
