/*
 * Decodes Base64 text with the default flags and builds a Bitmap from all the resulting bytes.
 */
package newhotel.waitress.comunication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * The cloud sends pictures as Base64 text.
 */
public class ComunicationHelper {

	public static Bitmap ConvertToImage(String base64) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
