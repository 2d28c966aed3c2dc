// Host stand-in: what Robolectric's default (legacy) graphics lack on Android 14+. There ImageDecoder opens a file or
// content uri through a file descriptor with its length (nCreate(FileDescriptor, long, boolean, Source)), which the
// legacy ImageDecoder shadow does not implement, so ImageView.setImageURI and ImageDecoder.decodeBitmap on files fail.
// This shadow reads the descriptor as a stream and hands it to the legacy decoder; everything else stays Robolectric's.
package standin.graphics;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16 * 1024], src);
    }
}
