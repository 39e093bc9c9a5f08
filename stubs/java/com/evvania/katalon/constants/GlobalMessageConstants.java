// Stand-in for the host IDE's GlobalMessageConstants.
package com.evvania.katalon.constants;

public class GlobalMessageConstants {

    public static final String DOWNLOAD = "Download";

    public static final String COPY = "Copy";

    public static final String DIA_CLOSE = "Close";

    public static final String ERROR = "Error";
}
