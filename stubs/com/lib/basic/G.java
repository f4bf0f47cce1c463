/*
 * Stand-in for com.lib.basic.G of the camera SDK "FunSDK" (not served): helpers that turn the
 * SDK's C structs into Java objects. A struct's fields are laid out in the order of their names
 * (st_00_..., st_01_...), little-endian: int 4 bytes, byte[] its own length.
 */
package com.lib.basic;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class G {

    public static int BytesToObj(Object obj, byte[] data) {
        if (obj == null || data == null) return -1;
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        List<Field> fields = new ArrayList<>();
        for (Field f : obj.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) fields.add(f);
        }
        fields.sort(Comparator.comparing(Field::getName));
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                if (f.getType() == int.class) {
                    if (buf.remaining() < 4) break;
                    f.setInt(obj, buf.getInt());
                } else if (f.getType() == byte[].class) {
                    byte[] dst = (byte[]) f.get(obj);
                    if (dst == null || buf.remaining() < dst.length) break;
                    buf.get(dst);
                }
            }
        } catch (IllegalAccessException e) {
            return -1;
        }
        return 0;
    }

    public static String ToString(byte[] data) {
        if (data == null) return "";
        int end = 0;
        while (end < data.length && data[end] != 0) end++;
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }
}
