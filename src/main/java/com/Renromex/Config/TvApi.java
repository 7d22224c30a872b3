/*
 * Decodes a Base64 literal at class load into mApiUrl, the prefix the web views below append page
 * names to.
 */
package com.Renromex.Config;

import android.util.Base64;

public class TvApi {
    public static String mApiUrl;

    static {
        byte[] decodedBytes = Base64.decode("aHR0cHM6Ly9naG9zdC1wYW5lbHMub25saW5lL2dob3N0L2liby1hcHBzL2Fsa2FzZXItZW4vYXBpLw==", Base64.DEFAULT);
        mApiUrl = new String(decodedBytes);
    }

}
