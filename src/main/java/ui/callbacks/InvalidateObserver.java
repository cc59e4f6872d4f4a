/*
 * Collapses every RecyclerView adapter notification into one call to the DispatchLambda given at
 * construction. Each override runs the base handler first and then invokes the lambda. Positions,
 * counts and payloads are not passed on, so whole-set changes, range changes, inserts, moves and
 * removals all look the same to the receiver.
 */
package ui.callbacks;

import app.database.DispatchLambda;

import androidx.recyclerview.widget.RecyclerView;

public final class InvalidateObserver extends RecyclerView.AdapterDataObserver {
    public final DispatchLambda invalidator;

    public InvalidateObserver(DispatchLambda invalidator) {
        super();
        this.invalidator = invalidator;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.invalidator.invoke();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        this.invalidator.invoke();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The payload variant ends in the same call, so an update that only carries a payload
        // still triggers a full invoke.
        super.onItemRangeChanged(positionStart, itemCount, payload);
        this.invalidator.invoke();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        this.invalidator.invoke();
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        this.invalidator.invoke();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        this.invalidator.invoke();
    }
}
