// Stand-in for the host IDE's WebUIDriverType, with the one driver this plug-in adds.
package com.evvania.katalon.core.webui.driver;

public enum WebUIDriverType {
    TESTCLOUD_DRIVER
}
