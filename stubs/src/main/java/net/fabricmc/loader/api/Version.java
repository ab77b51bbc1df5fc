/* Stand-in for Fabric Loader's Version: only the members ZenaMod calls. */
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
