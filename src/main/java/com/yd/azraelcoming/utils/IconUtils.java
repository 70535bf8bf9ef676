/*
 * Names and writes the temporary JPEG for each picture slot in the app's cache directory.
 */
package com.yd.azraelcoming.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The temporary image files of the three picture slots of a new topic, in the app's cache.
 */
public class IconUtils {
	public static File getTempImageFile(Context context, int slot) {
		// Slot 2 maps to temp_image2.jpg, so saving a slot again overwrites its earlier picture.
		return new File(context.getCacheDir(), "temp_image" + slot + ".jpg");
	}

	public static void saveBitmapToFile(Bitmap bm, Context context, int slot) {
		try {
			FileOutputStream out = new FileOutputStream(getTempImageFile(context, slot));
			// JPEG at quality 80. If the file cannot be opened, nothing is written and the error
			// is only printed.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
