/*
 * Each get pushes the manager's current state into stateSubject, then returns that subject through
 * hide(), which exposes no emit methods.
 */
package app.grades;

import consent.SharingManager;

import io.reactivex.rxjava3.functions.Supplier;

public final class OwnerProvider implements Supplier {
    public final SharingManager owner;

    public OwnerProvider(SharingManager owner) {
        this.owner = owner;
    }

    @Override
    public final Object get() {
        SharingManager.SharingState snapshot = owner.currentState();
        owner.stateSubject.onNext(snapshot);
        return owner.stateSubject.hide();
    }
}
