/* Stand-in for android-gif-drawable's GifDrawable, written for this project: the library's decoder is
 * native Android code that cannot load on the JVM host, so this shows the first frame, decoded with
 * BitmapFactory. */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
	public GifDrawable(byte[] bytes) throws IOException {
		super(null, decode(bytes));
	}

	private static Bitmap decode(byte[] bytes) throws IOException {
		// Unlike the library, which rejects data that is not a GIF, this accepts any format
		// BitmapFactory reads.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			throw new IOException("not an image");
		}
		return bitmap;
	}
}
