package adm.lib.impl;

import adm.lib.ads.AdBuilderFactory;
import adm.lib.manager.AdManager;

/**
 * Stand-in for the ad library's manager: one instance, with no app-supplied builder factory.
 */
public class AdManagerImpl implements AdManager {

    private static final AdManagerImpl instance = new AdManagerImpl();

    public AdBuilderFactory builderFactory;

    public static AdManagerImpl getInstance() {
        return instance;
    }
}
