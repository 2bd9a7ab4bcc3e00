/*
 * Collects static helpers for embedded web pages: one-time WebView diagnostics, one-time removal
 * of desktop profiles, file URI building, embed parameter pairs, relay node validation and JSON
 * reading. Once-only work is gated by flags on EmbeddedPageManager, and page trimming walks its
 * shared pageEntries list. getOrCreateInstance and hasActiveInstances share the static
 * RecordingController.sessionRegistry map, keyed by files directory path and locked on this
 * object.
 */
package unnamed;
import java.nio.charset.StandardCharsets;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

import androidx.camera.camera2.internal.compat.quirk.UseTorchAsFlashQuirk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewFeatures implements Mapper, InstanceSupplier {
	public static final WebViewFeatures modeOne;
	public static final WebViewFeatures modeTwo;
	public static final WebViewFeatures modeThree;
	public static final WebViewFeatures modeFour;
	public static DependencyHolder cachedProvider;
	public final int type;

	static {
		modeOne = new WebViewFeatures(1);
		modeTwo = new WebViewFeatures(2);
		modeThree = new WebViewFeatures(3);
		modeFour = new WebViewFeatures(4);
	}

	public WebViewFeatures(int i) {
		this.type = i;
	}

	public WebViewFeatures(CameraHandle cameraHandle, final CameraCharacteristicsReader cameraCharacteristicsReader, QuirkRegistry quirkRegistry, CameraStateSource cameraStateSource, CameraOptions cameraOptions) {
		this.type = 6;
		Integer num = (Integer) cameraCharacteristicsReader.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
		if (num != null) {
			num.intValue();
		}
		quirkRegistry.get(UseTorchAsFlashQuirk.class);
		SwitchThemeCoroutine.createLazy(new CameraLambdas(cameraCharacteristicsReader, 1));
	}

	public static final boolean isForced() {
		return (Boolean) EmbeddedPageManager.forced.getValue();
	}

	public static final void logWebViewInfo(Context context, boolean warn) {
		// The flag is set before any lookup, so diagnostics are attempted at most once per process
		// even if the lookup fails.
		if (!EmbeddedPageManager.diagnosticsLogged) {
			EmbeddedPageManager.diagnosticsLogged = true;
			Object result;
			try {
				int flags = WebViewPackageCompat.flags;
				Object packageInfo;
				// The platform call is used from API 26 and WebViewPackageCompat below it; either
				// may yield null, which triggers the reflective update service lookup.
				if (Build.VERSION.SDK_INT >= 26) {
					packageInfo = WebViewApi26.getCurrentWebViewPackage();
				} else {
					try {
						packageInfo = WebViewPackageCompat.loadCurrentPackage();
					} catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
						packageInfo = null;
					}
				}
				if (packageInfo == null) {
					// Fall back to the hidden update service to find the WebView package
					try {
						String packageName = (String) Class.forName("android.webkit.WebViewUpdateService")
								.getMethod("getCurrentWebViewPackageName", (Class<?>[]) null).invoke(null, (Object[]) null);
						if (packageName != null) {
							PackageManager packageManager = context.getPackageManager();
							try {
								packageInfo = packageManager.getPackageInfo(packageName, 0);
							} catch (PackageManager.NameNotFoundException e) {
								packageInfo = null;
							}
						}
					} catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
						packageInfo = null;
					}
				}
				result = packageInfo;
			} catch (Throwable e) {
				result = new ResultFailure(e);
			}
			// Any Throwable in the lookup was captured as ResultFailure and becomes a null info,
			// so logging still proceeds with a null package name and version.
			PackageInfo info = (PackageInfo) (result instanceof ResultFailure ? null : result);
			String features = CollectionUtils.joinToString(CollectionUtils.listOf(new ValuePair[]{new ValuePair("MULTI_PROFILE", "MULTI_PROFILE"),
					new ValuePair("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_LISTENER"),
					new ValuePair("DOCUMENT_START_SCRIPT", "DOCUMENT_START_SCRIPT")}), null, null, null, new ListLambdas(14), 31);
			String packageName = info != null ? info.packageName : null;
			String versionName = info != null ? info.versionName : null;
			// The seven arguments match the seven placeholders in both format strings: package,
			// version, feature list, manufacturer, model, SDK level as %d and the forced flag as
			// %b.
			Object[] args = new Object[7];
			args[0] = packageName;
			args[1] = versionName;
			args[2] = features;
			args[3] = Build.MANUFACTURER;
			args[4] = Build.MODEL;
			args[5] = Build.VERSION.SDK_INT;
			args[6] = (Boolean) EmbeddedPageManager.forced.getValue();
			LogTree logTree = Logger.tree;
			if (warn) {
				logTree.w("Embedded pages: webView=%s/%s %s device=%s %s sdk=%d forced=%b", Arrays.copyOf(args, 7));
			} else {
				logTree.i("Embedded pages use per-page host names. Embedded pages: webView=%s/%s %s device=%s %s sdk=%d forced=%b",
						Arrays.copyOf(args, 7));
			}
		}
	}

	public static final void deleteDesktopProfiles() {
		// Returns early once a cleanup has completed; the flag is set only after every deletion,
		// so an exception leaves it false and a later call retries.
		if (EmbeddedPageManager.profilesCleaned) {
			return;
		}
		FeatureCheck feature = WebViewFeatureStatus.profileFeature;
		// Support is checked before touching the profile store and again before each deletion,
		// throwing the unsupported exception instead of calling into WebView.
		if (!feature.isSupported()) {
			throw WebViewFeatureStatus.unsupported();
		}
		if (BoundaryHolder.profileStoreInstance == null) {
			BoundaryHolder.profileStoreInstance = new BoundaryHolder(WebViewGlue.factory.getProfileStore(), 19);
		}
		BoundaryHolder holder = BoundaryHolder.profileStoreInstance;
		ProfileStoreBoundaryInterface profileStore = (ProfileStoreBoundaryInterface) holder.delegate;
		if (!feature.isSupported()) {
			throw WebViewFeatureStatus.unsupported();
		}
		Iterable allProfileNames = profileStore.getAllProfileNames();
		// Matching names are gathered first so that deletion does not run while the store's name
		// list is being iterated.
		ArrayList<String> desktopProfiles = new ArrayList<>();
		for (Object name : allProfileNames) {
			String profileName = (String) name;
			if (StringUtils.startsWith(profileName, "desktop-", false)) {
				desktopProfiles.add(profileName);
			}
		}
		for (String profileName : desktopProfiles) {
			if (!WebViewFeatureStatus.profileFeature.isSupported()) {
				throw WebViewFeatureStatus.unsupported();
			}
			profileStore.deleteProfile(profileName);
		}
		EmbeddedPageManager.profilesCleaned = true;
	}

	public static String toFileUri(String path) {
		StringBuilder builder = new StringBuilder("file://");
		String normalized = path.replace('\\', '/');
		byte[] bytes = normalized.getBytes(StandardCharsets.UTF_8);
		for (byte b : bytes) {
			char c = (char) b;
			if (b >= 0 && StringChecks.contains("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~!$&'()*+,;=:@/", c)) {
				builder.append(c);
			} else {
				// Percent-encode anything outside the allowed set
				builder.append('%');
				// Masking with 0xff turns a negative byte such as -61 into 195, written as %C3.
				builder.append(String.format("%02X", Arrays.copyOf(new Object[]{Integer.valueOf(b & 0xff)}, 1)));
			}
		}
		return builder.toString();
	}

	public static ArrayList buildEmbedParams(String view, String id, String lang) {
		// Theme is always light; a frame=mobile pair is added only when view is session, and every
		// other view gets these five pairs alone.
		List params = CollectionUtils.listOf(new ValuePair[]{new ValuePair("mode", "embed"), new ValuePair("view", view), new ValuePair("id", id),
				new ValuePair("app_theme", "light"), new ValuePair("lang", lang)});
		return CollectionUtils.plus(view.equals("session") ? SingleLists.listOf(new ValuePair("frame", "mobile")) : EmptyItems.INSTANCE, params);
	}

	public static ArrayList parseRelayNodes(String json) throws RelayConfigException {
		JSONArray array;
		try {
			array = new JSONArray(json);
		} catch (Exception e) {
			// Text that is not a JSON array fails the whole call; after that, bad entries are only
			// skipped.
			throw new RelayConfigException("invalid_relay_node_list", e, null, 4);
		}
		Set seenIds = new LinkedHashSet<>();
		IntSpan indices = Ranges.until(0, array.length());
		ArrayList list = new ArrayList<>();
		IntSpanIterator iterator = (IntSpanIterator) indices.iterator();
		while (iterator.hasNext()) {
			JSONObject object = array.optJSONObject(iterator.nextInt());
			RelayNode node = null;
			if (object != null) {
				// A missing id or url reads as an empty string, which then fails the id pattern or
				// the wss scheme check.
				String id = object.optString("id");
				String url = object.optString("url");
				Object parsed;
				try {
					parsed = new URI(url);
				} catch (Throwable e) {
					parsed = new ResultFailure(e);
				}
				if (parsed instanceof ResultFailure) {
					parsed = null;
				}
				URI uri = (URI) parsed;
				if (uri != null) {
					// Ids are 1 to 32 lowercase letters, digits or hyphens, not starting with a
					// hyphen; the URI needs scheme wss, a non-blank host, raw path exactly
					// /v1/relay/ws and no user info, query or fragment.
					Pattern pattern = Pattern.compile("[a-z0-9][a-z0-9-]{0,31}");
					if (pattern.matcher(id).matches() && Intrinsics.areEqual(uri.getScheme(), "wss")) {
						String host = uri.getHost();
						if (host != null && !StringChecks.isBlank(host) && Intrinsics.areEqual(uri.getRawPath(), "/v1/relay/ws")
								&& uri.getRawUserInfo() == null && uri.getRawQuery() == null
								&& uri.getRawFragment() == null) {
							int port = uri.getPort();
							// -1 means no port was given; otherwise only 1 to 65535 pass, so port
							// 0 is rejected.
							boolean portValid = port == -1 || (1 <= port && port < 65536);
							// Duplicate ids keep only their first entry
							if (portValid && seenIds.add(id)) {
								node = new RelayNode(id, Objects.requireNonNull(url));
							}
						}
					}
				}
			}
			if (node != null) {
				list.add(node);
			}
		}
		return list;
	}

	public static DocumentReview readReview(InputStream stream) throws IOException, JSONException {
		// The reader wraps the caller's stream, so the stream is closed here on both success and
		// failure.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8), 8192);
		String text;
		try {
			text = SwitchThemeCoroutine.doWork(reader);
		} catch (Throwable e) {
			CloseableKt.closeFinally(reader, e);
			throw e;
		}
		reader.close();
		// Each of the four keys must be present, or getString throws JSONException and no review
		// is returned.
		JSONObject object = new JSONObject(text);
		String subject = object.getString("subject");
		String location = object.getString("location");
		String review = object.getString("review");
		String readability = object.getString("readability");
		DocumentReview result = new DocumentReview();
		result.subject = subject;
		result.location = location;
		result.review = review;
		result.readability = readability;
		return result;
	}

	public static ArrayList toStringList(JSONArray array) throws JSONException {
		IntSpan indices = Ranges.until(0, array.length());
		// Capacity is presized from the index range; the first element getString cannot return
		// aborts the whole conversion with JSONException.
		ArrayList list = new ArrayList<>(IterableSizes.sizeOrDefault(indices));
		IntSpanIterator iterator = (IntSpanIterator) indices.iterator();
		while (iterator.hasNext()) {
			list.add(array.getString(iterator.nextInt()));
		}
		return list;
	}

	public static void trimPages(int keep) {
		ArrayList entries = EmbeddedPageManager.pageEntries;
		// Entries matching ListLambdas(13) are removed from the shared list itself before
		// counting.
		MutableLists.removeAll(entries, new ListLambdas(13));
		ArrayList candidates = new ArrayList<>();
		for (Object o : entries) {
			PageEntry entry = (PageEntry) o;
			// A page is spared only when its manager is still reachable and its state has retained
			// exactly TRUE; a null or false flag, a missing state or a collected manager all make
			// it a candidate.
			boolean retained = false;
			EmbeddedPageManager manager = (EmbeddedPageManager) entry.managerRef.get();
			if (manager != null) {
				LinkedHashMap states = manager.pageStates;
				if (states != null) {
					PageState state = (PageState) states.get(entry.pageId);
					if (state != null) {
						retained = Intrinsics.areEqual(state.retained, Boolean.TRUE);
					}
				}
			}
			if (!retained) {
				candidates.add(o);
			}
		}
		// Release the oldest pages beyond the allowed count
		int excess = candidates.size() - keep;
		// Candidates are released from the front of the list: with 5 candidates and keep 3, excess
		// is 2 and the first two go; with keep 7, excess -2 clamps to 0 and nothing is released.
		for (PageEntry entry : (List<PageEntry>) CollectionUtils.take(excess >= 0 ? excess : 0, candidates)) {
			EmbeddedPageManager manager = (EmbeddedPageManager) entry.managerRef.get();
			if (manager != null) {
				manager.release(entry.pageId);
			}
		}
	}

	public RecordingController getOrCreateInstance(Context context, CoroutineScope coroutineScope) {
		// Controllers are keyed by the absolute files directory path, so contexts of one app that
		// share that directory share one controller.
		String absolutePath = context.getFilesDir().getAbsolutePath();
		RecordingController controller;
		synchronized (RecordingController.sessionRegistry) {
			LinkedHashMap linkedHashMap = RecordingController.sessionRegistry;
			Object obj = linkedHashMap.get(absolutePath);
			if (obj == null) {
				// The application context is stored rather than the given one, and the scope is
				// used only on first creation; later callers' scopes are ignored.
				obj = new RecordingController(Objects.requireNonNull(context.getApplicationContext()), coroutineScope);
				linkedHashMap.put(absolutePath, obj);
			}
			controller = (RecordingController) obj;
		}
		return controller;
	}

	public boolean hasActiveInstances() {
		boolean z;
		synchronized (RecordingController.sessionRegistry) {
			Collection values = RecordingController.sessionRegistry.values();
			if (values == null || values.isEmpty()) {
				z = false;
			} else {
				Iterator it = values.iterator();
				// Returns true at the first controller that is active or, read under its own lock,
				// still has open resources; false when the map is empty or none qualifies.
				do {
					if (!it.hasNext()) {
						z = false;
						break;
					}
					RecordingController recordingController = (RecordingController) it.next();
					if (recordingController.isActive()) {
						z = true;
						break;
					}
					synchronized (recordingController.lock) {
						z = !recordingController.openResources.isEmpty();
					}
				} while (!z);
			}
		}
		return z;
	}

	@Override
	public final Object newInstanceBox() {
		return new InstanceBox();
	}

	@Override
	public final Object get() {
		Math.min(Runtime.getRuntime().maxMemory(), 2147483647L);
		return new MemoryCache();
	}

	@Override
	public final String toString() {
		int i = this.type;
		if (i == 16) {
			return "SharingStarted.Eagerly";
		}
		return super.toString();
	}
}
