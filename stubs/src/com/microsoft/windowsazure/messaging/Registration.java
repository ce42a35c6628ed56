// Stand-in for Azure Notification Hubs (com.microsoft.windowsazure.messaging): a registration kept on this device.
package com.microsoft.windowsazure.messaging;

public class Registration {
    private final String registrationId;

    Registration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
