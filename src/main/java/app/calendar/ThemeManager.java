/*
 * Sorts a theme catalog's skinsets into page, cover, prolog and epilog lists when the manager is
 * built. It then picks default skins for each kind and points the current lists, which the editor
 * reads, at those choices. Selection starts from a page skinset, found by id, by bookstyle or as
 * the first one. Covers, prologs and epilogs are then found through the page's mapset, skin names,
 * product code or first-of-type, with a per-kind fallback to the first skinset of that kind. Once
 * skins are chosen, readBelrarelXmlString fetches each entry's XML through the ApiClient and
 * parseBelrarel* turns it into an EditStructure, so reading must happen before parsing.
 */
package app.calendar;

import android.content.Context;
import android.text.TextUtils;

import app.printconfig.BelrarelException;
import album.config.AlbumConfig;
import album.config.BookStyle;
import album.config.EditStructure;
import album.config.MapEntry;
import album.config.MapSet;
import album.config.PodTemplate;
import album.config.Skin;
import album.config.SkinCatalog;
import app.editor.page.model.PageEntry;
import belrarel.export.BelrarelParser;
import app.image.util.NumberUtils;
import app.mediastore.error.SearchException;
import app.mediastore.error.ThumbnailException;
import app.network.ApiClient;
import com.zentalin.ilark.bean.TaskResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 캘린더 테마의 skinset 을 cover, prolog, page, epilog 별로 분류하고
 * 현재 사용할 스킨들을 찾는다.
 */
public class ThemeManager {
	/**
	 * Held as weak references so the manager does not keep these objects alive; each is read only
	 * through its getter, which returns null once the referent is collected, and several methods
	 * then do nothing or return an error code.
	 */
	private WeakReference<Context> contextRef;
	private WeakReference<SkinCatalog> themeXmlRef;
	private WeakReference<AlbumConfig> configXmlRef;
	private WeakReference<ApiClient> httpRef;

	/**
	 * Built once from the application context and reused by parseBelrarelList for every entry's
	 * XML.
	 */
	private BelrarelParser belrarelParser;

	/**
	 * Default selections filled by the find methods. findTheme, findCalendarTheme and findPage
	 * make the current lists point at these same objects, so later clears and adds on one list
	 * show through the other.
	 */
	private ArrayList<PageEntry> defaultPageSet = new ArrayList<>();
	private ArrayList<PageEntry> defaultCovers = new ArrayList<>();
	private ArrayList<PageEntry> defaultPrologs = new ArrayList<>();
	private ArrayList<PageEntry> defaultEpilogs = new ArrayList<>();

	/// 전체 page
	private ArrayList<PodTemplate> allPages = new ArrayList<>();
	/// 전체 cover
	private ArrayList<PodTemplate> allCovers = new ArrayList<>();
	/// 전체 prolog
	private ArrayList<PodTemplate> allPrologs = new ArrayList<>();
	/// 전체 epilog
	private ArrayList<PodTemplate> allEpilogs = new ArrayList<>();

	/**
	 * The list the editor takes pages from; getEditPageSkin walks it with pageCreateIndex.
	 */
	private ArrayList<PageEntry> currentPageSet=new ArrayList<PageEntry>();
	/// 현재 사용중인 cover 및 prolog , epilog
	private ArrayList<PageEntry> currentCovers=new ArrayList<PageEntry>();
	private ArrayList<PageEntry> currentPrologs=new ArrayList<PageEntry>();
	private ArrayList<PageEntry> currentEpilogs=new ArrayList<PageEntry>();

	/**
	 * Replaced by findChangeThemeset with lists keyed by skin type; it starts as an empty map and
	 * is set to null at the start of that call, staying null if the call fails.
	 */
	private HashMap<String, ArrayList<PageEntry>> changeThemeSet=new HashMap<String, ArrayList<PageEntry>>();
	/**
	 * Only stored and returned here; callers fill and read it.
	 */
	private HashMap<String, Boolean> skinSampleDownloadList = new HashMap<String, Boolean>();

	/// bookstyle 의 method (mapset, byname, pcode)
	private String methodType;
	/**
	 * Next position in currentPageSet for getEditPageSkin; it wraps to 0 at the end of the list
	 * and can be overwritten with setPageCreateIdx.
	 */
	private int pageCreateIndex = 0;

