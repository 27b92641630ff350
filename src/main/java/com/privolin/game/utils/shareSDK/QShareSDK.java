/*
 * Holds the native callback for share results and a helper that encodes a bitmap as PNG bytes.
 */
package com.privolin.game.utils.shareSDK;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Share results go to the game's native side through callback().
 */
public class QShareSDK {

    public static native void callback(int code, String msg);

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality argument. With needRecycle set, the bitmap must not be used
        // after this call.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
