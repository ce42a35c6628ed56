// Stand-in for Azure Notification Hubs (com.microsoft.windowsazure.messaging): a registration kept on this device.
package com.microsoft.windowsazure.messaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Registration {
    private final String registrationId;
    private final List<String> tags;

    Registration(String registrationId, Collection<String> tags) {
        this.registrationId = registrationId;
        this.tags = new ArrayList<String>(tags);
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public List<String> getTags() {
        return tags;
    }
}
