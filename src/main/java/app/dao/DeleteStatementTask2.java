package app.dao;

import java.util.concurrent.Callable;

public final class DeleteStatementTask2 implements Callable<Void> {
    public final AttendanceRecordDaoImpl deleteStatementHolder;

    public DeleteStatementTask2(AttendanceRecordDaoImpl deleteStatementHolder) {
        this.deleteStatementHolder = deleteStatementHolder;
    }

    @Override
    public final Void call() {
        // The statement is taken outside both try blocks, so the outer finally returns it through
        // d even when c, B, r or g throws.
        q0.f_2 deleteBinder = this.deleteStatementHolder.deleteStatement.a();
        try {
            this.deleteStatementHolder.database.c();
            try {
                deleteBinder.B();
                this.deleteStatementHolder.database.r();
            } finally {
                // g runs whether or not r was reached.
                this.deleteStatementHolder.database.g();
            }
        } finally {
            this.deleteStatementHolder.deleteStatement.d(deleteBinder);
        }
        return null;
    }
}
