package app.grades;

public final class OwnerProvider implements h9.h_2 {
    public final SharingManager owner;

    public OwnerProvider(SharingManager owner) {
        this.owner = owner;
    }

    @Override
    public final Object get() {
        // Every call emits the current state to stateSubject once, before returning the wrapper.
        SharingManager.ShareState snapshot = owner.currentState();
        owner.stateSubject.onNext(snapshot);
        return new p9.i_2<>(owner.stateSubject);
    }
}
