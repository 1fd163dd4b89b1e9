/*
 * Single-argument function that returns the simple class name of a ConstraintController.
 * WorkConstraintsTracker uses its shared instance to name unmet controllers in its debug log.
 */
package app.constraints;

import app.controllers.ConstraintController;

import app.functions.UnaryFunction;

import app.lang.BaseLambda;
import app.lang.NullChecks;

public final class SimpleNameSelector extends BaseLambda implements UnaryFunction {
    public static final SimpleNameSelector INSTANCE = new SimpleNameSelector(1);

    public SimpleNameSelector(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object obj) {
        ConstraintController it = (ConstraintController) obj;
        NullChecks.checkParameter(it, "it");
        return it.getClass().getSimpleName();
    }
}
