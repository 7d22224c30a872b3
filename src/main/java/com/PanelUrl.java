/*
 * Decodes a Base64 literal once, at class load, into the public static _panelUrl string.
 */
package com;

import android.util.Base64;

public class PanelUrl {
    public static String _panelUrl;

    static {
        byte[] decodedBytes = Base64.decode("aHR0cHM6Ly9naG9zdC1wYW5lbHMub25saW5lL2dob3N0L2liby1hcHBzL2Fsa2FzZXItZW4vYXBpLw==", Base64.DEFAULT);
        _panelUrl = new String(decodedBytes);
    }


}
