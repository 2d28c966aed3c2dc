/*
 * Converts android.util.SizeF to and from a JSON object with keys "mHeight" and "mWidth", height
 * first. A null SizeF is written as JSON null and read back as null. When reading, unknown keys
 * are skipped and a missing key leaves that dimension at 0.
 */
package com.adobe.fas.Util;

import android.util.SizeF;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

// Gson type adapter for android.util.SizeF
public class FASTypeAdapterForSizeF extends TypeAdapter<SizeF> {
    /**
     * These key strings are shared by write and read, so changing one changes both the output and
     * what read accepts.
     */
    private static final String HEIGHT="mHeight";
    private static final String WIDTH="mWidth";
    
    @Override
    public void write(JsonWriter out, SizeF value) throws IOException {
        if(value != null) {
            out.beginObject().name(HEIGHT).value(value.getHeight()).
                    name(WIDTH).value(value.getWidth()).endObject();
        } else {
            out.nullValue();
        }
    }
    
    @Override
    public SizeF read(JsonReader in) throws IOException {
        SizeF returnSizeF = null;
        float width=0, height = 0;
        if (in.peek() != JsonToken.NULL) {
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case HEIGHT:
                    // JSON numbers are read as double and narrowed to float, so precision beyond
                    // float is lost.
                    height = (float)in.nextDouble();
                    break;
                case WIDTH:
                    width = (float)in.nextDouble();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        // Built even if neither key was present, which yields a 0 by 0 size.
        returnSizeF = new SizeF(width, height);
        } else {
            in.nextNull();
        }
        return returnSizeF;
    }
}
