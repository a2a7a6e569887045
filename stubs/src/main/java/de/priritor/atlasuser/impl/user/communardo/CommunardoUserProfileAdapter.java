/*
 * Plain stand-in for the host's adapter to the Communardo user-profile plugin
 * (de.priritor.atlasuser), which no registry serves: it holds the attributes configured there.
 */
package de.priritor.atlasuser.impl.user.communardo;

import java.util.Map;

public class CommunardoUserProfileAdapter {

    private final Map<Integer, String> availableAttributes;

    /**
     * @param availableAttributes the configured attributes, id to name
     */
    public CommunardoUserProfileAdapter(Map<Integer, String> availableAttributes) {
        this.availableAttributes = availableAttributes;
    }

    public Map<Integer, String> getAvailableAttributes() {
        return availableAttributes;
    }
}
