package com.galridex.reader.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes values the server sends encoded (stream URL, meeting password, SDK key and secret). The
 * server encodes them as Base64 of the plain text.
 */
public class CourseDecryptManager {

    public String decode(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }
}
