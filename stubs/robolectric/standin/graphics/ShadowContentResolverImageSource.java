// Host stand-in: what Robolectric's default (legacy) graphics lack on Android 14+. There an image source made from a
// content or file uri (ImageView.setImageURI, ImageDecoder.createSource(ContentResolver, Uri)) opens a file descriptor
// and its length (nCreate(FileDescriptor, long, boolean, Source)), which the legacy ImageDecoder shadow does not
// implement. This shadow reads the uri's bytes (a file's directly, others through the ContentResolver) and decodes them as a byte-array source,
// which Robolectric does implement; every other image source stays as it is.
package standin.graphics;

import android.content.ContentResolver;
import android.graphics.ImageDecoder;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Implements(className = "android.graphics.ImageDecoder$ContentResolverSource", isInAndroidSdk = false, minSdk = 34)
public class ShadowContentResolverImageSource {
    @RealObject
    private Object source;

    @Implementation
    protected ImageDecoder createImageDecoder(boolean preferAnimation) throws IOException {
        byte[] data;
        Uri uri = (Uri) field("mUri");
        // A file uri is read from disk directly, so a stream registered with Robolectric's
        // ContentResolver shadow for that uri is not used. The real source reaches file uris
        // through the resolver too.
        try (InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : ((ContentResolver) field("mResolver")).openInputStream(uri)) {
            if (in == null) throw new IOException("no data at " + uri);
            data = in.readAllBytes();
        }
        if (data.length == 0) throw new IOException("no image in " + uri); // as decoding an empty file fails on a device
        ImageDecoder.Source bytes = ImageDecoder.createSource(data);
        try {
            Method create = bytes.getClass().getDeclaredMethod("createImageDecoder", boolean.class);
            create.setAccessible(true);
            return (ImageDecoder) create.invoke(bytes, preferAnimation);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private Object field(String name) throws IOException {
        try {
            Field f = source.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}
