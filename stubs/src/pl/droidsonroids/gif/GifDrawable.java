// Stand-in for android-gif-drawable, whose native library can't load under Robolectric: the
// platform decodes the GIF resource and its first frame is shown, without animation.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    private int loopCount;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("Resource 0x" + Integer.toHexString(id) + " is not a decodable image");
        }
        return bitmap;
    }

    /** Kept only: the first frame is shown still, so there is nothing to loop. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
