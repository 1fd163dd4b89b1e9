package j9;

/** Receiver of the alert manager's alerts. */
public interface AlertListener {
}
