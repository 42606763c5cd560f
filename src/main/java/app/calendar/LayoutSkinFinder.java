/*
 * Picks a Skin for a page type whose wFrame and hFrame match a requested pair, choosing at random
 * among equal matches. findLayoutProcess tries the exact pair first, then wider pairs with the
 * same sum, then any skin with that sum, and returns null if none fits.
 */
package app.calendar;

import album.config.PodTemplate;
import album.config.SkinCatalog;
import album.config.Skin;

import java.util.Random;
import java.util.Vector;

public class LayoutSkinFinder {

    /**
     * Collects every skin from templates whose type equals templateType ignoring case, keeping
     * those whose wFrame and hFrame both match, and returns one of them at random, or null when
     * there is none.
     */
    private static Skin pickSkinOfSize(SkinCatalog skinCatalog, String templateType, int wOfFrame, int hOfFrame)
    {
        Vector<Skin> skinPool = new Vector<Skin>();

        {
            for (PodTemplate podTemplate : skinCatalog.getSkinset()) {
                if (templateType.equalsIgnoreCase(podTemplate.getType())) {
                    for (Skin skin : podTemplate.getSkins()) {
                        if ( (wOfFrame == skin.getwFrame()) && (hOfFrame == skin.gethFrame()) )
                        {
                            skinPool.add(skin);
                        }
                    }
                }
            }

            Skin selectedSkin = null;
            if ( !skinPool.isEmpty() )
            {
                selectedSkin = skinPool.get(new Random().nextInt(skinPool.size()));

                skinPool.clear();
            }

            return selectedSkin;
        }
    }

    /**
     * Example with 2 and 3, whose sum is 5: tries 2x3, then 3x2, 4x1 and 5x0, then any skin whose
     * two values add up to 5.
     */
    public static Skin findLayoutProcess(SkinCatalog skinCatalog, String pageType, int wOfFrame, int hOfFrame) {

        int sum = wOfFrame + hOfFrame;

        Skin skin = pickSkinOfSize(skinCatalog, pageType, wOfFrame, hOfFrame);
        if ( skin == null )
        {
            boolean wFinished = false;
            boolean hFinished = false;
            int wPtr=wOfFrame, hPtr=hOfFrame;

            // Step k tries width w+k with height h-k; both probes in a step ask for that same
            // pair. Both flags turn true once k exceeds the original height, so narrower pairs are
            // reached only through the fallback.
            do{

                ++wPtr;

                if ( ! wFinished )
                {
                    if ( wPtr <= sum )
                    {
                        skin = pickSkinOfSize(skinCatalog, pageType, wPtr, sum - wPtr);
                    }
                    else
                        wFinished = true;
                }

                --hPtr;

                if ( skin == null && ! hFinished )
                {
                    if ( hPtr >= 0 )
                    {
                        skin = pickSkinOfSize(skinCatalog, pageType, sum-hPtr, hPtr);
                    }
                    else
                        hFinished = true;

                }

                if ( skin != null || (wFinished && hFinished) )
                    break;

            }while ( true );
        }

        if ( skin == null ) {
            Vector<Skin> selectedSkinList = new Vector<Skin>();

            for (PodTemplate podTemplate : skinCatalog.getSkinset()) {
                if (pageType.equalsIgnoreCase(podTemplate.getType())) {
                    for (Skin skin2 : podTemplate.getSkins()) {
                        if ( (skin2.getwFrame()+skin2.gethFrame()) == sum )
                        {
                            selectedSkinList.add(skin2);
                        }
                    }
                }
            }

            if ( !selectedSkinList.isEmpty() )
            {
                skin = selectedSkinList.get(new Random().nextInt(selectedSkinList.size()));

                selectedSkinList.clear();
            }
        }

        return skin;

    }


}
