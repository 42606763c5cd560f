package com.zentalin.ilark.activities.fullscreen;

import album.config.AlbumConfig;
import album.config.ConfigOption;
import album.config.ConfigOptions;
import album.config.ProductConfig;
import album.config.PodTemplate;
import album.config.Skin;
import album.config.SkinCatalog;
import album.config.StorageConfig;

import java.util.ArrayList;

public class DesignUtils {
  /**
   * configXml 설정을 확인하여 사용 가능한 디자인을 선택한다. <br>
   * 1. product 노드의 skinid를 확인 <br>
   * 2. 모두 실패하면 첫번째 skin을 선택
   * 
   * @param configXML
   * @param skincatalogXML
   * @return 선택된 디자인 없을경우 null
   */
  public static Skin findDefaultDesign(AlbumConfig configXML, SkinCatalog skincatalogXML) {
    if ( configXML == null || skincatalogXML == null )
      return null;

    // Resolution order: first the product skinid, then the first skin of the first skinset.
    // findSkin then falls back to the first catalog skin when no id matches.
    String skinId = findDefaultDesignId(configXML, skincatalogXML);

    return findSkin(skinId, skincatalogXML);
  }

  /**
   * configXml 설정을 확인하여 사용 가능한 디자인을 선택한다. <br>
   * 1. product 노드의 skinid를 확인 <br>
   * 2. 모두 실패하면 첫번째 skin을 선택
   * 
   * @param configXML
   * @param skinCatalog
   * @return 선택된 디자인의 id
   */
  public static String findDefaultDesignId(AlbumConfig configXML, SkinCatalog skinCatalog) {
    // Returned unchanged when configXML is null.
    String skinId = "";
    if ( configXML == null )
      return skinId;

    ProductConfig productConfig = configXML.getProduct();
    if ( productConfig != null ) {
      // config.xml의 product tag에 skinid가 명시되어있으면 해당 id를 선택한다.
      skinId = productConfig.getSkinId();
      // A blank skinid counts as absent. If it was null and the catalog is empty, null is
      // returned.
      if ( skinId != null ) {
        skinId = skinId.trim();
        if ( skinId.length() > 0 )
          return skinId;
      }
    }

    if ( skinCatalog == null || skinCatalog.getSkinset() == null || skinCatalog.getSkinset().size() < 1 )
      return skinId;

    // skinset <skinset name="skinset">의 list중 첫번째 <skinset>을 선택
    PodTemplate firstSkinSet = skinCatalog.getSkinset().get(0);

    if ( firstSkinSet == null || firstSkinSet.getSkins() == null || firstSkinSet.getSkins().size() < 1 )
      return skinId;

    // skin <skin id="skin">의 list중 첫번째 <skin>을 선택
    Skin fistSkin = firstSkinSet.getSkins().get(0);

    // A null first skin keeps the earlier skinId, which may be null or blank.
    if ( fistSkin != null ) {
      skinId = fistSkin.getId();
    }

    return skinId;
  }

  /**
   * catalog 에서 skinId 와 일치하는 디자인을 선택한다. <br>
   * 만약 일치하는 디자인이 없으면 첫번째 디자인을 반환
   * 
   * @param skinId
   * @param skinCatalog
   * @return 선택된 디자인 없을경우 null
   */
  public static Skin findSkin(String skinId, SkinCatalog skinCatalog) {
    if ( skinCatalog == null )
      return null;

    // null is treated as "" so the comparison below never throws.
    if ( skinId == null )
      skinId = "";

    Skin firstSkin = null;
    int numSkin = 0;

    // 모든 skinset 을 순회
    if ( skinCatalog.getSkinset() != null ) {
      for (PodTemplate aSkinSet : skinCatalog.getSkinset()) {
        if ( aSkinSet == null || aSkinSet.getSkins() == null )
          continue;

        // 모든 skin 을 순회
        for (Skin aSkin : aSkinSet.getSkins()) {
          if ( aSkin == null )
            continue;

          String aSkinId = aSkin.getId();
          if ( aSkinId == null )
            continue;

          // firstSkin is the first skin with a non-null id across all skinsets, not only the first
          // skinset.
          if ( numSkin == 0 ) {
            firstSkin = aSkin;
          }
          numSkin++;

          // Matching ignores case. The first match in catalog order wins.
          if ( aSkinId.equalsIgnoreCase(skinId) ) {
            return aSkin;
          }
        }
      }
    }

    return firstSkin;
  }

  /**
   * exts에 해당하는 textInputLimit 값을 가져온다.
   * @param exts 확장자
   * @param configXml
   * @return textInputLimit 값이 없거나 정수로 파싱할 수 없으면 0 이다.
   */
  public static int getTextInputLimit(String exts, AlbumConfig configXml) {
    // 0 means no matching option was found, or its value could not be parsed.
    int target = 0;
    if ( exts == null || configXml == null )
      return target;

    ConfigOptions configOptions = configXml.getOptions();
    if ( configOptions == null )
      return target;

    ArrayList<ConfigOption> configOptionList = configOptions.getOptionList();
    if ( configOptionList == null )
      return target;

    // option 리스트에서 value 얻기.
    for (ConfigOption option : configOptionList) {
      // id=textInputLimit 인 project 를 찾고
      // 읽은 text와 ext 의 값을 비교해서 같으면 해당 property 값을 리턴합니다.
      if ( option == null )
        continue;

      String textInputLimit = option.getId();
      ArrayList<String> extList = option.getExts();
      if ( textInputLimit == null || extList == null )
        continue;

      // 읽은 text와 ext 의 값을 비교해서 같고 id 가 textInputLimit 이면 값을 리턴합니다.
      if ( textInputLimit.equalsIgnoreCase("textInputLimit") == true &&
          extList.size() > 0 ) {
        // Only the first ext of each option is compared. Later exts are ignored.
        String aExt = extList.get(0);
        if ( aExt != null && aExt.equalsIgnoreCase(exts) )
          target = getIntegerValue(option.getValue(), target);
      }
    }
    return target;
  }

  private static int getIntegerValue(String valueStr, int defaultValue) {
    // 읽은 text와 ext 값이 같을 때만 리턴하는 함수인(getTextInputLimit) 에서 이 함수를 호출한다.
    int ret = defaultValue;
    if ( valueStr != null ) {
      valueStr = valueStr.trim();
      try {
        ret = Integer.parseInt(valueStr);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return ret;
  }

  /**
   * PHP 연동 여부
   * 
   * @param configXml
   * @return
   */
  public static boolean isPHPServer(AlbumConfig configXml) {
    if ( configXml == null )
      return false;

    StorageConfig storageConfig = configXml.getStorage();

    if ( storageConfig == null )
      return false;

    String uploadUrlLanguage = storageConfig.getUploadUrlLanguage();

    // "php" is matched ignoring case.
    return ( uploadUrlLanguage != null && uploadUrlLanguage.equalsIgnoreCase("php") );
  }
  
  
}
