// Stand-in for the dual-SIM vendor SDK: the init callback.
package dualsim.common;

public interface InitCallback {
    void onInitFinished();

    void onAdapterFetchFinished(boolean isFirstInit);
}
