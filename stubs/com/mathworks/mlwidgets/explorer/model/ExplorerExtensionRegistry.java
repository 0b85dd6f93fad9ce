// Stands in for the host's registry of explorer extensions.
package com.mathworks.mlwidgets.explorer.model;

public class ExplorerExtensionRegistry {
    private static final ExplorerExtensionRegistry instance = new ExplorerExtensionRegistry();

    public static ExplorerExtensionRegistry getInstance() {
        return instance;
    }
}
