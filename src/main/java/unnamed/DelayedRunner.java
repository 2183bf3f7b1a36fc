package unnamed;

/**
 * Dismisses an alert after a delay, unless the alert was shown again or hidden in the meantime
 * (its show time no longer matches).
 */
public class DelayedRunner extends Thread {
    private final DismissableAlert alert;
    private final int delay;
    private final long shownAt;

    public DelayedRunner(DismissableAlert alert, int delay, long shownAt) {
        this.alert = alert;
        this.delay = delay;
        this.shownAt = shownAt;
    }

    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            return;
        }
        if (DismissableAlert.getShownAt(alert) == shownAt) {
            DismissableAlert.triggerDismiss(alert);
        }
    }
}
