package com.e.udk.foundation.constants;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Charsets {
    /**
     * The charset of every text the SDK sends.
     */
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    private Charsets() {
    }
}
