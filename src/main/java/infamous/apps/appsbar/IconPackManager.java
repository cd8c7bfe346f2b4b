/*
 * Finds installed icon packs by querying the activities that answer a set of theme intent actions
 * and launcher-category MAIN intents. It keeps one IconPack per package and caches the map until a
 * forced reload. Each IconPack loads its package's resources lazily on the first icon request and
 * reads its appfilter XML, from compiled xml resources or else from assets, into a map from app
 * package to drawable name. An icon lookup resolves that name to a drawable, turns it into a
 * bitmap and scales it to the configured size. Without a context, discovery yields an empty map
 * and every lookup falls back to the caller's default bitmap.
 */
package infamous.apps.appsbar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Finds installed launcher icon packs and reads app icons from their appfilter maps.
 */
public class IconPackManager {

	/**
	 * These are queried as plain intent actions; the strings below are added as categories on
	 * ACTION_MAIN intents.
	 */
	private static final String[] THEME_ACTIONS = { "org.adw.launcher.THEMES",
			"com.gau.go.launcherex.theme", "com.fede.launcher.THEME_ICONPACK",
			"com.dlto.atom.launcher.THEME" };
	private static final String[] THEME_CATEGORIES = { "com.anddoes.launcher.THEME",
			"com.novalauncher.THEME", "com.teslacoilsw.launcher.THEME" };

	private Context context;
	private int iconSize;
	private HashMap<String, IconPack> iconPacks;

	public void setContext(Context c) {
		context = c;
	}

	public void setIconSize(int size) {
		iconSize = size;
	}

	public HashMap<String, IconPack> getAvailableIconPacks(boolean forceReload) {
		// A cached map is returned as is. An empty result is cached too, so a call made after a
		// late setContext still needs forceReload.
		if (iconPacks != null && !forceReload) return iconPacks;

		HashMap<String, IconPack> packs = new HashMap<String, IconPack>();
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
			for (String action : THEME_ACTIONS) {
				addQuery(pm, new Intent(action), infos);
			}
			for (String category : THEME_CATEGORIES) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(category);
				addQuery(pm, intent, infos);
			}

			// One package can answer several queries, so only its first match is kept. Blank names
			// and the literal text null are skipped.
			for (ResolveInfo info : infos) {
				String packageName = info.activityInfo.packageName;
				if (packageName == null || packageName.length() == 0
						|| packageName.equals("null") || packs.containsKey(packageName))
					continue;

				IconPack pack = new IconPack();
				pack.packageName = packageName;
				pack.name = info.loadLabel(pm).toString();
				packs.put(packageName, pack);
			}
		}

		iconPacks = packs;
		return packs;
	}

	private static void addQuery(PackageManager pm, Intent intent, List<ResolveInfo> infos) {
		infos.addAll(pm.queryIntentActivities(intent, 0));
	}

	/**
	 * Inner, non-static class, so it reads the manager's context and current iconSize each time an
	 * icon is requested.
	 */
	public class IconPack {
		public String name;
		public String packageName;

		private boolean loaded = false;
		private Resources packResources;
		// package name -> drawable name of the first appfilter item for that package
		private final HashMap<String, String> packageDrawables = new HashMap<String, String>();

		@SuppressWarnings("deprecation")
		public Bitmap getIconForPackage(String appPackageName, Bitmap defaultBitmap) {
			try {
				load();
				if (packResources == null) return defaultBitmap;

				String drawableName = packageDrawables.get(appPackageName);
				if (drawableName == null) return defaultBitmap;

				int id = packResources.getIdentifier(drawableName, "drawable", packageName);
				if (id == 0) return defaultBitmap;

				Bitmap bitmap = toBitmap(packResources.getDrawable(id));
				if (bitmap == null) return defaultBitmap;
				// Scaling happens only when iconSize is positive and either side differs. A 72×96
				// bitmap with iconSize 48 becomes 48×48, without keeping the aspect ratio.
				if (iconSize > 0 && (bitmap.getWidth() != iconSize || bitmap.getHeight() != iconSize))
					bitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
				return bitmap;
			} catch (Exception e) {
				return defaultBitmap;
			}
		}

		private void load() {
			if (loaded) return;
			// Set before trying, so a pack whose resources or appfilter fail to load is never
			// retried and serves defaults from then on.
			loaded = true;
			try {
				packResources = context.getPackageManager().getResourcesForApplication(packageName);
			} catch (Exception e) {
				return;
			}

			try {
				int id = packResources.getIdentifier("appfilter", "xml", packageName);
				// getIdentifier returns 0 when the pack has no compiled xml/appfilter, which sends
				// parsing to the raw assets copy instead.
				if (id != 0) {
					XmlResourceParser parser = packResources.getXml(id);
					try {
						parse(parser);
					} finally {
						parser.close();
					}
				} else {
					InputStream stream = packResources.getAssets().open("appfilter.xml");
					try {
						XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
						parser.setInput(stream, "utf-8");
						parse(parser);
					} finally {
						stream.close();
					}
				}
			} catch (Exception e) {
				// a pack without a readable appfilter has no icons
			}
		}

		private void parse(XmlPullParser parser) throws Exception {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only item tags count. When a package appears in several items, the first item's
				// drawable wins.
				if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					String component = parser.getAttributeValue(null, "component");
					String drawable = parser.getAttributeValue(null, "drawable");
					String componentPackage = componentPackage(component);
					if (componentPackage != null && drawable != null && drawable.length() > 0
							&& !packageDrawables.containsKey(componentPackage))
						packageDrawables.put(componentPackage, drawable);
				}
				eventType = parser.next();
			}
		}

		/**
		 * Accepts only the ComponentInfo{...} form and keeps the part before the slash, so
		 * "ComponentInfo{com.a.b/com.a.b.Main}" gives "com.a.b". Null, malformed or empty input
		 * gives null.
		 */
		private String componentPackage(String component) {
			if (component == null) return null;
			String value = component.trim();
			String prefix = "ComponentInfo{";
			if (!value.startsWith(prefix) || !value.endsWith("}")) return null;
			value = value.substring(prefix.length(), value.length() - 1);
			int slash = value.indexOf('/');
			if (slash >= 0) value = value.substring(0, slash);
			value = value.trim();
			return value.length() > 0 ? value : null;
		}

		private Bitmap toBitmap(Drawable drawable) {
			if (drawable == null) return null;
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) return bitmap;
			}
			// Other drawables are rasterised at their intrinsic size. One reporting no size, such
			// as -1, is drawn as an iconSize square, or 1×1 when no size is set.
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			if (width <= 0 || height <= 0) {
				width = iconSize > 0 ? iconSize : 1;
				height = width;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			return bitmap;
		}
	}
}
