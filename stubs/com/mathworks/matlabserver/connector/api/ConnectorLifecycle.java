// Stands in for the host's connector lifecycle annotation.
package com.mathworks.matlabserver.connector.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectorLifecycle {
    Phase value();

    enum Phase { CONNECTOR_STARTED }
}
