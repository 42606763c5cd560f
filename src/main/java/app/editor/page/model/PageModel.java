/*
 * Wraps one album page for the editor: a skin, an EditStructure whose first page tag holds the
 * page's draw tags, a page type string, two labels and a cached list of the page's image frames.
 * Most queries walk the draw tags of one page tag and filter them by class, such as image frames,
 * standalone image tags, text frames, element nodes and resource tags. Index-based lookups read
 * the cached imageFrames list instead, which refreshImageFrameList rebuilds from the first page
 * tag. Two undo paths exist: backupEditData and restoreEditData keep copies of the whole structure
 * and skin in this object, while backupBook and restoreBook delegate to the structure's own
 * backup. toBitmap renders the current structure into an off-screen preview.
 */
package app.editor.page.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import app.render.element.PageRenderer;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.photo.album.editor.page.resource.ResourceTag;
import app.photo.album.editor.page.resource.SvgResourceTag;
import app.frame.FrameKind;
import app.image.util.NumberUtils;
import album.config.BleedSettings;
import album.config.Book;
import album.config.DrawTag;
import album.config.EditStructure;
import album.config.ElementFrame;
import album.config.ImageFrameTag;
import album.config.ImageTag2;
import album.config.PageTag;
import album.config.Shape;
import album.config.Skin;
import album.config.TextFrameTag;
import app.drawing.model.ElementNode;
import app.storage.AppStorage;
import app.util.BitmapUtil;
import app.photo.editor.util.EditorStateHolder;
import app.util.FileUtils;
import app.photo.album.util.ObjectCopyUtil;
import com.zentalin.ilark.bean.PageFileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PageModel implements Serializable {
    /**
     * Skin the page uses; setSkinTagObj copies its type string into the page type, and
     * equlsTemplete compares its xml file name.
     */
    private Skin skinTagObj;
    /**
     * Page content held by this model; it stays null when the constructor got no structure, and
     * most methods then return null or an empty list, or do nothing.
     */
    private EditStructure editStructure;
    /**
     * Identifier generated once in the constructor and never reassigned here.
     */
    private String objectId;
    /**
     * Page kind, compared case-insensitively against "cover", "prolog" and "epilog"; any other
     * value, including the empty string, counts as an ordinary page.
     */
    private String type;
    /**
     * Always two entries: index 0 is the title and index 1 the subtitle, as written by setmLabel.
     */
    private String[] labels;
    /**
     * Cache of the ImageFrameTag entries of the first page tag, in draw order. existImage,
     * getImageFileName and getImageFramePos read only this cache, so it has to be rebuilt with
     * refreshImageFrameList after the draw list changes; setEditStructure, setLayout,
     * addDrawElement and removeBlankUserImageFrame do not rebuild it.
     */
    private ArrayList<ImageFrameTag> imageFrames;

    /**
     * Capture info that is stored and returned as-is; nothing else in this class reads it.
     */
    private PageFileInfo captureObj;
    /**
     * Copy made by backupEditData; restoreEditData installs it as the live structure.
     */
    private EditStructure backupObj;
    private Skin backupSkinObj;

    /**
     * Takes a deep copy of the given structure, renumbers its element ids, stamps page 0 with the
     * page type and fills the frame cache. With a null structure only the id, the empty defaults
     * and the type are set.
     */
    public PageModel(Skin skinTag, EditStructure structure, String pageType) {
        this.objectId = EditorStateHolder.generat();
        this.type = "";
        this.labels = new String[]{ "", "" };
        this.imageFrames = new ArrayList<>();

        this.skinTagObj = skinTag;
        if (structure != null) {
            this.editStructure = (EditStructure) ObjectCopyUtil.deepCopy(structure);
            this.editStructure.resetElementId();
            this.editStructure.setPageType(0, pageType);
            // The cache is filled from the copy, not the caller's structure, so its frames belong
            // to this model's draw list.
            this.refreshImageFrameList();
        }
        // The type is assigned after the null check, so even a model without a structure reports
        // the requested type.
        this.type = pageType;
    }

    // type: 0 배경, 1 스킨 타입 배경, 2 둘 다
    public static ImageTag2 getBackground(int type, EditStructure structure) {
        // Static form of getBackground for a structure not held by a model; it reads only the draw
        // tags of the first page tag. Standalone ImageTag2 entries and images inside ImageFrameTag
        // entries are both checked, and the last matching tag in draw order wins. Type 0 matches
        // isBackground, 1 matches isSkinTypeBackground and 2 matches either; any other type gives
        // null. For example, a draw list with background image A followed by a frame holding skin
        // background B returns B for type 2.
        ImageTag2 backgroundImageTag = null;

        try {
            if (structure == null)
                return null;

            Book book = structure.getBook();
            if (book == null)
                return null;

            ArrayList<DrawTag> drawTags = book.getPageTags().get(0).getDrawTags();
            for (DrawTag drawTag : drawTags) {
                ImageTag2 imageTag = null;
                if (drawTag instanceof ImageTag2)
                    imageTag = (ImageTag2) drawTag;
                else if (drawTag instanceof ImageFrameTag) {
                    ImageFrameTag imageFrame = (ImageFrameTag) drawTag;
                    if (imageFrame != null)
                        imageTag = imageFrame.getImage();
                }
                if (imageTag == null)
                    continue;

                if (type == 0) {
                    if (imageTag.isBackground())
                        backgroundImageTag = imageTag;
                } else if (type == 1) {
                    if (imageTag.isSkinTypeBackground())
                        backgroundImageTag = imageTag;
                } else if (type == 2) {
                    if (imageTag.isBackground() ||
                            imageTag.isSkinTypeBackground())
                        backgroundImageTag = imageTag;
                }

            }

        } catch (NullPointerException ex) {
            // A null met inside the book, page tag or draw list is logged and ends the scan; the
            // background found before the failure, if any, is still returned.
            ex.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException exArray) {
            exArray.printStackTrace();
        }

        return backgroundImageTag;
    }

    public boolean isEpliog() {
        return type.equalsIgnoreCase("epilog");
    }

    /**
     * True for any type other than cover, prolog or epilog, so an empty or unknown type is treated
     * as a page.
     */
    public boolean isPage() {
        return (!(type.equalsIgnoreCase("cover") || type.equalsIgnoreCase("prolog") || type.equalsIgnoreCase("epilog")));
    }

    public boolean isProlog() {
        return type.equalsIgnoreCase("prolog");
    }

    /**
     * Appends the given tags, in order, to the end of the first page tag's draw list. Null or
     * empty input, a missing structure, or a missing page or draw list leaves the page unchanged.
     * The frame cache is not refreshed here.
     */
    public void addDrawElement(ArrayList<DrawTag> drawTagList) {
        if (editStructure != null && drawTagList != null) {
            if (drawTagList.size() < 1)
                return;

            ArrayList<PageTag> arrayListPage = editStructure.getBook().getPageTags();
            if (arrayListPage == null)
                return;
            if (arrayListPage.size() < 1)
                return;

            PageTag pageTag = arrayListPage.get(0);
            ArrayList<DrawTag> arrayListDraw = pageTag.getDrawTags();
            if (arrayListDraw == null)
                return;

            for (DrawTag coreTag : drawTagList) {
                arrayListDraw.add(coreTag);
            }
        }
    }

    /**
     * Inserts through EditStructure at the given index; without a structure nothing happens.
     */
    public void addDrawTag(int index, DrawTag drawTag) {
        if (editStructure != null)
            editStructure.addDrawTag(index, drawTag);
    }

    /**
     * Uses EditStructure's own backup, which is separate from backupObj; pair it with restoreBook.
     * It needs a non-null structure.
     */
    public void backupBook() {
        editStructure.backupBook();
    }

    /**
     * Stores deep copies of the current structure and skin, so later edits do not reach the
     * backup. A null structure or skin leaves the earlier backup field as it was rather than
     * clearing it.
     */
    public void backupEditData() {
        if (editStructure != null)
            backupObj = (EditStructure) ObjectCopyUtil.deepCopy(editStructure);

        if (skinTagObj != null)
            backupSkinObj = (Skin) ObjectCopyUtil.deepCopy(skinTagObj);
    }

    /**
     * Both steps run on every non-null page tag: group coordinates and rotation are aligned to the
     * given frame first, then its effect values are copied. A missing structure, frame, book or
     * page list makes this a no-op.
     */
    public void copyEffectValue(ImageFrameTag imageFrameTag) {
        if (editStructure != null)
            if (imageFrameTag != null)
                if (editStructure.getBook() != null)
                    if (editStructure.getBook().getPageTags() != null)
                        for (PageTag pageTag : editStructure.getBook().getPageTags())
                            if (pageTag != null) {
                                pageTag.matchGroupCoordAndRotate(imageFrameTag);
                                pageTag.copyEffectValue(imageFrameTag);
                            }
    }

    /**
     * 이전 배경과 중복되는 배경인가?
     */
    public boolean equlsBackground(EditStructure previewES) {
        // Takes either kind of background (type 2) on both pages and matches their file names
        // case-insensitively. If either side has no background image or no file name the result is
        // false, so two color-only pages never count as equal.
        boolean equlsBackGround = false;

        ImageTag2 currentBackground = getBackground(2);
        ImageTag2 previewBackground = getBackground(2, previewES);

        if (currentBackground != null && previewBackground != null) {
            String currentImage = currentBackground.getFileName();
            String previewImage = previewBackground.getFileName();

            if (currentImage != null && previewImage != null) {
                if (currentImage.equalsIgnoreCase(previewImage))
                    equlsBackGround = true;
            }
        }

        return equlsBackGround;
    }

    /**
     * Case-sensitive match on the skin name; false when no skin is set.
     */
    public boolean equlsSkinName(String templeteName) {
        if (skinTagObj != null)
            return skinTagObj.getSkinName().equals(templeteName);
        return false;
    }

    /**
     * 현재 템플릿과 파일 이름이 같은지 확인 합니다.
     */
    public boolean equlsTemplete(Skin changeTemplet) {
        // Compares the file names that FileUtils.getFileName derives from each skin's xml,
        // case-sensitively. A missing skin or a name that could not be derived gives false.
        boolean same = false;
        if (skinTagObj == null || changeTemplet == null)
            return same;

        String curFileName = FileUtils.getFileName(skinTagObj.getXml());
        String changeTempletXml = changeTemplet.getXml();
        String chnageTempletName = FileUtils.getFileName(changeTempletXml);
        if (curFileName == null || chnageTempletName == null)
            return same;

        Log.d("dev", "equlsTemplet currentTempletName : " + curFileName + " changeTempletName / " + chnageTempletName);

        same = curFileName.equals(chnageTempletName);

        return same;
    }

    /**
     * True only when the cached frame at index holds an image with a file name; an index past the
     * end of the cache gives false.
     */
    public boolean existImage(int index) {
        if (imageFrames.size() > index) {
            ImageFrameTag imageFrame = imageFrames.get(index);
            if (imageFrame != null) {
                ImageTag2 imageTag = imageFrame.getImage();
                if (imageTag != null && imageTag.getFileName() != null)
                    return true;
            }
        }
        return false;
    }

    /**
     * Collects images in draw order from both standalone ImageTag2 entries and ImageFrameTag
     * contents, with no flag filtering. getImageList, by contrast, keeps only pictures inside
     * frames.
     */
    public ArrayList<ImageTag2> getAllImageTagList() {
        ArrayList<ImageTag2> imageTagArray = new ArrayList<ImageTag2>();
        ArrayList<DrawTag> drawTags = getDrawTags();
        if (drawTags != null)
            for (DrawTag drawTag : drawTags) {
                if (drawTag == null)
                    continue;

                ImageTag2 imageTag = null;
                if (drawTag instanceof ImageFrameTag) {
                    imageTag = ((ImageFrameTag) drawTag).getImage();
                } else if (drawTag instanceof ImageTag2) {
                    imageTag = (ImageTag2) drawTag;
                }
                if (imageTag != null) {
                    imageTagArray.add(imageTag);
                }
            }
        return imageTagArray;
    }

    /**
     * Returns the frame of each ElementNode in the draw list and skips nodes without a frame; the
     * list is typed DrawTag, but every entry is an ElementFrame.
     */
    public ArrayList<DrawTag> getAllMaskSvgFrameList() {
        ArrayList<DrawTag> maskInfoList = new ArrayList<>();

        ArrayList<DrawTag> drawTags = getDrawTags();
        if (drawTags != null)
            for (DrawTag drawTag : drawTags) {
                if (drawTag == null)
                    continue;

                if (drawTag instanceof ElementNode) {
                    ElementNode elementNode = (ElementNode) drawTag;
                    ElementFrame frame = elementNode.getFrame();
                    if (frame != null) {
                        maskInfoList.add(frame);
                    }
                }
            }
        return maskInfoList;
    }

    /**
     * Returns the live cache, not a copy, so changes made through it alter this model's cache.
     */
    public ArrayList<ImageFrameTag> getImageFrameList() {
        return imageFrames;
    }

    /**
     * Same matching as the static getBackground, but over getDrawTags, which takes the first
     * non-null page tag that has a draw list. The last matching tag wins, and an unknown type
     * gives null.
     */
    public ImageTag2 getBackground(int type) {
        ImageTag2 backgroundImageTag = null;
        ArrayList<DrawTag> drawTags = getDrawTags();
        if (drawTags == null)
            return null;
        for (DrawTag drawTag : drawTags) {
            ImageTag2 imageTag = null;
            if (drawTag instanceof ImageTag2)
                imageTag = (ImageTag2) drawTag;
            else if (drawTag instanceof ImageFrameTag) {
                ImageFrameTag imageFrame = (ImageFrameTag) drawTag;
                if (imageFrame != null)
                    imageTag = imageFrame.getImage();
            }
            if (imageTag == null)
                continue;

            if (type == 0) {
                if (imageTag.isBackground())
                    backgroundImageTag = imageTag;
            } else if (type == 1) {
                if (imageTag.isSkinTypeBackground())
                    backgroundImageTag = imageTag;
            } else if (type == 2) {
                if (imageTag.isBackground() ||
                        imageTag.isSkinTypeBackground())
                    backgroundImageTag = imageTag;
            }

        }

        return backgroundImageTag;
    }

    /**
     * Returns the stored color of the first page tag; getPageColorToHexString reads its first
     * three entries as red, green and blue. The result is null when there is no book, page tag or
     * color.
     */
    public int[] getBackgroundColor() {
        if (editStructure.getBook() != null) {
            ArrayList<PageTag> pageTags = editStructure.getBook().getPageTags();
            if (pageTags != null && pageTags.size() > 0) {
                PageTag pageTag = pageTags.get(0);
                if (pageTag != null)
                    return pageTag.getColor();
            }
        }
        return null;
    }

    /**
     * Unlike getBackground, this looks only at standalone ImageTag2 entries with isBackground and
     * ignores frames. It returns the first match in draw order, and the empty string rather than
     * null when nothing matches.
     */
    public String getBackgroundFileName() {
        if (editStructure.getBook() != null) {
            ArrayList<PageTag> pageTags = editStructure.getBook().getPageTags();
            if (pageTags != null && pageTags.size() > 0) {
                PageTag pageTag = pageTags.get(0);
                if (pageTag != null) {

                    ArrayList<DrawTag> drawTags = pageTag.getDrawTags();
                    if (drawTags != null)
                        for (DrawTag drawTag : drawTags) {
                            if (drawTag instanceof ImageTag2) {
                                ImageTag2 image = (ImageTag2) drawTag;
                                if (image.isBackground())
                                    return image.getFileName();
                            }
                        }
                }
            }
        }
        return "";
    }

    /**
     * Draw list of the first non-null page tag in the backup structure that has one; null when
     * backupEditData has not stored a structure.
     */
    public ArrayList<DrawTag> getBackupDrawTags() {
        if (backupObj != null && backupObj.getBook() != null) {
            ArrayList<PageTag> pageTags = backupObj.getBook().getPageTags();
            if (pageTags != null && pageTags.size() > 0)
                for (PageTag pageTag : pageTags) {
                    if (pageTag != null) {
                        ArrayList<DrawTag> drawTags = pageTag.getDrawTags();
                        if (drawTags != null)
                            return drawTags;
                    }
                }
        }
        return null;
    }

    /**
     * Lists images from the image frames of the backup structure. With ignoreUniqueImage, frames
     * marked user-custom are skipped. With isIconDistinguish, a frame's image is added whenever
     * its id is non-null and differs from the last added id, whatever the picture flag; otherwise
     * only images with isPicture are added.
     */
    public ArrayList<ImageTag2> getBackupImageList(boolean isIconDistinguish, boolean ignoreUniqueImage) {
        ArrayList<ImageTag2> imageArray = new ArrayList<ImageTag2>();

        ArrayList<DrawTag> drawTags = getBackupDrawTags();
        if (drawTags != null) {
            String prevLockValue = "";
            for (DrawTag drawTag : drawTags) {
                if (drawTag == null)
                    continue;

                if (drawTag instanceof ImageFrameTag) {
                    ImageFrameTag imageFrame = (ImageFrameTag) drawTag;
                    if (ignoreUniqueImage && imageFrame.isUserCustom())
                        continue;

                    ImageTag2 image = imageFrame.getImage();
                    if (image != null) {
                        if (isIconDistinguish) {

                            // Only repeats of the last added id are dropped: frame ids A, A, B, A
                            // add three images, for A, B and A.
                            String id = imageFrame.getId();
                            if (id != null && !prevLockValue.equals(id)) {
                                imageArray.add(image);
                                prevLockValue = id;
                            }
                        } else {
                            if (image.isPicture())
                                imageArray.add(image);
                        }
                    }
                }
            }
        }
        return imageArray;
    }

    /**
     * Returns the live backup, not a copy.
     */
    public EditStructure getBackupObj() {
        return backupObj;
    }

    public Skin getBackupSkinObj() {
        return backupSkinObj;
    }

    public PageFileInfo getCaptureObj() {
        return captureObj;
    }

    /**
     * Returns the draw list of the first non-null page tag that has one, so the queries built on
     * it see a single page's tags. The result is null when the structure, book or page list is
     * missing.
     */
    public ArrayList<DrawTag> getDrawTags() {
        if (editStructure == null)
            return null;

        if (editStructure.getBook() == null)
            return null;

        ArrayList<PageTag> arrayListPage = editStructure.getBook().getPageTags();
        if (arrayListPage == null)
            return null;

        if (arrayListPage.size() > 0) {
            for (PageTag pageTag : arrayListPage) {
                if (pageTag != null) {
                    ArrayList<DrawTag> drawTags = pageTag.getDrawTags();
                    if (drawTags != null)
                        return drawTags;
                }
            }
        }

        return null;
    }

    public EditStructure getEditStructure() {
        return editStructure;
    }

    /**
     * File name of the image in the cached frame at index; null when the index is past the cache
     * or the frame has no image or no name.
     */
    public String getImageFileName(int index) {
        if (imageFrames.size() > index) {
            ImageFrameTag imageFrame = imageFrames.get(index);
            if (imageFrame != null) {
                ImageTag2 imageTag = imageFrame.getImage();
                if (imageTag != null && imageTag.getFileName() != null) {
                    return imageTag.getFileName();
                }
            }
        }
        return null;
    }

    /**
     * Compares by reference, so only the exact cached instance is found. The scan does not stop at
     * a match, so the last matching position is returned, and -1 means the frame is not in the
     * cache.
     */
    public int getImageFramePos(ImageFrameTag frameView) {
        int pos = -1;
        for (int i = 0; i < imageFrames.size(); i++) {
            if (frameView == imageFrames.get(i))
                pos = i;
        }

        return pos;
    }

    /**
     * Pictures only, and only those held inside image frames; standalone image tags are left out.
     */
    public ArrayList<ImageTag2> getImageList() {
        ArrayList<ImageTag2> imageArray = new ArrayList<ImageTag2>();

        ArrayList<DrawTag> drawTags = getDrawTags();
        if (drawTags != null)
            for (DrawTag drawTag : drawTags) {
                if (drawTag == null)
                    continue;

                if (drawTag instanceof ImageFrameTag) {
                    ImageTag2 image = ((ImageFrameTag) drawTag).getImage();
                    if (image != null) {
                        if (image.isPicture())
                            imageArray.add(image);
                    }
                }
            }
        return imageArray;
    }

    /**
     * Same selection as getBackupImageList without the user-custom filter, but over the live draw
     * list. In icon mode, consecutive frames sharing an id collapse to one entry.
     */
    public ArrayList<ImageTag2> getImageList(boolean isIconDistinguish) {
        ArrayList<ImageTag2> imageArray = new ArrayList<ImageTag2>();

        ArrayList<DrawTag> drawTags = getDrawTags();
        if (drawTags != null) {
            String prevLockValue = "";
            for (DrawTag drawTag : drawTags) {
                if (drawTag == null)
                    continue;

                if (drawTag instanceof ImageFrameTag) {
                    ImageFrameTag imageFrame = ((ImageFrameTag) drawTag);
                    ImageTag2 image = imageFrame.getImage();
                    if (image != null) {
                        if (isIconDistinguish) {

                            String id = imageFrame.getId();
                            if (id != null && !prevLockValue.equals(id)) {
                                imageArray.add(image);
                                prevLockValue = id;
                            }
                        } else {
                            if (image.isPicture())
                                imageArray.add(image);
                        }
                    }
                }
            }
        }
        return imageArray;
    }

    /**
     * Layout id of page 0; null when there is no structure or the structure has no page.
     */
    public String getLayoutId() {
        String layoutId = null;

        if (editStructure != null) {
            if (!editStructure.emptyPage())
                layoutId = editStructure.getPage(0).getLayoutId();
        }

        return layoutId;
    }

    /**
     * Collects the user-added items of the first page tag in draw order: icon image tags marked
     * user-custom, and user-custom text and image frames. With isCopyFrameTag each item is
     * deep-copied; otherwise the live tags are returned. The result is null, not an empty list,
     * when the structure, page list or draw list is missing.
     */
    public ArrayList<DrawTag> getOCList(boolean isCopyFrameTag) {
        ArrayList<DrawTag> ocTags = null;
        if (editStructure == null)
            return ocTags;

        ArrayList<PageTag> arrayListPage = editStructure.getBook().getPageTags();
        if (arrayListPage == null)
            return ocTags;

        if (arrayListPage.size() < 1)
            return ocTags;

        PageTag pageTag = arrayListPage.get(0);
        ArrayList<DrawTag> arrayListDraw = pageTag.getDrawTags();
        if (arrayListDraw == null)
            return ocTags;

        ocTags = new ArrayList<DrawTag>();

        for (DrawTag drawTag : arrayListDraw) {
            if (drawTag == null)
                continue;

            DrawTag tempDrawTag = null;

            if (drawTag instanceof ImageTag2) {
                ImageTag2 item = (ImageTag2) drawTag;
                if (item.isIcon()) {
                    if (item.isUserCustom()) {
                        tempDrawTag = drawTag;
                    }
                }
            } else if (drawTag instanceof TextFrameTag) {
                TextFrameTag textFrameTag = (TextFrameTag) drawTag;
                if (textFrameTag.isUserCustom()) {
                    tempDrawTag = textFrameTag;
                }
            } else if (drawTag instanceof ImageFrameTag) {
                ImageFrameTag imageFrame = (ImageFrameTag) drawTag;
                if (imageFrame.isUserCustom()) {
                    tempDrawTag = imageFrame;
                }
            }//end drawTag instanceof

            if (tempDrawTag != null) {
                if (isCopyFrameTag) {
                    ocTags.add((DrawTag) ObjectCopyUtil.deepCopy(drawTag));
                } else {
                    ocTags.add(tempDrawTag);
                }
            }
        }

        return ocTags;
    }

    public String getObjectID() {
        return objectId;
    }

    /**
     * Formats the first three color entries of page 0 as an uppercase hex string; for example
     * {255, 128, 0} becomes "#FF8000". The result is null without a structure, page or color.
     */
    public String getPageColorToHexString() {
        if (editStructure != null) {
            if (!editStructure.emptyPage()) {
                int[] pageColor = editStructure.getPage(0).getColor();
                if (pageColor != null) {
                    if (pageColor.length > 0) {
                        return String.format("#%02X%02X%02X", pageColor[0], pageColor[1], pageColor[2]);
                    }
                }
            }
        }

        return null;
    }

    // get X~Y~Width~Height
    public RectF getPageSize() {
        // Page size including bleed, with its origin at 0,0. Bleed values are taken as absolute
        // numbers; entries 0 and 2 add to the width and entries 1 and 3 to the height. For a real
        // size of 200 by 100 and bleed {"-3", "5", "3", "5"}, the result is 0, 0, 206, 110. A
        // margin without a bleed array gives the bare real size, and a page tag without a margin
        // gives null.
        RectF size = null;

        try {
            if (editStructure != null && editStructure.getBook().getPageTags().size() > 0) {
                PageTag pageTag = editStructure.getBook().getPageTags().get(0);
                if (pageTag != null) {
                    BleedSettings margin = pageTag.getMagin();

                    float width = NumberUtils.stringToFloat(pageTag.getRealWidth());
                    float height = NumberUtils.stringToFloat(pageTag.getRealHeight());
                    float[] adjustbleed = new float[4];
                    if (margin != null) {
                        String[] bleed = margin.getBleed();
                        if (bleed != null) {
                            for (int i = 0; i < bleed.length; i++) {
                                if (bleed[i] != null) {
                                    adjustbleed[i] = NumberUtils.stringToFloat(bleed[i]);
                                    if (adjustbleed[i] < 0) {
                                        adjustbleed[i] = adjustbleed[i] * -1;
                                    }
                                }
                            }
                        }

                        width = width + (adjustbleed[2] + adjustbleed[0]);
                        height = height + (adjustbleed[3] + adjustbleed[1]);
                        size = new RectF(0, 0, width, height);
                    }
                }
            }
        } catch (NullPointerException ex) {
            // A null met along the way is logged and leaves the result null.
            ex.printStackTrace();
        }

        return size;
    }

    /**
     * Defaults to one print when there is no structure.
     */
    public int getPrintCount(int pageIndex) {
        if (editStructure != null)
            return editStructure.getPrintCount(pageIndex);
        return 1;
    }

    /**
     * Gathers the resource tags of the page in draw order: SvgResourceTag and ResourceTag entries,
     * the image of every image frame, and for element nodes their frame and first shape when those
     * are resource tags. Shapes after the first are not included.
     */
    public ArrayList<DrawTag> getResourceList() {
        ArrayList<DrawTag> resourceArray = new ArrayList<DrawTag>();
        ArrayList<DrawTag> drawTags = getDrawTags();
        if (drawTags != null) {
            for (DrawTag drawTag : drawTags) {
                if (drawTag == null)
                    continue;

                if (drawTag instanceof SvgResourceTag
                        || drawTag instanceof ResourceTag) {
                    resourceArray.add(drawTag);
                }

                if (drawTag instanceof ImageFrameTag) {
                    ImageTag2 image = ((ImageFrameTag) drawTag).getImage();
                    if (image != null)
                        resourceArray.add(image);
                }

                if (drawTag instanceof ElementNode) {
                    ElementNode elementNode = (ElementNode) drawTag;

                    ElementFrame frame = elementNode.getFrame();
                    if (frame != null) {
                        if (frame instanceof SvgResourceTag
                                || frame instanceof ResourceTag) {
                            resourceArray.add(frame);
                        }
                    }

                    ArrayList<Shape> shapes = elementNode.getShapes();
                    if (shapes != null) {
                        if (shapes.size() > 0) {
                            DrawTag shape = (DrawTag) shapes.get(0);
                            if (shape != null) {
                                if (shape instanceof SvgResourceTag
                                        || shape instanceof ResourceTag) {
                                    resourceArray.add(shape);
                                }
                            }
                        }
                    }
                }

            }//end for
        }

        return resourceArray;
    }

    /**
     * Maps the element id of each node's frame and of its first shape to the ElementNode that owns
     * it. If two nodes share an id, the later node replaces the earlier one in the map.
     */
    public HashMap<String, DrawTag> getSVGParentList() {
        HashMap<String, DrawTag> parentArray = new HashMap<String, DrawTag>();

        ArrayList<DrawTag> drawTags = getDrawTags();
        if (drawTags != null) {
            for (DrawTag drawTag : drawTags) {
                if (drawTag == null)
                    continue;

                if (drawTag instanceof ElementNode) {
                    ElementNode elementNode = (ElementNode) drawTag;

                    DrawTag frame = elementNode.getFrame();
                    if (frame != null) {
                        parentArray.put(frame.getElementId(), drawTag);
                    }

                    ArrayList<Shape> shapes = elementNode.getShapes();
                    if (shapes != null) {
                        if (shapes.size() > 0) {
                            DrawTag shape = (DrawTag) shapes.get(0);
                            parentArray.put(shape.getElementId(), drawTag);
                        }
                    }
                }//end if

            }//end for
        }

        return parentArray;
    }

    public String getSkinFileName() {
        String name = null;

        if (skinTagObj != null)
            name = skinTagObj.getXml();

        return name;
    }

    public String getSkinName() {
        String name = null;

        if (skinTagObj != null)
            name = skinTagObj.getSkinName();
        return name;
    }

    public String getSkinSampleTumb() {
        if (skinTagObj != null)
            return skinTagObj.getThumbnail();
        return null;
    }

    public Skin getSkinTagObj() {
        return skinTagObj;
    }

    /**
     * Maps the type string case-insensitively to FrameKind and falls back to PAGE for null or any
     * other value.
     */
    public FrameKind getSkinType() {
        FrameKind type = FrameKind.PAGE;

        if (this.type != null) {
            if (this.type.equalsIgnoreCase("cover"))
                type = FrameKind.COVER;
            else if (this.type.equalsIgnoreCase("prolog"))
                type = FrameKind.PROLOG;
            else if (this.type.equalsIgnoreCase("epilog"))
                type = FrameKind.EPILOG;
        }//end if(type != null)

        return type;
    }

    public String getType() {
        return type;
    }

    public String getXML() {
        String xml = null;

        if (skinTagObj != null)
            xml = skinTagObj.getXml();

        return xml;
    }

    /**
     * Returns a copy, so callers cannot change the stored labels through it.
     */
    public String[] getmLabel() {
        return labels.clone();
    }

    /**
     * True when the page has no background image of either kind.
     */
    public boolean isColorBackground() {
        return getBackground(2) == null;
    }

    /**
     * Applies the group alignment to every non-null page tag; a missing structure, target, book or
     * page list makes this a no-op.
     */
    public void matchGroupCoordAndRotate(ImageFrameTag groupTarget) {
        if (editStructure != null)
            if (groupTarget != null)
                if (editStructure.getBook() != null)
                    if (editStructure.getBook().getPageTags() != null)
                        for (PageTag pageTag : editStructure.getBook().getPageTags())
                            if (pageTag != null)
                                pageTag.matchGroupCoordAndRotate(groupTarget);
    }

    /**
     * The cache is cleared first, so an empty or failed rebuild leaves no stale frames. Each
     * ImageFrameTag of the first page tag is then added in draw order. A null met along the way is
     * logged and stops the rebuild, keeping the frames found so far.
     */
    public void refreshImageFrameList() {
        imageFrames.clear();

        try {
            if (editStructure == null) return;
            if (editStructure == null) return;

            ArrayList<PageTag> arrayListPage = editStructure.getBook().getPageTags();
            if (arrayListPage == null) return;
            if (arrayListPage.size() <= 0) return;

            PageTag pageTag = arrayListPage.get(0);
            ArrayList<DrawTag> arrayListDraw = pageTag.getDrawTags();
            if (arrayListDraw == null) return;

            for (DrawTag drawTag : arrayListDraw) {
                if (drawTag == null) continue;

                if (drawTag instanceof ImageFrameTag) {
                    imageFrames.add((ImageFrameTag) drawTag);
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes user-custom image frames that hold no image from every page tag, and returns true if
     * any were found. Ids are gathered first and removed after the scan, so the draw list is not
     * changed while the loop walks it. The id list is cleared for each page tag, so each page
     * removes only its own ids. The frame cache is not refreshed here.
     */
    public boolean removeBlankUserImageFrame() {
        if (editStructure == null) {
            return false;
        }

        boolean isRemoveIfTrue = false;

        Book book = editStructure.getBook();
        ArrayList<String> removeIds = new ArrayList<>();

        if (book != null) {
            for (PageTag pageTag : book.getPageTags()) {
                if (pageTag == null) {
                    continue;
                }

                ArrayList<DrawTag> tags = pageTag.getDrawTags();
                if (tags == null) {
                    continue;
                }

                removeIds.clear();

                for (DrawTag drawTag : tags) {
                    if (drawTag instanceof ImageFrameTag) {
                        ImageFrameTag imageFrameTag = (ImageFrameTag) drawTag;

                        if (!imageFrameTag.isUserCustom()) {
                            continue;
                        }
                        if (imageFrameTag.getImage() == null) {
                            removeIds.add(imageFrameTag.getElementId());
                            isRemoveIfTrue = true;
                        }
                    }
                }

                for (String id : removeIds) {
                    pageTag.removeDrawElement(id);
                }
            }
        }

        return isRemoveIfTrue;
    }

    /**
     * Removes image frames through EditStructure; setLayout calls it before adding the new frames.
     */
    public void removeLayout() {
        if (editStructure != null)
            editStructure.removeImageFrame();
    }

    /**
     * Restores the structure's own backup made by backupBook, then rebuilds the cache because the
     * draw list may have changed. It needs a non-null structure.
     */
    public void restoreBook() {
        editStructure.restoreBook();
        refreshImageFrameList();
    }

    /**
     * Installs the stored backups as the live objects without copying them. Until backupEditData
     * runs again, the live structure and backupObj are the same object, so edits also change the
     * backup. If no backup was ever made, both fields become null.
     */
    public void restoreEditData() {
        editStructure = backupObj;
        skinTagObj = backupSkinObj;
        refreshImageFrameList();
    }

    public void setBackupObj(EditStructure backupObj) {
        this.backupObj = backupObj;
    }

    public void setBackupSkinObj(Skin backupSkinObj) {
        this.backupSkinObj = backupSkinObj;
    }

    public void setBookAuthor(String author) {
        if (editStructure != null)
            editStructure.setBookAuthor(author);
    }

    public void setBookTitle(String title) {
        if (editStructure != null)
            editStructure.setBookTitle(title);
    }

    public void setCaptureObj(PageFileInfo captureObj) {
        this.captureObj = captureObj;
    }

    /**
     * Renumbers the element ids of the new structure but leaves the frame cache as it was; call
     * refreshImageFrameList before using the index-based lookups.
     */
    public void setEditStructure(EditStructure editStructure) {
        this.editStructure = editStructure;

        if (editStructure != null)
            this.editStructure.resetElementId();
    }

    /**
     * Replaces the page's image frames with the layout's. The frame list is cloned with
     * ArrayList.clone, which copies the list but not the frames; the current frames are then
     * removed, the clone is added, and page 0 gets the layout id. A null layout does nothing. A
     * structure is required, and the frame cache is not refreshed.
     */
    public void setLayout(EditStructure layout, String layoutId) {
        if (layout == null)
            return;

        @SuppressWarnings("unchecked")
        ArrayList<ImageFrameTag> cloneImageFrames = (ArrayList<ImageFrameTag>) layout.getImageFrame().clone();
        if (cloneImageFrames != null) {
            removeLayout();
            editStructure.addImageFrame(cloneImageFrames);
            setLayoutId(layoutId);
        }
    }

    /**
     * Writes the id on page 0 only, and only when the structure has a page.
     */
    public void setLayoutId(String layoutId) {
        if (!editStructure.emptyPage())
            editStructure.getPage(0).setLayoutId(layoutId);
    }

    public void setPrintCount(int pageIndex, int printCount) {
        if (editStructure != null)
            editStructure.setPrintCount(pageIndex, printCount);
    }

    /**
     * Takes the page type from the skin, which also restamps page 0; a null skin clears the skin
     * but keeps the current type.
     */
    public void setSkinTagObj(Skin skin) {
        this.skinTagObj = skin;

        if (skinTagObj != null)
            setType(skinTagObj.getType());
    }

    /**
     * Keeps page 0's type in the structure in step with this field.
     */
    public void setType(String type) {
        this.type = type;

        if (editStructure != null)
            editStructure.setPageType(0, this.type);
    }

    /**
     * Title goes to index 0 and subtitle to index 1 of the shared labels array.
     */
    public void setmLabel(String title, String sub) {
        labels[0] = title;
        labels[1] = sub;
    }

    /**
     * Renders the current structure off-screen. Images are loaded into a buffer first, and the
     * renderer is built on that buffer in double-page direction with target-frame display, frame
     * borders and touch turned off. The returned bitmap goes to the caller.
     */
    public Bitmap toBitmap(Context context, float wholeWidth, float wholeHeight) {
        ImageBuffer imageBuffer = new ImageBuffer(this, BitmapUtil.SAMPLING_PIXEL, AppStorage.getInstance(context));
        imageBuffer.load();
        EditStructure es = getEditStructure();
        PageRenderer mPageView = new PageRenderer(context, es, wholeWidth, wholeHeight, null, null, PageRenderer.PageDirection.DOUBLE, imageBuffer);
        mPageView.setShowTargetImageFrame(false);
        mPageView.setShowFrameBorder(false);
        mPageView.setTouchDisable(true);
        final Bitmap bitmap = mPageView.buildPreview();
        // The renderer is released before the buffer it was built on is destroyed, and both happen
        // only after the preview bitmap exists.
        mPageView.unInit();
        imageBuffer.destroy();
        return bitmap;
    }
}
