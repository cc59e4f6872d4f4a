/*
 * Collects ElementList pages into a caller-supplied list as a one-argument callback. Each call
 * checks that the coroutine scope is still active, validates the page through the controller, then
 * appends it. The list is mutated in place, so the caller sees accepted pages in call order.
 */
package app.notebook.ui;

import java.util.ArrayList;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function1;
import notebook.ElementList;

public final class CollectAction implements Function1 {
    public final int _requestId;
    /**
     * Appended to on each accepted page and never cleared here.
     */
    public final ArrayList pages;
    public final CoroutineScope scope;
    public final BookExportController controller;

    public CollectAction(CoroutineScope scope, BookExportController bookExportController, ArrayList arrayList, int requestId) {
        this._requestId = requestId;
        this.scope = scope;
        this.controller = bookExportController;
        this.pages = arrayList;
    }

    /**
     * All request ids behave the same. Cancellation is checked first, so a cancelled scope stops
     * before validation. A page is added only if validatePage returns normally.
     */
    @Override
    public final Object invoke(Object obj) {
        int requestId = this._requestId;
        // A non-ElementList argument throws ClassCastException before the cancellation check.
        ElementList elementList = (ElementList) obj;
        switch (requestId) {
            case 0:
                // Throws CancellationException when the scope's job is cancelled, so nothing is
                // validated or added.
                kotlinx.coroutines.JobKt.ensureActive(this.scope.getContext());
                BookExportController.validatePage(this.controller, elementList);
                this.pages.add(elementList);
                return Unit.INSTANCE;
            case 1:
                kotlinx.coroutines.JobKt.ensureActive(this.scope.getContext());
                BookExportController.validatePage(this.controller, elementList);
                this.pages.add(elementList);
                return Unit.INSTANCE;
            default:
                kotlinx.coroutines.JobKt.ensureActive(this.scope.getContext());
                BookExportController.validatePage(this.controller, elementList);
                this.pages.add(elementList);
                // Returns Unit because the callback yields no value.
                return Unit.INSTANCE;
        }
    }
}
