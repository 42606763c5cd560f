/*
 * Builds book settings with a randomly chosen cover and page skinset from the theme manager, plus
 * the requested frame and page counts.
 */
package app.calendar;

import app.geo.cluster.BookSettings;

import java.util.ArrayList;
import java.util.Random;

public class BookOptionBuilder {
	public static BookSettings build(ThemeManager mThemeManager, int frameCount, int pageCount) {
        BookSettings mSmartGoodsOption = new BookSettings();
        ArrayList<String> coverList = mThemeManager.getAllCoverIds();
        ArrayList<String> skinsetList = mThemeManager.getAllPageSkinsetIds();
        try {
            // An empty list makes nextInt(0) throw; the exception is swallowed and that id is left
            // unset.
            mSmartGoodsOption.setCoverId(coverList.get(new Random().nextInt(coverList.size())));
        } catch (Exception e) {}
        try {
            mSmartGoodsOption.setSkinsetId(skinsetList.get(new Random().nextInt(skinsetList.size())));
        } catch (Exception e) {}
        // a frame count of 0 falls back to 5
        mSmartGoodsOption.setSelFrameCount(frameCount == 0 ? 5 : frameCount);
        mSmartGoodsOption.setSelPageCount(pageCount);
        return mSmartGoodsOption;
    }
}
