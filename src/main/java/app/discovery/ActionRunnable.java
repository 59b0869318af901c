/*
 * Wraps a DiscoveryFragment callback as a Kotlin Function0, so it can be passed wherever a
 * no-argument lambda is expected. The kind given at construction picks which of the fragment's
 * three option methods invoke calls, and the host is fixed for the listener's life.
 */
package app.discovery;

public final class ActionRunnable implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final DiscoveryFragment host;

    public ActionRunnable(DiscoveryFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        // kind 0 runs onFirstOption, kinds 1 and 2 onSecondOption, any other kind onThirdOption;
        // every kind returns Unit.
        switch (this.kind) {
            case 0:
                this.host.onFirstOption();
                return kotlin.Unit.INSTANCE;
            case 1:
                this.host.onSecondOption();
                return kotlin.Unit.INSTANCE;
            case 2:
                this.host.onSecondOption();
                return kotlin.Unit.INSTANCE;
            default:
                this.host.onThirdOption();
                return kotlin.Unit.INSTANCE;
        }
    }
}
