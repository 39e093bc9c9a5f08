package com.evvania.katalon.integration.testcloud.entity;

/**
 * A TestCloud execution target as it is stored in run configurations (JSON) and handed to the run.
 */
public abstract class TestCloudEntity {

    /**
     * Protected so subclass constructors can set it; there is no setter.
     */
    protected String os;

    private boolean usingTunnel;

    /** The OS timeout in minutes, from the TestCloud configuration. */
    private int timeout;

    public abstract String getDisplayName();

    public String getOs() {
        return os;
    }

    public boolean isUsingTunnel() {
        return usingTunnel;
    }

    public void setUsingTunnel(boolean usingTunnel) {
        this.usingTunnel = usingTunnel;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
