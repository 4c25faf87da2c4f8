/*
 * Turns an asset name into an open file descriptor through the context's asset manager.
 */
package engine.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Opens a packaged asset as a file descriptor for SoundPool. Only assets stored uncompressed can
 * be opened this way.
 */
public class AssetLoader {

	/**
	 * Null when the asset cannot be opened; SoundPool.load then gives 0, which playEffect treats
	 * as not loaded.
	 */
	public static AssetFileDescriptor loadAsset(Context context, String assetName) {
		try {
			return context.getAssets().openFd(assetName);
		} catch (IOException e) {
			// The error is only printed, so callers learn of the failure only from the null
			// result.
			e.printStackTrace();
			return null;
		}
	}
}
