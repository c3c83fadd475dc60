package sk.minotra.spf;

/** The menu's images, loaded again when a match or the tutorial has let them go. */
public final class MenuAssets {

	public static void reloadAssets() {
		if (MyApplication.reloadMenuAssets) {
			GameAssets.loadMenuScreen();
		}
	}
}
