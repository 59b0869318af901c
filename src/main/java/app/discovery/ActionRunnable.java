package app.discovery;

public final class ActionRunnable implements A2.a_2 {
    public final int kind;
    public final DiscoveryFragment host;

    public ActionRunnable(DiscoveryFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        // kind 0 runs onFirstOption, kinds 1 and 2 onSecondOption, any other kind onThirdOption;
        // every kind returns m2.m_2.a.
        switch (this.kind) {
            case 0:
                this.host.onFirstOption();
                return m2.m_2.a;
            case 1:
                this.host.onSecondOption();
                return m2.m_2.a;
            case 2:
                this.host.onSecondOption();
                return m2.m_2.a;
            default:
                this.host.onThirdOption();
                return m2.m_2.a;
        }
    }
}
