/*
 * Callback that receives a work spec together with its newly computed constraints state.
 */
package app.constraints;

import app.model.WorkSpec;

public interface ConstraintsListener {
    void onConstraintsChanged(WorkSpec workSpec, ConstraintsState newState);
}
