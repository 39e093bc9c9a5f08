/*
 * Checks that both parser methods group flat records into trees in the order values first appear
 * rather than in sorted order. Each test parses a JSON literal through JsonUtil, then walks the
 * tree level by level. The literals use unquoted keys and single quotes, so both tests depend on
 * JsonUtil reading that lenient form.
 */
package com.evvania.katalon.integration.testcloud;

import static org.junit.Assert.assertEquals;

import com.evvania.katalon.core.util.internal.JsonUtil;
import com.evvania.katalon.integration.testcloud.entity.TestCloudBrowser;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileOS;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileOSVersion;
import com.evvania.katalon.integration.testcloud.entity.TestCloudOS;
import com.evvania.katalon.integration.testcloud.model.APITestCloudEnvironment;
import com.evvania.katalon.integration.testcloud.model.APITestCloudMobileDevice;
import com.evvania.katalon.integration.testcloud.util.TestCloudModelParser;

import java.util.List;

import org.junit.Test;

public class TestCloudModelParserTest {

    @Test
    public void desktopEnvironmentsAreGroupedInServerOrder() {
        // Four records: Linux Firefox 121, Windows Edge 120, Linux Chrome 120, Linux Firefox 120;
        // expected tree: Linux [Firefox [121, 120], Chrome [120]], Windows [Edge [120]].
        List<TestCloudOS> oses = TestCloudModelParser.parseArrayAPITestCloudEnvironmentToTestCloudOSList(JsonUtil.fromJson(
                "[{os:'Linux',browser:'Firefox',browserVersion:'121'},{os:'Windows',browser:'Edge',browserVersion:'120'},"
                        + "{os:'Linux',browser:'Chrome',browserVersion:'120'},{os:'Linux',browser:'Firefox',browserVersion:'120'}]",
                APITestCloudEnvironment[].class));

        assertEquals(2, oses.size());
        assertEquals("Linux", oses.get(0).getOsDisplayName());
        assertEquals("Windows", oses.get(1).getOsDisplayName());
        List<TestCloudBrowser> linuxBrowsers = oses.get(0).getBrowsers();
        assertEquals(2, linuxBrowsers.size());
        assertEquals("Firefox", linuxBrowsers.get(0).getBrowserDisplayName());
        assertEquals("Chrome", linuxBrowsers.get(1).getBrowserDisplayName());
        // Index 1 is "120" because 121 came first in the input; versions are not sorted.
        assertEquals("120", linuxBrowsers.get(0).getVersions().get(1).getBrowserVersion());
        // The leaf's environment carries all three values, joined as OS, " - ", browser, a space,
        // then version.
        assertEquals("Linux - Firefox 120", linuxBrowsers.get(0).getVersions().get(1).getEnvironment().getDisplayName());
    }

    @Test
    public void mobileDevicesAreGroupedInServerOrder() {
        // Four devices; expected tree: Android [14 [Pixel 8, Galaxy S23], 13 [Pixel 7]], iOS [17
        // [iPhone 15]].
        List<TestCloudMobileOS> oses = TestCloudModelParser.parseArrayAPITestCloudMobileDeviceToTestCloudMobileOSList(
                JsonUtil.fromJson("[{name:'Pixel 8',os:'Android',osVersion:'14'},{name:'iPhone 15',os:'iOS',osVersion:'17'},"
                        + "{name:'Pixel 7',os:'Android',osVersion:'13'},{name:'Galaxy S23',os:'Android',osVersion:'14'}]",
                        APITestCloudMobileDevice[].class));

        assertEquals(2, oses.size());
        assertEquals("Android", oses.get(0).getOs());
        assertEquals("iOS", oses.get(1).getOs());
        List<TestCloudMobileOSVersion> androidVersions = oses.get(0).getOsVersion();
        assertEquals(2, androidVersions.size());
        // 14 precedes 13 because Pixel 8 appears before Pixel 7, not through any numeric order.
        assertEquals("14", androidVersions.get(0).getOsVersion());
        assertEquals("13", androidVersions.get(1).getOsVersion());
        // Galaxy S23 joins the existing 14 group after Pixel 8 even though Pixel 7 came between
        // them.
        assertEquals("Galaxy S23", androidVersions.get(0).getDeviceList().get(1).getName());
        assertEquals("Android", androidVersions.get(0).getDeviceList().get(1).getOs());
    }
}
