package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class SpotlightInsertCallable implements Callable {
    public final SpotlightDaoImpl dao;
    public final List list;

    public SpotlightInsertCallable(SpotlightDaoImpl spotlightDaoImpl, List list) {
        this.dao = spotlightDaoImpl;
        this.list = list;
    }

    @Override
    public final Object call() {
        // setTransactionSuccessful() is reached only if f() finishes without throwing. endTransaction() runs in every case, so a
        // failed insert skips setTransactionSuccessful().
        this.dao.__db.beginTransaction();
        try {
            this.dao.__insertionAdapterOfSpotlight.insert(this.list);
            this.dao.__db.setTransactionSuccessful();
            return null;
        } finally {
            this.dao.__db.endTransaction();
        }
    }
}
