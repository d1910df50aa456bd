// Stand-in for the game's native library "ndksetup" (the C++ game itself, which is not in this
// project): a Robolectric shadow of MainView's native methods, registered in robolectric.properties.
// It plays no game. It keeps what the Java side hands it, answers from that, and writes into the
// frame options the requests that whoever drives it queues. Calls other than the per-frame ones
// are logged under the tag "ndksetup".
package com.calreza.IceCreamJump.android;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Keeps what the Java side hands over in public fields that Game reads and sets. Each sprites
 * entry pairs a pack with the text from the latest addSpritesXML, so that call must come before
 * buildSpriteLookup. The save and backup files each hold record and coins as two whole numbers,
 * read back in that order. getFrameOptions is the one call that both reads the frame settings and
 * writes into them, so the queued requests reach the Java side only through it.
 */
@Implements(MainView.class)
public class ShadowMainView {
	private static final String TAG = "ndksetup";

	// what the Java side handed over
	public String filePath;
	public String externalFilePath;
	public String productFlags;
	public String pendingSprites;
	public final Map<Integer, String> sprites = new HashMap<Integer, String>();
	public final Map<Integer, String> fonts = new HashMap<Integer, String>();
	public float[] gameFontConfig;
	public float[] viewSize;
	public int[] textures;
	public float textureSize;
	public String touchPhase;
	public float touchX, touchY;
	public final float[] acceleration = new float[3];
	public int frameUpdates, frameRenders;

	// the game's own state
	public int record, coins, volume;
	public int theme, themeColor;
	public boolean needStoreTexture, needOverflowTexture, canGoBack;
	/** Requests for the next frame: frame option slot to value. */
	public final Map<Integer, Integer> requests = new LinkedHashMap<Integer, Integer>();

	private void log(String message) {
		Log.d(TAG, message);
	}

	@Implementation
	protected void nativeUpdateProduct(boolean adsEnabled, boolean canRemoveAds, boolean p3, boolean p4,
			boolean p5, boolean p6, boolean p7, int p8, int earnedCoins) {
		productFlags = adsEnabled + " " + canRemoveAds + " " + p3 + " " + p4 + " " + p5 + " " + p6 + " " + p7
				+ " " + p8 + " " + earnedCoins;
		log("updateProduct " + productFlags);
	}

	@Implementation
	protected void setFilePath(String path) {
		filePath = path;
		log("setFilePath " + path);
	}

	@Implementation
	protected void setExternalFilePath(String path) {
		externalFilePath = path;
		log("setExternalFilePath " + path);
	}

	private File saveFile() {
		return new File(filePath, "save.dat");
	}

	private File backupFile() {
		return new File(externalFilePath, "backup.dat");
	}

	@Implementation
	protected boolean hasRestoreData() {
		boolean has = backupFile().exists();
		log("hasRestoreData " + has);
		return has;
	}

	@Implementation
	protected boolean loadRestoreData() {
		boolean loaded = read(backupFile());
		log("loadRestoreData " + loaded + " record " + record + " coins " + coins);
		return loaded;
	}

	@Implementation
	protected void basicLoadData() {
		read(saveFile());
		log("basicLoadData record " + record + " coins " + coins);
	}

	@Implementation
	protected void saveData() {
		write(saveFile());
		log("saveData record " + record + " coins " + coins);
	}

	@Implementation
	protected void saveBackupData() {
		write(backupFile());
		log("saveBackupData record " + record + " coins " + coins);
	}

