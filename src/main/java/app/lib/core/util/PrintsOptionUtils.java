/*
 * Two static conversions from config data: one copies a print property's flags into a fresh
 * PrintOption, the other picks the print size of the config's default print item.
 */
package app.lib.core.util;

import com.zentalin.ilark.bean.PrintOption;
import com.zentalin.ilark.bean.PrintPropertyOption;

import album.config.AlbumConfig;
import album.config.PrintConfig;
import album.config.ProductItem;

/**
 * Turns the print properties read from the config into the prints editor's starting options.
 */
public class PrintsOptionUtils {

    /**
     * Fitting on means the picture fills the paper ("paperfull"), off that the whole picture is
     * kept ("imagefull"). One copy of each print; the other values are copied. Null gives the
     * options' defaults.
     */
    public static PrintOption toPrintsOption(PrintPropertyOption property) {
        PrintOption option = new PrintOption();
        if (property == null) {
            return option;
        }
        // The only translated value; every other flag below is copied one to one.
        option.setFitting(property.isFitting() ? PrintOption.FITTING_PAPER_FULL : PrintOption.FITTING_IMAGE_FULL);
        option.setBorder(property.isBorder());
        option.setGloss(property.isGloss());
        option.setRetouch(property.isRetouch());
        option.setDatePrint(property.isDatePrint());
        option.setFittingDisable(property.isFittingDisable());
        option.setBorderDisable(property.isBorderDisable());
        option.setGlossDisable(property.isGlossDisable());
        option.setRetouchDisable(property.isRetouchDisable());
        option.setDatePrintDisable(property.isDatePrintDisable());
        option.setImagefullBorderLock(property.isImagefullBorderLock());
        // The count is set to 1 whatever the input holds.
        option.setCount(1);
        return option;
    }

    /**
     * The print size (such as "5x7") of the config's print product: the type of the item its
     * def_sel_id names, else of its first item; null for a config without print items.
     */
    public static String printType(AlbumConfig config) {
        // A null config gives null. Otherwise the config must carry a print section with an item
        // list, since both are read without a check.
        if (config == null || config.getPrint().getItems().isEmpty()) {
            return null;
        }
        PrintConfig print = config.getPrint();
        for (ProductItem item : print.getItems()) {
            // Items with a null id never match, and with duplicate ids the first in list order
            // wins.
            if (item.getId() != null && item.getId().equals(print.getDef_sel_id())) {
                return item.getType();
            }
        }
        // With no default id, or no item matching it, the first item's type is used.
        return print.getItems().get(0).getType();
    }
}
