package adm.lib.manager;

/**
 * Stand-in for the ad library's manager type of the after features.
 */
public interface AdManager {
}
