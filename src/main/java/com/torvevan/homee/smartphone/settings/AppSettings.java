package com.torvevan.homee.smartphone.settings;

/** App-wide settings: the demo (simulation) mode and the address where the hub is looked for. */
public class AppSettings {
    private static final AppSettings REF = new AppSettings();
    private boolean isSimulationMode = false;
    private String hubHost = "127.0.0.1";
    private boolean useNewProxy = false;

    public static AppSettings getSettingsRef() {
        return REF;
    }

    public boolean getIsSimulationMode() {
        return isSimulationMode;
    }

    public void setIsSimulationMode(boolean isSimulationMode) {
        this.isSimulationMode = isSimulationMode;
    }

    public String getHubHost() {
        return hubHost;
    }

    public void setHubHost(String hubHost) {
        this.hubHost = hubHost;
    }

    public boolean getUseNewProxy() {
        return useNewProxy;
    }

    public void setUseNewProxy(boolean useNewProxy) {
        this.useNewProxy = useNewProxy;
    }

    private String handoverBaseUrl = "https://grid-api.example:8088";
    private int oldHubWebPort = 441;

    /** Where the installer handover service is reached. */
    public String getHandoverBaseUrl() {
        return handoverBaseUrl;
    }

    public void setHandoverBaseUrl(String handoverBaseUrl) {
        this.handoverBaseUrl = handoverBaseUrl;
    }

    /** The port of an old hub's web interface. */
    public int getOldHubWebPort() {
        return oldHubWebPort;
    }

    public void setOldHubWebPort(int oldHubWebPort) {
        this.oldHubWebPort = oldHubWebPort;
    }

    /** Where presence goes: a format whose %s is the hub uid; "/api/v2/users/..." is appended. */
    private String presenceUrl = "https://%s.hom.ee";

    public String getPresenceUrl() {
        return presenceUrl;
    }

    public void setPresenceUrl(String presenceUrl) {
        this.presenceUrl = presenceUrl;
    }
}