	/**
	 * The parser is built from the application context rather than the passed context.
	 * classifySkinsets runs only here, so the all* lists reflect the catalog as it was at
	 * construction and are not rebuilt afterwards.
	 */
	public ThemeManager(Context context, AlbumConfig configXml, SkinCatalog themeXml, ApiClient http) {
		contextRef = new WeakReference<Context>(context);
		themeXmlRef = new WeakReference<SkinCatalog>(themeXml);
		configXmlRef = new WeakReference<AlbumConfig>(configXml);
		httpRef = new WeakReference<ApiClient>(http);
		belrarelParser = new BelrarelParser(context.getApplicationContext());

		// skinset을 cover prolog page epilog 별로 분류하고 필요에 의해 테마를 찾을때도 쓰인다.
		classifySkinsets();
	}
	
	
	/**
     * 페이지 skinset 을 찾아 기본 page 를 지정하고 cover, prolog, epilog 는 mapset 기반으로 찾는다.
     *
     * @param pageTemplateId 페이지 skinset 아이디, 비어 있으면 첫번째 page skinset 을 사용한다.
     */
    private TaskResult loadThemeSkinset(final String pageTemplateId){
        // Only the cover, prolog and epilog defaults are cleared here. defaultPageSet is replaced
        // only when a page skinset is found, so on failure the previous page set remains.
        defaultCovers.clear();
        defaultEpilogs.clear();
        defaultPrologs.clear();
        // findCalendarTheme copies the defaults into the current lists only when the result code
        // is 0; each failure path below sets -1.
        TaskResult result = new TaskResult();
        SkinCatalog themeXml = getThemeXMLObj();
        if(themeXml==null){
            result.setResultCode(-1);
            result.setMsg("테마셋 찾기 실패 : themeXML 객체가 존재하지 않습니다.");
            return result;
        }
        PodTemplate skinset = null;
        if(!TextUtils.isEmpty(pageTemplateId)){
            skinset = themeXml.getSkinSet(pageTemplateId);
        }else{
            // 파라메터로 넣은 것이 없으면 그냥 첫번째 내지를 가져온다.
            skinset = themeXml.getFirstSkinSet("page");
        }
        // A skinset with no skins is treated the same as one that was not found.
        if(skinset==null||skinset.getSkins().size()<1){
            result.setResultCode(-1);
			result.setMsg("테마셋 찾기 실패 : 내지를 찾을 수 없습니다.");
        }else{
            // 기본 페이지 셋을 지정한다.
            defaultPageSet = toPageSkins(skinset);
            // mapset 기반 으로 찾는다.
            findTempletForMapset(skinset);
            // 이것도 찾았는데 또 일치 하는 것이 없어... 그런경우는 첫번째 것을 가져다 쓴다.
            if(defaultCovers.isEmpty())findTempletForByFirst("cover");
            if(defaultPrologs.isEmpty())findTempletForByFirst("prolog");
            if(defaultEpilogs.isEmpty())findTempletForByFirst("epilog");
        }
        return result;
    }
	/**
	 * Chooses defaults from the product bookstyle. The page skinset id comes from selectedThemeId,
	 * or from the bookstyle page when that is null, and is matched ignoring case, with the first
	 * page-type skinset as a fallback. The bookstyle method then decides how covers, prologs and
	 * epilogs are matched.
	 */
	private void findThemeByBookstyle(String selectedThemeId){
		AlbumConfig configXml = getConfigXMLObj();
		SkinCatalog themeXml = getThemeXMLObj();
		if(configXml!=null&&themeXml!=null){
			BookStyle bookStyle = configXml.getProduct().getBookstyle();
			
			if(themeXml!=null&&bookStyle!=null){// 페이지의 Set을 선택 한다.
				
				String method = bookStyle.getMethod();
				/// 전역 즉 클래스변수에 저장된다.
				methodType=method;
				if(method!=null){
					// A new list rather than clear(), so a current list that aliases the old
					// default page set keeps its entries.
					defaultPageSet = new ArrayList<PageEntry>();
					defaultCovers.clear();
					defaultPrologs.clear();
					defaultEpilogs.clear();
					String pageTemplateId = null;
					// An empty selectedThemeId is used as given, so the id check below skips it
					// and the first page skinset is chosen instead.
					if(selectedThemeId==null)pageTemplateId = bookStyle.getPage();
					else pageTemplateId = selectedThemeId;
					if(pageTemplateId!=null&&pageTemplateId.length()>0){
						/// 아이디가 일치하는 skinset 을 찾는다.
						ArrayList<PodTemplate> tList = themeXml.getSkinset();
						for(PodTemplate template : tList){
							String tempID = template.getId();
							if(tempID!=null&&pageTemplateId.equalsIgnoreCase(tempID)){
								defaultPageSet = toPageSkins(template);
								break;
							}
						}
					}
					if(defaultPageSet.size()<1){
						for(PodTemplate template : themeXml.getSkinset()){
							if(template!=null&&template.getType()!=null&&template.getType().equalsIgnoreCase("page")){
								defaultPageSet = toPageSkins(template);
								break;
							}
						}
					}
					// With no page skinset at all, the covers, prologs and epilogs stay empty.
					if(defaultPageSet.size()<1){
						return;
					}
					
					// The mapset comes from the parent skinset of the first chosen page entry.
					if(method.equalsIgnoreCase("mapset")){
						// mapset 기반 으로 찾는다.
						findTempletForMapset(defaultPageSet.get(0).getParentSkinset());
					}
					else if(method.equalsIgnoreCase("byname")){
						findTempletForByName();
					}
					else if(method.equalsIgnoreCase("pcode")){
						findTempletForByPcode();
					}else{
						// 그 외의 method 는 첫번째 cover 랑 prolog epilog 를 가져다 쓴다.
						findTempletForByFirst();
					}
					// 이것도 찾았는데 또 일치 하는 것이 없어... 그런경우는 첫번째 것을 가져다 쓴다.
					if(defaultCovers.isEmpty())findTempletForByFirst("cover");
					if(defaultPrologs.isEmpty())findTempletForByFirst("prolog");
					if(defaultEpilogs.isEmpty())findTempletForByFirst("epilog");
				}else {
					// Without a method the page set is not chosen at all. Only the first cover,
					// prolog and epilog are set, and defaultPageSet keeps its previous value.
					findTempletForByFirst();
				}
				
			}
			
			
		}
	}
	
	/**
	 * Matches the bookstyle's cover, prolog and epilog names against skin ids in every catalog
	 * skinset, ignoring case. Each hit is filed by the skin's own type, not by which name matched
	 * it. Null names are skipped, and every match is appended without clearing, so a list can hold
	 * several entries; a name repeated in two fields adds the same skin twice.
	 */
	private void findTempletForByName(){
		AlbumConfig configXml = getConfigXMLObj();
		SkinCatalog themeXml = getThemeXMLObj();
		if(configXml!=null&&themeXml!=null){
			BookStyle bookStyle = configXml.getProduct().getBookstyle();
			
			if(bookStyle!=null){// 페이지의 Set을 선택 한다.
				String cover= bookStyle.getCorver();
				String prolog = bookStyle.getProlog();
				String epilog = bookStyle.getEpilog();
				String[]skinCodes = {cover,prolog,epilog};
			
				if(themeXml.getSkinset().size()>0){// 페이지를 매핑 한다.
					for(int j = 0; j<skinCodes.length; j++){
						if(skinCodes[j]==null)continue;
						for(PodTemplate t : themeXml.getSkinset()){
							///Skinset이 존재하지 않을 경우 null
							if(t==null){
								continue;
							}
							for(Skin sk : t.getSkins()){
								// 이름 기반 일때
								if(sk!=null&&skinCodes[j].equalsIgnoreCase(sk.getId())){
									if("cover".equalsIgnoreCase(sk.getType())){
										defaultCovers.add(newPageSkin(sk, t));
									}else if("prolog".equalsIgnoreCase(sk.getType())){
										defaultPrologs.add(newPageSkin(sk, t));
									}else if("epilog".equalsIgnoreCase(sk.getType())){
										defaultEpilogs.add(newPageSkin(sk, t));
									}else{
										// 예외
										continue;
									}
								}
							}
						}
					}
				}
			}
			
			
		}
	}
	
