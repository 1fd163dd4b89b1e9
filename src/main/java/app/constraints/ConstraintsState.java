/*
 * Result of a constraints check: either one shared met value or a not-met value that carries an
 * integer reason.
 */
package app.constraints;

public abstract class ConstraintsState {
    public static final class ConstraintsMet extends ConstraintsState {
        /**
         * There is no equals override, so met states compare by identity with this instance.
         */
        public static final ConstraintsMet INSTANCE = new ConstraintsMet();
    }

    public static final class ConstraintsNotMet extends ConstraintsState {
        public final int reason;

        public ConstraintsNotMet(int reason) {
            this.reason = reason;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Equality and hash depend on the reason alone, so new ConstraintsNotMet(3) equals
            // another ConstraintsNotMet(3).
            return (obj instanceof ConstraintsNotMet) && reason == ((ConstraintsNotMet) obj).reason;
        }

        @Override
        public final int hashCode() {
            return reason;
        }

        @Override
        public final String toString() {
            return "ConstraintsNotMet(reason=" + reason + ")";
        }
    }
}
