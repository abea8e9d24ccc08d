// Stand-in (test code): an Android 16 class that Robolectric names, absent from the SDK 35 jar.
package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric's wallpaper shadow names but the SDK 35 jar
 * lacks; without it every WallpaperManager.setBitmap call fails under Robolectric.
 */
public final class WallpaperDescription {
}
