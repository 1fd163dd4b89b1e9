/*
 * Decides whether all of a work spec's constraints hold right now. The constructor builds seven
 * controllers from the given Trackers, and the four network controllers share one network state
 * tracker. areConstraintsMet asks each controller whether the spec uses its constraint and reads
 * that controller's tracker state only in that case. It collects the controllers that report the
 * state as constraining, logs their class names, and returns true only when none were collected.
 */
package app.constraints;

import app.collections.IterableStrings;
import app.collections.ListBuilders;

import app.controllers.BatteryChargingController;
import app.controllers.BatteryNotLowController;
import app.controllers.ConstraintController;
import app.controllers.NetworkConnectedController;
import app.controllers.NetworkMeteredController;
import app.controllers.NetworkNotRoamingController;
import app.controllers.NetworkUnmeteredController;
import app.controllers.StorageNotLowController;

import app.lang.NullChecks;

import app.model.WorkSpec;

import app.trackers.BroadcastReceiverConstraintTracker;
import app.trackers.ConstraintTracker;
import app.trackers.Trackers;

import app.work.Logger2;

import java.util.ArrayList;
import java.util.List;

public final class WorkConstraintsTracker {

    /**
     * The list order fixes the order in which unmet controllers are named in the log.
     */
    public final List<ConstraintController<?>> trackers;

    public WorkConstraintsTracker(Trackers trackers) {
        NullChecks.checkParameter(trackers, "trackers");
        // One tracker is shared by the four network controllers
        ConstraintTracker networkStateTracker = (ConstraintTracker) trackers.networkStateTracker;
        this.trackers = ListBuilders.listOf(new ConstraintController[]{
                new BatteryChargingController((ConstraintTracker) trackers.batteryChargingTracker),
                new BatteryNotLowController((BroadcastReceiverConstraintTracker) trackers.batteryNotLowTracker),
                new StorageNotLowController((ConstraintTracker) trackers.storageNotLowTracker),
                new NetworkConnectedController(networkStateTracker),
                new NetworkUnmeteredController(networkStateTracker),
                new NetworkNotRoamingController(networkStateTracker),
                new NetworkMeteredController(networkStateTracker),
        });
    }

    public final boolean areConstraintsMet(WorkSpec workSpec) {
        List<ConstraintController<?>> unMetPredicates = new ArrayList<>();

        for (ConstraintController tracker : trackers) {
            if (tracker.hasConstraint(workSpec)) {
                // State is read at call time, so the answer reflects the trackers at this moment.
                Object state = tracker.tracker.getState();
                if (tracker.isConstrained(state)) {
                    unMetPredicates.add(tracker);
                }
            }
        }

        if (!unMetPredicates.isEmpty()) {
            Logger2.get().debug(ConstraintTrackingKt.TAG, "Work " + workSpec.id + " constrained by " + IterableStrings.joinToString(unMetPredicates, null, null, null, SimpleNameSelector.INSTANCE, 31));
        }

        // A spec with no constraints collects nothing and therefore counts as met.
        return unMetPredicates.isEmpty();
    }

}
