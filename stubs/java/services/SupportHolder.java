// Stand-in for the support chat's holder (not had here): one SupportManager for the process.
package services;

public class SupportHolder {
    private static final SupportManager manager = new SupportManager();

    public static SupportManager getInstance() {
        return manager;
    }
}