	private boolean read(File file) {
		try (Scanner in = new Scanner(file)) {
			int savedRecord = in.nextInt();
			coins = in.nextInt();
			record = savedRecord;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void write(File file) {
		try (Writer out = new FileWriter(file)) {
			out.write(record + " " + coins);
		} catch (IOException e) {
			log("cannot write " + file);
		}
	}

	@Implementation
	protected void configureInstance() {
		log("configureInstance");
	}

	@Implementation
	protected void addSpritesXML(String data) {
		pendingSprites = data;
		log("addSpritesXML " + data.length() + " chars");
	}

	@Implementation
	protected void buildSpriteLookup(int pack) {
		sprites.put(pack, pendingSprites);
		log("buildSpriteLookup pack " + pack);
	}

	@Implementation
	protected void bitmapFontFromString(String data, int index) {
		fonts.put(index, data);
		log("bitmapFontFromString slot " + index);
	}

	@Implementation
	protected void makeGameFont(float[] fontConfig) {
		gameFontConfig = fontConfig;
		log("makeGameFont " + (fontConfig == null ? "null" : fontConfig.length + " values"));
	}

	@Implementation
	protected void firstLoad() {
		log("firstLoad");
	}

	@Implementation
	protected void setupView() {
		log("setupView");
	}

	@Implementation
	protected void setViewSize(float maxx, float maxy, float factor, float offsetX, float offsetY) {
		viewSize = new float[] { maxx, maxy, factor, offsetX, offsetY };
		log("setViewSize " + Arrays.toString(viewSize));
	}

	@Implementation
	protected void frameUpdate(float delta) {
		frameUpdates++;
	}

	@Implementation
	protected void frameRender() {
		frameRenders++;
	}

	@Implementation
	protected void setTextures(int mainTexture, int objectivesTexture, int storeTexture, float size,
			int overflowTexture, int tileTexture, int extraTexture, int themeTexture) {
		int[] names = { mainTexture, objectivesTexture, storeTexture, overflowTexture, tileTexture,
				extraTexture, themeTexture };
		if (!Arrays.equals(names, textures) || size != textureSize)
			log("setTextures " + Arrays.toString(names) + " size " + size);
		textures = names;
		textureSize = size;
	}

	/**
	 * Takes record, coins and volume from the Java side, adds the coin bonus to the earned coins,
	 * then writes the queued requests. The slots that only the game writes (sounds, screen-on,
	 * command data) start each frame at 0, so a request lasts one frame.
	 */
	@Implementation
	protected void getFrameOptions(int[] settings) {
		int base = GameShared.SOUND_COUNT;
		record = settings[base + GameShared.FRAME_RECORD];
		volume = settings[base + GameShared.FRAME_VOLUME];
		coins = settings[base + GameShared.FRAME_EARNEDCOINS] + settings[base + GameShared.FRAME_COINBONUS];
		settings[base + GameShared.FRAME_EARNEDCOINS] = coins;
		Arrays.fill(settings, 0, GameShared.FRAME_SETTINGS + 1, 0);
		settings[base + GameShared.FRAME_COMMANDDATA] = 0;
		for (Map.Entry<Integer, Integer> request : requests.entrySet())
			settings[request.getKey()] = request.getValue();
		requests.clear();
	}

	@Implementation
	protected void storeViewAvailable() {
		log("storeViewAvailable");
	}

	@Implementation
	protected void storeTextureAvailable() {
		log("storeTextureAvailable");
	}

	@Implementation
	protected void storeTextureLoaded() {
		log("storeTextureLoaded");
	}

	@Implementation
	protected boolean needStoreTexture() {
		return needStoreTexture;
	}

	@Implementation
	protected boolean needOverflowTexture() {
		return needOverflowTexture;
	}

	private void touch(String phase, float x, float y) {
		touchPhase = phase;
		touchX = x;
		touchY = y;
		log("touch " + phase + " " + x + " " + y);
	}

	@Implementation
	protected void touchedAt(float x, float y) {
		touch("down", x, y);
	}

	@Implementation
	protected void touchMovedTo(float x, float y) {
		touch("move", x, y);
	}

	@Implementation
	protected void touchEndedAt(float x, float y) {
		touch("up", x, y);
	}

	@Implementation
	protected void touchAborted() {
		touch("cancel", touchX, touchY);
	}

	@Implementation
	protected void accelerometer(float x, float y, float z) {
		acceleration[0] = x;
		acceleration[1] = y;
		acceleration[2] = z;
	}

	@Implementation
	protected boolean backPressed() {
		log("backPressed " + canGoBack);
		return canGoBack;
	}

	@Implementation
	protected int getTheme() {
		return theme;
	}

	@Implementation
	protected int getThemeColor() {
		return themeColor;
	}

	@Implementation
	protected void resetTheme() {
		log("resetTheme " + theme + " " + themeColor);
	}

	@Implementation
	protected void nativeReturnFromBackground() {
		log("returnFromBackground");
	}
}
