/*
 * Copies an object graph by writing it to an in-memory byte array with Java serialization and
 * reading it straight back, so every reachable object is new.
 */
package app.photo.album.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of model objects through Java serialization, so the copy shares nothing with the
 * original.
 */
public class ObjectCopyUtil {

    /** A deep copy of a Serializable object graph; null for null or when it can't be serialized. */
    public static Object deepCopy(Object object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the writer before toByteArray flushes its buffered data; reading earlier
            // could see a truncated stream.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A non-serializable member raises NotSerializableException, which is an IOException,
            // so such graphs also give null.
            e.printStackTrace();
            return null;
        }
    }
}