	/**
	 * Adds every cover, prolog or epilog skin whose pcode equals the product id, ignoring case, to
	 * the matching default list without clearing it first.
	 */
	private void findTempletForByPcode(){
		SkinCatalog themeXml = getThemeXMLObj();
		AlbumConfig configXml = getConfigXMLObj();
		if(configXml!=null&&themeXml!=null){
			String pcode = configXml.getProduct().getId();
			if(pcode==null)return;
			if(themeXml.getSkinset()==null)return;
			if(themeXml.getSkinset().size()>0){// 페이지를 매핑 한다.
				for(PodTemplate t : themeXml.getSkinset()){
					///Skinset이 존재하지 않을 경우 null
					if(t==null){
						continue;
					}
					// A null skin list ends the whole search, not just this skinset; skins added
					// before that point remain.
					if(t.getSkins() == null) return;
					for(Skin sk : t.getSkins()){
						if(sk == null)continue;
						String skPCode = sk.getPcode();
						if(skPCode == null) continue;
						if(pcode.equalsIgnoreCase(skPCode)&&sk!=null){
							if("cover".equalsIgnoreCase(sk.getType())){
								defaultCovers.add(newPageSkin(sk, t));
							}else if("prolog".equalsIgnoreCase(sk.getType())){
								defaultPrologs.add(newPageSkin(sk, t));
							}else if("epilog".equalsIgnoreCase(sk.getType())){
								defaultEpilogs.add(newPageSkin(sk, t));
							}else{
								// 예외
								continue;
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * 전체 cover page prolg 등등을 구분지어서 담아 놓는다.
	 */
	private void classifySkinsets(){
        SkinCatalog themeXml = getThemeXMLObj();
        if(themeXml == null) return;
        ArrayList<PodTemplate> skinsets = themeXml.getSkinset();
        if(skinsets.size()>0){

            for(PodTemplate ts : skinsets){
                if(ts==null)continue;
                String type = ts.getType();
                // Skinsets without a type are left out of every list.
                if(type==null)continue;
                if(ts.getType().equalsIgnoreCase("cover"))
                    allCovers.add(ts);
                else if(ts.getType().equalsIgnoreCase("page")){
                    allPages.add(ts);
                }else if(ts.getType().equalsIgnoreCase("prolog")){
                    allPrologs.add(ts);
                }else if(ts.getType().equalsIgnoreCase("epilog")){
                    allEpilogs.add(ts);
                }else {
                    // Any type other than the four known ones is filed as a page skinset, so
                    // getAllPages, getPage and findPage also see it.
                    allPages.add(ts);
                }
            }
        }
	}
	
	/**
	 * Frame이 존재하는가
	 * @param skinset
	 */
	public static boolean existFrameCount(PodTemplate skinset){
		if(skinset!=null){
			ArrayList<Skin> skins = skinset.getSkins();
			if(skins!=null){
				for(Skin skin : skins){
					// True as soon as one skin has a positive frame count; a null skinset or a
					// null skin list gives false.
					if(skin!=null && skin.getFrameCount()>0) return true;
				}
			}
		}
		
		
		return false;
	}
	
	
	private PageEntry newPageSkin(Skin skin, PodTemplate skinset){
		return new PageEntry(skin, skinset);
	}
	
	/**
	 * Wraps every skin of the template, nulls included, in a PageEntry that points back at the
	 * template; a null template or skin list gives an empty list, not null.
	 */
	private ArrayList<PageEntry> toPageSkins(PodTemplate template){
		ArrayList<PageEntry> ret = new ArrayList<PageEntry>();
		if(template!=null){
			ArrayList<Skin> skins = template.getSkins();
			if(skins!=null){
				for(Skin skin : skins){
					ret.add(newPageSkin(skin, template));
				}
			}
		}
		return ret;
	}
	
	/**
	 * Parses each entry's fetched XML string into an EditStructure and stores it on the entry.
	 * Entries already parsed are skipped, so a repeat call only parses the rest. Codes: -1 null
	 * entry, -2 no skin, -3 no XML string yet, -4 the parser returned null; entries before the
	 * failing one stay parsed. A null or empty list returns 0.
	 */
	private int parseBelrarelList(ArrayList<PageEntry> skins) throws SearchException, BelrarelException, IOException, XmlPullParserException{
		if(skins!=null&&skins.size()>0){
			String xml=null;
            EditStructure editStruct = null;
			Skin skin=null;
			for(PageEntry pageSkin : skins){
				if(pageSkin==null)return -1;
				skin=pageSkin.getSkinTagObj();
				if(skin==null)return -2;
				if(pageSkin.getmBelrarelXMLObj()!=null) continue;
				xml = pageSkin.getmBelrarelXMLString();
				if(xml==null)return -3;
				editStruct = null;
				try {
					editStruct = belrarelParser.parse(xml);
				} catch (BelrarelException e) {
					// Rethrown with the skin's XML file name, so the failure identifies which
					// template could not be parsed.
					throw new BelrarelException("- template : "+ skin.getXMLFileName());
				}
				if(editStruct==null)return -4;
				pageSkin.setmBelrarelXMLObj(editStruct);
			}
		
		}
		
		return 0;
	}
	
	/**
	 * Fetches each entry's XML through the ApiClient using the skin's XML reference and stores the
	 * text on the entry, skipping entries that already have a string. Codes: -1 null entry, -2 no
	 * skin, -3 no XML reference, -4 a null or empty response. With no client or an empty list it
	 * returns 0 without reading anything.
	 */
	private int readXmlList(ArrayList<PageEntry> skins){
        String xml;
        ApiClient http = getHttp();
		if(skins!=null&&http!=null&&skins.size()>0){
			Skin skin=null;
			for(PageEntry pageSkin : skins){
				if(pageSkin==null)return -1;
				skin=pageSkin.getSkinTagObj();
				if(skin==null)return -2;
				if(pageSkin.getmBelrarelXMLString()!=null) continue;
				xml = skin.getXml();
				if(xml==null)return -3;
				xml = http.readXML(xml);
				if(xml==null)return -4;
				if(xml.length()<1)return -4;
				pageSkin.setmBelrarelXMLString(xml);
			}
		
		}
		
		return 0;
	}

    /**
     * 펼침의 경우의수(A B) 를 구하기 위해서는 <br/>
     * 1. 먼저캘린더의 페이지를 차례차례 순회 하면서 찾고<br/>
     * 2. 해당 페이지 월의 caldate 인지 아닌지를 검사하고(upper prefix 인지 bottom prefix인지)<br/>
     * 3. 이부분을 순회하면서 계속해서 작업하면 A 가 다 끝난다음 A 와 동일한 부분에서 B가 끝난다.<br/>
     *
     * @return 0: A 없음, 1: A 만 있음, 2: A 와 B 모두 있음
     */
    public int calendarSideCount(){
        // Scans currentPageSet once. The first caldate ending in a, in any case, moves mSide to 1;
        // after that, the first caldate ending in b moves it to 2 and stops the scan. For caldates
        // 01a, 02a, 01b the count is 1 after the first entry and 2 at the third. A b seen before
        // any a is ignored, and entries whose skin or caldate is null throw and are skipped.
        int mSide = 0;
        ArrayList<PageEntry> currentPageSet = getCurrentPageSet();
        for (PageEntry entry : currentPageSet) {
            try{
                if(mSide == 0){
                    if(entry.getSkinTagObj().getCalDate().toLowerCase().endsWith("a")){
                        ++mSide;
                        continue;
                    }
                }else if(mSide == 1){
                    if(!entry.getSkinTagObj().getCalDate().toLowerCase().endsWith("b")){
                        continue;
                    }
                    ++mSide;
                    break;
                }
            } catch (Exception er){
                continue;
            }
        }

        return mSide;
    }
	
	/**
	 * Frame이 존재하는가
	 */
	public boolean existFrameCount(){
		// Same test as the static version, but run over every page skinset collected at
		// construction.
		if(this.allPages!=null && allPages.size()>0){
			for (PodTemplate podTemplate : allPages) {
				if(podTemplate != null) {
					ArrayList<Skin> skins = podTemplate.getSkins();
					if(skins!=null){
						for(Skin skin : skins){
							if(skin!=null && skin.getFrameCount()>0) return true;
						}
					}
				}
			}
		}
		
		
		return false;
	}
	
	/**
	 * Reports on defaultPageSet, not on the current set.
	 */
	public boolean existPage(){
		return defaultPageSet.size()>0?true:false;
	}
	
	/**
	 * 달력 테마를 찾는 함수
	 * @param page
	 */
	public TaskResult findCalendarTheme(String page){
		// On success the current lists become the default list objects themselves, not copies.
		TaskResult tr = loadThemeSkinset(page);
		if(tr.getResultCode()==0){
			currentPageSet = defaultPageSet;
			currentCovers = defaultCovers;
			currentPrologs = defaultPrologs;
			currentEpilogs = defaultEpilogs;
		}
        return tr;
	}
	
	
	/**
	 * 해당 테마(page)값을 이용해 changethemeSet을 초기화 한다.
	 * @param page
	 * @param isBookByStyle true 이면 cover, prolog, epilog 는 찾지 않고 page 만 담는다.
	 */
	public int findChangeThemeset(String page, boolean isBookByStyle){
		// Cleared first, so any failure return leaves getChangeThemeSet returning null. Returns -1
		// when page is null or names no page skinset, and -2 when the cover, prolog and epilog
		// lookup returns null.
		changeThemeSet=null;
		if(page==null) return -1;
		PodTemplate templete = getPage(page);
		if(templete == null) return -1;
		ArrayList<PageEntry> pages = toPageSkins(templete);
		if(pages==null) return -1;
		HashMap<String, ArrayList<PageEntry>> rets = null;
		if(!isBookByStyle){
			rets = findCoverPrologEpilog(templete);
			if(rets==null) return -2;
		}else {
			rets = new HashMap<String, ArrayList<PageEntry>>();
		}
		// The page entries go under the page key next to whatever findCoverPrologEpilog produced;
		// with isBookByStyle this is the only key.
		rets.put("page", pages);
		changeThemeSet=rets;
        return 0;
	}
	
	/**
	 * Builds a map holding empty cover, prolog and epilog lists and fills it from the template's
	 * mapset without touching the manager's fields. Only the last map entry of each type counts,
	 * because later entries overwrite the name. Each catalog skin whose type and id match that
	 * name, ignoring case, is added under its type. The result is null only when the template or
	 * catalog is missing; a template without a mapset yields the three empty lists.
	 */
	public HashMap<String, ArrayList<PageEntry>> findCoverPrologEpilog(final PodTemplate templete){
		SkinCatalog themeXml = getThemeXMLObj();
		HashMap<String, ArrayList<PageEntry>> ret = null;
		if(templete == null) return ret;
		if(themeXml == null) return ret;
		MapSet ms = templete.getMapset();
		
		ArrayList<PodTemplate> skinsets = themeXml.getSkinset();
		ret = new HashMap<String, ArrayList<PageEntry>>();
		ret.put("cover", new ArrayList<PageEntry>());
		ret.put("prolog", new ArrayList<PageEntry>());
		ret.put("epilog", new ArrayList<PageEntry>());
		
		String coverName = null, prologName = null, epilogName = null;
		if(ms != null) {
			for(MapEntry entry : ms.getMaps()) {
				String type = entry.getType();
				if(type == null) continue;
				if(type.equalsIgnoreCase("cover")) coverName = entry.getId();
				else if(type.equalsIgnoreCase("prolog")) prologName = entry.getId();
				else if(type.equalsIgnoreCase("epilog")) epilogName = entry.getId();
			}
			for(PodTemplate skinset : skinsets) {
				if(skinset != null) {
					ArrayList<Skin> skins = skinset.getSkins();
					for(Skin skin : skins) {
						boolean iseq = false;
						if(skin.getId() == null || skin.getType() == null) continue;
						if(skin.getType().equalsIgnoreCase("cover")) {
							iseq = (skin.getId() != null && coverName != null &&  skin.getId().equalsIgnoreCase(coverName));
						} else if(skin.getType().equalsIgnoreCase("prolog")) {
							iseq = (skin.getId() != null && prologName != null && skin.getId().equalsIgnoreCase(prologName));
						} else if(skin.getType().equalsIgnoreCase("epilog")) {
							iseq = (skin.getId() != null && epilogName != null && skin.getId().equalsIgnoreCase(epilogName));
						}

						if(iseq) {
							ret.get(skin.getType()).add(newPageSkin(skin, skinset));
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Picks one page skin by id, ignoring case, across all page skinsets. When the id is null or
	 * unmatched it takes the first skin of the first page skinset instead. That skin becomes the
	 * only default and current page.
	 */
	public boolean findPage(final String page){
		Skin pageSkin=null;
        // These clears also empty the current lists when those alias the defaults after an earlier
        // find; covers, prologs and epilogs are not refilled here.
        if(defaultPageSet!=null)defaultPageSet.clear();
        if(defaultCovers!=null)defaultCovers.clear();
        if(defaultPrologs!=null)defaultPrologs.clear();
        if(defaultEpilogs!=null)defaultEpilogs.clear();
		if(page!=null){
			String skinCode = null;
			boolean find=false;
			for(PodTemplate ktpl : allPages){
				if(ktpl==null)continue;
				for(Skin sk : ktpl.getSkins()){
					if(sk==null)continue;
					skinCode = sk.getId();
					if(skinCode==null)continue;
					if(skinCode.equalsIgnoreCase(page)){
						pageSkin = sk;
						find=true;
						break;
					}
				}
				if(find)break;
			}
		}
		
		if(pageSkin==null){// 첫번째 값
			if(allPages.size()>0&&allPages.get(0).getSkins().size()>0){
				pageSkin = allPages.get(0).getSkins().get(0);
			}
		}
		
		// When no skin is found, the current lists keep their previous objects.
		if(pageSkin!=null){
			// The entry's skinset is taken from the skin's parent rather than from the loop
			// variable.
			defaultPageSet.add(new PageEntry(pageSkin, pageSkin.getParent()));
		
			currentPageSet = defaultPageSet;
			currentCovers = defaultCovers;
			currentPrologs = defaultPrologs;
			currentEpilogs = defaultEpilogs;
		}
		
		return false;
	}

	/**
	 * For each of cover, prolog and epilog, takes the first skin with that skin type in catalog
	 * order, from a skinset of any type, so each default list ends with at most one entry.
	 */
	public void findTempletForByFirst(){

		defaultCovers.clear();
		defaultPrologs.clear();
		defaultEpilogs.clear();

		SkinCatalog themeXml = getThemeXMLObj();
		if(themeXml!=null){// 페이지의 Set을 선택 한다.
			// 페이지를 매핑 한다.
			String[]skinCodes = {"cover","prolog","epilog"};

			for(int j = 0; j<skinCodes.length; j++){
				boolean findOut = false;
				// 모든 페이지를 다 순회 한다.
				for(PodTemplate t : themeXml.getSkinset()){
					// This flag is checked at the start of the next skinset, so the search for the
					// current type stops right after the skinset where it matched; it is then
					// reset for the next type.
					if(findOut) {
						findOut = false;
						break;
					}
					///Skinset이 존재하지 않을 경우 null
					if(t==null){
						continue;
					}
					for(Skin sk : t.getSkins()){
						if(findOut) break;
						if(sk==null)continue;
						String skType = sk.getType();
						if(skType==null)continue;
						// 해당 타입의 첫번째 skin 을 선택한다.
						if(skType!=null&&skinCodes[j].equalsIgnoreCase(skType)){
							if("cover".equalsIgnoreCase(sk.getType()))
								defaultCovers.add(newPageSkin(sk, t));
							else if("prolog".equalsIgnoreCase(sk.getType()))
								defaultPrologs.add(newPageSkin(sk, t));
							else if("epilog".equalsIgnoreCase(sk.getType()))
								defaultEpilogs.add(newPageSkin(sk, t));
							findOut = true;
						}
					}
				}
			}
		
		}

	}

	/**
	 * Replaces one default kind with the first skin of the first skinset of that type from
	 * classifySkinsets; any other type string is ignored. If that skinset has no skins, the
	 * exception is swallowed and the list stays empty.
	 */
	public void findTempletForByFirst(String type){
		
		if(getThemeXMLObj()==null) return;
		
		if(!"cover".equalsIgnoreCase(type)&&
				!"prolog".equalsIgnoreCase(type)&&
				!"epilog".equalsIgnoreCase(type)) 
			return;
		
		// The maps only pair each type name with its field list, so adding through t.get(type)
		// fills the real default list.
		HashMap<String, ArrayList<PodTemplate>> s = new HashMap<String, ArrayList<PodTemplate>>();
		s.put("cover", allCovers);
		s.put("prolog", allPrologs);
		s.put("epilog", allEpilogs);
		
		HashMap<String, ArrayList<PageEntry>> t = new HashMap<String, ArrayList<PageEntry>>();
		t.put("cover", defaultCovers);
		t.put("prolog", defaultPrologs);
		t.put("epilog", defaultEpilogs);
		
		if(!t.get(type).isEmpty())
			t.get(type).clear();
		
		if(!s.get(type).isEmpty()){
			try {
				t.get(type).add(newPageSkin(s.get(type).get(0).getSkins().get(0), s.get(type).get(0)));
			} catch (Exception e) {
			}
		}
		// Clearing the maps drops only their entries; the field lists they pointed to keep their
		// contents.
		s.clear();
		t.clear();

	}
	
	/**
	 * Adds to the defaults every catalog skin whose id equals a map entry id of the given skinset,
	 * with case mattering here, filed by the skin's type. Page-type and other skins are passed
	 * over. The defaults are not cleared here, and both callers clear them beforehand.
	 */
	public void findTempletForMapset(PodTemplate page){
		SkinCatalog themeXml = getThemeXMLObj();
		if(themeXml!=null&&page!=null){// 페이지의 Set을 선택 한다.
			MapSet templateSet = page.getMapset();
			ArrayList<PodTemplate> skinsets = themeXml.getSkinset();
			// The current cover, prolog and epilog lists are emptied first, or created when null;
			// after findTheme or findCalendarTheme these are the same objects as the defaults
			// filled below.
			if(currentCovers!=null)currentCovers.clear();
			else currentCovers=new ArrayList<PageEntry>();
			if(currentPrologs!=null)currentPrologs.clear();
			else currentPrologs=new ArrayList<PageEntry>();
			if(currentEpilogs!=null)currentEpilogs.clear();
			else currentEpilogs=new ArrayList<PageEntry>();
			// 페이지를 매핑 한다.
				if(templateSet!=null){
					ArrayList<MapEntry> maps = templateSet.getMaps();
					if(maps==null) return;
					if(skinsets.size()>0&&maps!=null){
						for(MapEntry tk : maps){
							String skinCode = tk.getId();
							boolean b1 = false;
							for(PodTemplate t : skinsets){
								// 다돌아가면서
								if(t!=null)
								for(Skin sk : t.getSkins()){
									b1 = skinCode.equals(sk.getId());
									if(b1){
										// 매핑 됬을때
										if("cover".equalsIgnoreCase(sk.getType())){
											defaultCovers.add(newPageSkin(sk, t));
										}else if("prolog".equalsIgnoreCase(sk.getType())){
											defaultPrologs.add(newPageSkin(sk, t));
										}else if("epilog".equalsIgnoreCase(sk.getType())){
											defaultEpilogs.add(newPageSkin(sk, t));
										}else{
											// 예외
											continue;
										}
									}
								}
							}
						}
					}
				}
		}
	}

	/**
	 * Runs the bookstyle selection, then points the current lists at the default lists whatever
	 * the outcome.
	 */
	public void findTheme(String defaultPage){

		findThemeByBookstyle(defaultPage);//스타일을 보고 테마를 차즌다.
		currentPageSet=defaultPageSet;
		currentCovers=defaultCovers;
		currentPrologs=defaultPrologs;
		currentEpilogs=defaultEpilogs;
	}
	
	
	public ArrayList<PodTemplate> getAllCover() {
		return  allCovers;
	}
	
	/**
	 * Flattens the skin ids of all cover skinsets; a skin with a null id contributes null.
	 */
	public ArrayList<String> getAllCoverIds(){
		ArrayList<String> ret = new ArrayList<String>();
		for(PodTemplate c : allCovers){
			if(c==null)continue;;
			for(Skin s : c.getSkins()){
				if(s==null)continue;;
				ret.add(s.getId());
			}
		}
		return ret;
	}

	public ArrayList<PodTemplate> getAllEpilogs() {
		return  allEpilogs;
	}

	/**
	 * Ids of the page skinsets themselves, not of their skins.
	 */
	public ArrayList<String> getAllPageSkinsetIds(){
		ArrayList<String> ret = new ArrayList<String>();
		for(PodTemplate c : allPages){
			if(c==null)continue;;
			ret.add(c.getId());
		}
		return ret;
	}

	public ArrayList<PodTemplate> getAllPages() {
		return  allPages;
	}

	public ArrayList<PodTemplate> getAllPrologs() {
		return  allPrologs;
	}
	
	public float getBaseImageFrameHeight() {
		if(currentPageSet!=null&&currentPageSet.size()>0){
			try {
				// This needs the first page entry already parsed by parseBelrarel; until then the
				// exception path returns 0. A real height of "800" gives 200.
				return NumberUtils.stringToFloat(currentPageSet.get(0).getmBelrarelXMLObj().getPage(0).getRealHeight())/4;
			} catch (NullPointerException e) {
			}
		}
		return 0;
	}
	/**
	 * Same as the height: a quarter of the first current page's real width, and 0 until that entry
	 * has been parsed.
	 */
	public float getBaseImageFrameWidth() {
		
		if(currentPageSet!=null&&currentPageSet.size()>0){
			try {
				return NumberUtils.stringToFloat(currentPageSet.get(0).getmBelrarelXMLObj().getPage(0).getRealWidth())/4;
			} catch (NullPointerException e) {
			}
		}
		return 0;
	}
	
	/**
	 * An empty map before the first findChangeThemeset call, and null after a failed one.
	 */
	public HashMap<String, ArrayList<PageEntry>>getChangeThemeSet() {
		return changeThemeSet;
	}


	public AlbumConfig getConfigXMLObj() {
		AlbumConfig ret = null;
		if(configXmlRef!=null){
			ret = configXmlRef.get();
		}
		return ret;
	}


	public Context getContext() {
		Context ret = null;
		if(contextRef!=null){
			ret = contextRef.get();
		}
		return ret;
	}


	public ArrayList<PageEntry> getCurrentCovers() {
		
		return  currentCovers;
	}


	public ArrayList<PageEntry> getCurrentEpilogs() {
		
		return currentEpilogs;
	}


	public ArrayList<PageEntry> getCurrentPageSet() {
		return currentPageSet;
	}

	/**
	 * The id of the skinset behind the first current page entry; an empty string when any link in
	 * the chain is missing.
	 */
	public String getCurrentPagesetId() {
		if(currentPageSet!=null&&currentPageSet.size()>0){
			PageEntry sk = currentPageSet.get(0);
			if(sk!=null){
				PodTemplate st = sk.getParentSkinset();
				if(st!=null){
					String ret = st.getId();
					if(ret!=null){
						return ret;
					}
				}
			}
		}
		return "";
	}
	
	public ArrayList<PageEntry> getCurrentPrologs() {
		return currentPrologs;
	}
	
	public ArrayList<PageEntry> getDefaultCovers() {
		return defaultCovers;
	}

	public ArrayList<PageEntry> getDefaultEpilog() {
		return defaultEpilogs;
	}

	public ArrayList<PageEntry> getDefaultPageSet() {
		return defaultPageSet;
	}

	public ArrayList<PageEntry> getDefaultPrologs() {
		return defaultPrologs;
	}


	/**
	 * 페이지를 가져오는 펑션
	 */
	public PageEntry getEditPageSkin() {
		PageEntry ret = null;
		if(currentPageSet==null)return ret;
		if(currentPageSet.size()<1)return ret;
		// 순서대로 가져오고 끝에까지 갓더라면 다시 위에서 부터 가져오게 한다.
		ret = currentPageSet.get(pageCreateIndex);
		++pageCreateIndex;
		if(pageCreateIndex >= currentPageSet.size())
			pageCreateIndex = 0;

		return ret;
	}

	public  PageEntry getFirstsCurrentPage(){
		if(currentPageSet!=null){
			if(currentPageSet.size()>0){
				return currentPageSet.get(0);
			}
		}
		return null;
	}




	public ApiClient getHttp() {
		ApiClient http = null;
		if(httpRef!=null){
			http = httpRef.get();
		}
		return http;
	}

	/**
	 * The largest caldate year-month across all page skins, as an integer. Any parse failure or
	 * null stops the scan and returns the maximum found so far, or 0 if none was found.
	 */
	public int getMaxYearMonth() {
		int ret = 0;
		try {
			for(PodTemplate t: allPages){
				for (Skin sk : t.getSkins()) {
					String ym = sk.calDateYearMonth();
					ret = Math.max(ret, Integer.parseInt(ym));
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public String getMethodType(){
		return methodType;
	}

	/**
	 * The smallest value, with 0 standing for not yet set, so a skin whose value parses to 0 is
	 * replaced by the next one. Parse errors and nulls are not caught here and reach the caller.
	 */
	public int getMinYearMonth() {
		int ret=0;
		for(PodTemplate t: allPages){
			for (Skin sk : t.getSkins()) {
				String ym = sk.calDateYearMonth();
				int tmp = Integer.parseInt(ym);
				// 처음 값으로 초기화한다.
				if(ret==0){
					ret = tmp;
				}else{
					ret = Math.min(ret, tmp);
				}
			}
		}
		return ret;
	}

	/**
	 * cover, prolog, epilog을 제외한 page skinset를 리턴 한다.
	 * 
	 * @param id
	 */
	public PodTemplate getPage(final String id) {
		PodTemplate ret = null;
		if (id != null && allPages.size() > 0) {
			for (PodTemplate page : allPages) {
				if(page==null)continue;
				String templateId = page.getId();
				if(templateId == null) continue;
				if (templateId.equalsIgnoreCase(id)) {
					ret = page;
				}
			}
		}
		return ret;
	}

	public HashMap<String, Boolean> getSkinSampleDownloaDlist(){
		return this.skinSampleDownloadList;
	}
	
	/**
	 * Chooses the list by type, where anything other than cover, prolog or epilog means pages.
	 * Returns the first skinset that has a skin whose XML reference contains skinName as a
	 * substring; type must not be null.
	 */
	public PodTemplate getSkinset(final String type, final String skinName) {
		ArrayList<PodTemplate> retS = null;
		if(type.equalsIgnoreCase("cover")){
			retS=allCovers;
		}else if(type.equalsIgnoreCase("prolog")){
			retS = allPrologs;
		}else if(type.equalsIgnoreCase("epilog")){
			retS = allEpilogs;
		}else{
			retS=allPages;
		}
		
		for(PodTemplate skinset : retS){
			ArrayList<Skin> skins = skinset.getSkins();
			if(retS==null)continue;
			for(Skin skin : skins){
				if(skin==null)continue;
				/// xml 파일 이름에 skinName 이 포함된 skin 의 skinset 을 찾는다.
				if(skin.getXml().indexOf(skinName)!=-1){
					return skinset;
				}
			}
		}
		return null;
	}

	/**
	 * 테마 XML 객체
	 */
	public SkinCatalog getThemeXMLObj() {
		SkinCatalog themeXml = null;
		if (themeXmlRef != null)
			themeXml = themeXmlRef.get();
		return themeXml;
	}

	public boolean isValidYearMonthCaldate(){
		try {
			// Any null along this chain, including an empty current page set, gives false.
			return getFirstsCurrentPage().getSkinTagObj().isValidYearMonthCaldate();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Parses only the current page entries, not covers, prologs or epilogs.
	 * readBelrarelXmlStringCurrentPage must have filled their XML strings first, or this returns
	 * -3.
	 */
	public int parseBelrarelCurrentPageSet() throws SearchException, BelrarelException, IOException, XmlPullParserException{

		ArrayList<ArrayList<PageEntry>>warpSkinets = new ArrayList<ArrayList<PageEntry>>();
		warpSkinets.add(currentPageSet);

		int ret;
		for (ArrayList<PageEntry> skinets : warpSkinets) {
			ret = parseBelrarelList(skinets);
			if(ret<0) return ret;
		}
		
		return 0;
	}
	
	/**
	 * Same parse for a caller-supplied list, returning the first negative code.
	 */
	public int parseBelrarelCurrentPageSet(ArrayList<PageEntry> templates) throws SearchException, BelrarelException, IOException, XmlPullParserException, ThumbnailException{

		ArrayList<ArrayList<PageEntry>>warpSkinets = new ArrayList<ArrayList<PageEntry>>();
		warpSkinets.add(templates);

		int ret;
		for (ArrayList<PageEntry> skinets : warpSkinets) {
			ret = parseBelrarelList(skinets);
			if(ret<0) return ret;
		}
		
		return 0;
	}
	
	/**
	 * Parses covers, prologs, pages and epilogs in that order and stops at the first negative
	 * code, leaving the later lists unparsed.
	 */
	public int parseBelrarelDefaultSkinset() throws SearchException, BelrarelException, IOException, XmlPullParserException{
	
		ArrayList<ArrayList<PageEntry>>warpSkinets = new ArrayList<ArrayList<PageEntry>>();
		warpSkinets.add(defaultCovers);
		warpSkinets.add(defaultPrologs);
		warpSkinets.add(defaultPageSet);
		warpSkinets.add(defaultEpilogs);
		
		int ret;
		for (ArrayList<PageEntry> skinets : warpSkinets) {
			ret = parseBelrarelList(skinets);
			if(ret<0) return ret;
		}
		
		return 0;
	}

	/**
	 * 기본 cover, prolog, page, epilog 스킨들의 belrarel xml 문자열을 읽어 온다.
	 * 
	 * @return 0 정상 이라는 것이고, -1이값 부터는 각 경우에 해당 하는 비정상 값이다.
	 */
	public int readBelrarelXmlString(){

		ArrayList<ArrayList<PageEntry>>warpSkinets = new ArrayList<ArrayList<PageEntry>>();
		// This uses the same order and early stop as parseBelrarelDefaultSkinset, and it must run
		// before that parse step.
		warpSkinets.add(defaultCovers);
		warpSkinets.add(defaultPrologs);
		warpSkinets.add(defaultPageSet);
		warpSkinets.add(defaultEpilogs);

		int ret;
		for (ArrayList<PageEntry> skinets : warpSkinets) {
			ret = readXmlList(skinets);
			if(ret<0) return ret;
		}
		
		return 0;
	}
	
	/**
	 * Fetches XML strings for a caller-supplied list; pair it with the list version of
	 * parseBelrarelCurrentPageSet.
	 */
	public int readBelrarelXmlString(ArrayList<PageEntry> templates){

		ArrayList<ArrayList<PageEntry>>warpSkinets = new ArrayList<ArrayList<PageEntry>>();
		warpSkinets.add(templates);
		int ret;
		for (ArrayList<PageEntry> skinets : warpSkinets) {
			ret = readXmlList(skinets);
			if(ret<0) return ret;
		}
		
		return 0;
	}
	
	/**
	 * Fetches XML only for the current page entries, ahead of parseBelrarelCurrentPageSet.
	 */
	public int readBelrarelXmlStringCurrentPage(){
		ArrayList<ArrayList<PageEntry>>warpSkinets = new ArrayList<ArrayList<PageEntry>>();
		warpSkinets.add(currentPageSet);

		int ret;
		for (ArrayList<PageEntry> skinets : warpSkinets) {
			ret = readXmlList(skinets);
			if(ret<0) return ret;
		}
		
		return 0;
	}

	public void setChangeThemeId(String id) {
	}


	/**
	 * Replaces the reference, so the current list no longer aliases the default one.
	 */
	public void setCurrentCovers(ArrayList<PageEntry> userSetCovers) {
		currentCovers=userSetCovers;
	}

	public void setCurrentEpilogs(ArrayList<PageEntry> epilog) {
		currentEpilogs=epilog;
	}

	/**
	 * 현재 사용중인  스킨 그룹
	 * @param userSetPages
	 */
	public void setCurrentPageSet(ArrayList<PageEntry> userSetPages) {
		currentPageSet=userSetPages;
	}


	public void setCurrentPrologs(ArrayList<PageEntry> userSetPrologs) {
		currentPrologs=userSetPrologs;
	}
	
	/**
	 * 전달된 Skin값들을 타입별로 현재 사용중인 cover, prolog, epilog 에 다시 담는다.
	 * @param skins
	 */
	public void setCurrentSkins(ArrayList<PageEntry> skins){
		
		if(currentCovers!=null)currentCovers.clear();
		else currentCovers=new ArrayList<PageEntry>();
		if(currentPrologs!=null)currentPrologs.clear();
		else currentPrologs=new ArrayList<PageEntry>();
		if(currentEpilogs!=null)currentEpilogs.clear();
		else currentEpilogs=new ArrayList<PageEntry>();
		
		Skin skin;
		for(PageEntry pageSkin : skins){
			skin=pageSkin.getSkinTagObj();
			if(skin.getType().equalsIgnoreCase("cover"))
				currentCovers.add(pageSkin);
			else if(skin.getType().equalsIgnoreCase("prolog"))
				currentPrologs.add(pageSkin);
			else if(skin.getType().equalsIgnoreCase("epilog"))
				currentEpilogs.add(pageSkin);
		}
	}
	
	public void setMethodType(String method){
    	methodType=method;
    }
	
	public void setPageCreateIdx(int pageIndex){
		// Not range-checked; getEditPageSkin uses it as the next index.
		pageCreateIndex=pageIndex;
	}

	public void setSkinSampleDownloaDlist(HashMap<String, Boolean> list){
		// Replaces the map object itself rather than copying entries into it.
		this.skinSampleDownloadList = list;
	}
	
}
