/*
 * Each mode fixes a stage label and a context for one kind of import failure, so a caller can pass
 * the controller a ready-made Function0. Every context is built with an empty list and "failure"
 * as its last argument. The modes differ in whether the context carries the controller's active
 * request, the DOCUMENTS source, or neither.
 */
package app.teltador;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.lp.diary.time.lock.feature.picker.TeltaDorException;
import com.lp.diary.time.lock.feature.picker.TeltaDorProblem;

import dev.mediapicker.kit.PickerSource;

/**
 * Wraps the cause in a TeltaDorException labelled with a stage, then passes it to the
 * controller's failure handler.
 */
public final class ImportFailureReporter implements Function0 {
   public final int mode;
   public final TeltaDorController owner;
   public final Throwable cause;

   public ImportFailureReporter(TeltaDorController teltaDorController, Throwable cause, int mode) {
      this.mode = mode;
      this.owner = teltaDorController;
      this.cause = cause;
   }

   @Override
   public final Object invoke() {
      TeltaDorController controller;
      TeltaDorException exception;
      TeltaDorContext importContext;
      PickerSource source;
      // Mode 0 and the default always report UNAVAILABLE, whatever the cause. The other modes
      // build the exception from the cause through TeltaDorException.fromThrowable.
      switch (this.mode) {
         case 0:
            exception = new TeltaDorException(TeltaDorProblem.UNAVAILABLE, "launch"
                  , this.cause, null, null, null
                  , null, null);
            controller = this.owner;
            // Modes 0 and 1 attach the controller's activeRequest, which is read when invoke runs
            // rather than when the reporter was built.
            importContext = new TeltaDorContext(null, controller.activeRequest, null, null, null, java.util.Collections.emptyList(), null, null, "failure");
            controller.handleFailure(exception, importContext);
            return Unit.INSTANCE;
         case 1:
            exception = TeltaDorException.fromThrowable(this.cause, "result");
            controller = this.owner;
            importContext = new TeltaDorContext(null, controller.activeRequest, null, null, null, java.util.Collections.emptyList(), null, null, "failure");
            controller.handleFailure(exception, importContext);
            return Unit.INSTANCE;
         case 2:
            exception = TeltaDorException.fromThrowable(this.cause, "export.open");
            // Mode 2 marks the failure as coming from the DOCUMENTS source, with no request.
            source = PickerSource.DOCUMENTS;
            importContext = new TeltaDorContext(source, null, null, null, null, java.util.Collections.emptyList(), null, null, "failure");
            this.owner.handleFailure(exception, importContext);
            return Unit.INSTANCE;
         case 3:
            exception = TeltaDorException.fromThrowable(this.cause, "launch");
            // Modes 3 and 4 carry neither source nor request; only their stage labels, launch and
            // ui, tell them apart.
            importContext = new TeltaDorContext(null, null, null, null, null, java.util.Collections.emptyList(), null, null, "failure");
            this.owner.handleFailure(exception, importContext);
            return Unit.INSTANCE;
         case 4:
            exception = TeltaDorException.fromThrowable(this.cause, "ui");
            importContext = new TeltaDorContext(null, null, null, null, null, java.util.Collections.emptyList(), null, null, "failure");
            this.owner.handleFailure(exception, importContext);
            return Unit.INSTANCE;
         default:
            exception = new TeltaDorException(TeltaDorProblem.UNAVAILABLE, "recording.export",
                  this.cause, null, null, null,
                  null, null);
            source = PickerSource.DOCUMENTS;
            // Only the default passes "retained" as the seventh argument, alongside the DOCUMENTS
            // source and the recording.export stage.
            importContext = new TeltaDorContext(source, null, null, null, null, java.util.Collections.emptyList(), "retained", null, "failure");
            this.owner.handleFailure(exception, importContext);
            return Unit.INSTANCE;
      }
   }
}
