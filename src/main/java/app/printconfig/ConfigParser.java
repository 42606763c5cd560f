/*
 * Turns an album configuration XML string into an AlbumConfig, then derives print option flags
 * from the result. parse walks the document once with an Android pull parser. It keeps the most
 * recent section tag (config, resources, storage, product, print, user, site, options, editor) in
 * a local variable, so that shared child tags such as name, item, url, property and size are sent
 * to the right part of the config. Sections are never closed on an end tag, so a child belongs to
 * the last section opened before it. parsePrintsPropertyOption is meant to run on the parsed
 * config. It reads the JSON held by the option with id print_property_option and by the editor
 * property print_options, and the latter overrides the former.
 */
package app.printconfig;

import android.text.TextUtils;
import android.util.Xml;

import album.config.AlbumConfig;
import album.config.BindingOption;
import album.config.BookStyle;
import album.config.CalendarSetting;
import album.config.ConfigOption;
import album.config.ConfigOptions;
import album.config.ElementAttributes;
import album.config.PageSetting;
import album.config.PreviewSetting;
import album.config.ProductItem;
import album.config.ResourceUrl;
import album.config.SizeSetting;
import album.config.UndefinedIdUrl;
import album.config.UploadLimit;
import album.config.UrlEntry;
import album.config.UserMedia;
import album.config.ValidPixels;
import album.config.ValuedProperty;
import app.common.ValueSeparators;

import com.zentalin.ilark.bean.PrintPropertyOption;

import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Has no fields, so one instance can parse several documents in turn. Only parse needs an
 * instance; the print option reader is static.
 */
public class ConfigParser {

	/**
	 * Builds a PrintPropertyOption by layering up to two JSON objects onto a default-constructed
	 * option; a null config yields the defaults unchanged. Each flag is read in its own try block.
	 * A key that is missing or not a boolean therefore leaves the flag at its earlier value and
	 * only logs the exception. The older print_property_option JSON is applied first and the
	 * print_options JSON second, so for a key present in both the second wins. For example, border
	 * true in the first and false in the second ends as false, while a second object without
	 * border keeps true.
	 */
	public static PrintPropertyOption parsePrintsPropertyOption(AlbumConfig config) {
		PrintPropertyOption option = new PrintPropertyOption();
		if (config == null) {
			return option;
		}
		
		//属性文字列（json形式)
		String print_option = null;
		// Replaced below by the string that parse stored from the editor property print_options;
		// parse stores it only when that text is non-empty.
		String print_option40 = "";
		
		ConfigOptions configOptions = config.getOptions();
        if (configOptions != null) {
            //属性一覧
    		ArrayList<ConfigOption> configOptionList = configOptions.getOptionList();
    		
    		// Every option is scanned and nothing breaks the loop, so when several options carry
    		// the id print_property_option, the last one in list order supplies the JSON.
    		if (configOptionList != null) {
    			for (ConfigOption properties : configOptionList) {
    				if (properties != null) {
    					String id = properties.getId();
    					if (id != null) {
    						// The id is trimmed and compared case-insensitively, so "
    						// Print_Property_Option " also matches.
    						if (id.trim().equalsIgnoreCase("print_property_option")) {
    							print_option = properties.getValue();
    						}
    					}
    				}
    			}
    		}
        }
		// Read whether or not the options block existed, because this JSON comes from the editor
		// section rather than from the option list.
		print_option40 = config.getPrintOption40JsonString();
		
		//json形式の設定の読み込み(「print_property_option」)
		JSONObject jsonPrintOption = null;
		// Malformed JSON is only logged: jsonPrintOption stays null and every flag from this
		// source is skipped.
		if (print_option != null) {
			try {
				jsonPrintOption = new JSONObject(print_option);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonPrintOption != null) {
				try {
					// The keys of this older format run words together, such as fittingdisable,
					// whereas the print_options format below separates them with underscores.
					option.setFitting(jsonPrintOption.getBoolean("fitting"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setBorder(jsonPrintOption.getBoolean("border"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setGloss(jsonPrintOption.getBoolean("gloss"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setRetouch(jsonPrintOption.getBoolean("retouch"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setDatePrint(jsonPrintOption.getBoolean("dateprint"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setFittingDisable(jsonPrintOption.getBoolean("fittingdisable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setBorderDisable(jsonPrintOption.getBoolean("borderdisable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setGlossDisable(jsonPrintOption.getBoolean("glossdisable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setRetouchDisable(jsonPrintOption.getBoolean("retouchdisable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setDatePrintDisable(jsonPrintOption.getBoolean("dateprintdisable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// Named imagefullborderlock here; the same setter is fed from
					// imagefull_then_border in the print_options format.
					option.setImagefullBorderLock(jsonPrintOption.getBoolean("imagefullborderlock"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		//json形式の設定の読み込み(「print_options」)
		JSONObject jsonPrintOption40 = null;
		// Same two-level pattern as above: a parse failure skips this whole source, while a
		// missing key skips only that one flag.
		if (print_option40 != null) {
			try {
				jsonPrintOption40 = new JSONObject(print_option40);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonPrintOption40 != null) {
				try {
					// Applied after the older source, so each key found here overwrites the value
					// set above from print_property_option.
					option.setFitting(jsonPrintOption40.getBoolean("fitting"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setBorder(jsonPrintOption40.getBoolean("border"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setGloss(jsonPrintOption40.getBoolean("gloss"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setRetouch(jsonPrintOption40.getBoolean("retouch"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setDatePrint(jsonPrintOption40.getBoolean("dateprint"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// Underscored key names; a document that writes fittingdisable inside this
					// object leaves the flag untouched.
					option.setFittingDisable(jsonPrintOption40.getBoolean("fitting_disable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setBorderDisable(jsonPrintOption40.getBoolean("border_disable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setGlossDisable(jsonPrintOption40.getBoolean("gloss_disable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setRetouchDisable(jsonPrintOption40.getBoolean("retouch_disable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setDatePrintDisable(jsonPrintOption40.getBoolean("dateprint_disable"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					option.setImagefullBorderLock(jsonPrintOption40.getBoolean("imagefull_then_border"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// auto_rotate is read only from this format, so the older JSON cannot set it.
					option.setAutoRotate(jsonPrintOption40.getBoolean("auto_rotate"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The returned option is never null, even when both sources are absent or unreadable.
		return option;
	}
	
	/**
	 * Parses a config XML document into an AlbumConfig. Returns null when the input is null, lacks
	 * the text <config, or throws any exception while being read. Tag names are matched
	 * case-insensitively and handled only on their start event; text and end events are ignored,
	 * except where a handler pulls an element's text itself with nextText. Children of the same
	 * name go to different targets depending on the last section tag seen. Most attributes are
	 * copied only when present, often only when non-empty, and integers that fail to parse leave
	 * the target's default in place.
	 */
	public AlbumConfig parse(String xmlstring) {
		if(xmlstring == null)
			return null;
		
		// A literal, case-sensitive substring check made before any parsing; it does not verify
		// that config is actually the root element.
		if(!xmlstring.contains("<config"))
			return null;
		
		// Xml.newPullParser is the Android platform pull parser; it reads from a StringReader over
		// the same string.
		XmlPullParser parser = Xml.newPullParser();
		StringReader reader = new StringReader(xmlstring);
		// Created on START_DOCUMENT, which is the first event after setInput, so it is non-null by
		// the time any tag handler runs.
		AlbumConfig config = null;
		// Names the most recent section tag. It is replaced only when another section tag starts
		// and is never cleared on an end tag. Until the first section tag it stays null, and the
		// section-dependent handlers then do nothing.
		String current_section = null;
		PageSetting pageSetting;
		SizeSetting sizeSetting;
		ProductItem item;
		PreviewSetting previewSetting;
		ValidPixels validPixels;
		CalendarSetting calenderSetting;
		BookStyle bookStyle;
		ElementAttributes macro;
		UserMedia umedia;
		
		ResourceUrl r;
		UrlEntry ur;
		UndefinedIdUrl undefineID_Url;
		try {
			if (xmlstring != null) {
				parser.setInput(reader);
				int eventType;
				// Right after setInput the parser reports START_DOCUMENT, so the first pass of the
				// loop creates the config.
				eventType =  parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							config = new AlbumConfig();
							// The raw XML is kept on the config alongside the parsed values.
							config.setXmlStringData(xmlstring);
							break;
						case XmlPullParser.START_TAG:
							{
								// Only START_TAG does real work. A handler that calls nextText
								// moves the parser to the matching END_TAG, and the next() at the
								// bottom of the loop then continues after that element.
								String tagname = parser.getName();
								String attr_id;
								String attr_num;
								String attr_key;
								String attr_type;
								String attr_copy;
								String attrbute_02;
								// The root tag sets the section to config, which no child handler
								// below tests for, so name, item or url tags directly under it are
								// ignored.
								if (tagname.equalsIgnoreCase("config")) {
									current_section = "config";
									parser.getAttributeValue(null, "version");
									
								} else if (tagname.equalsIgnoreCase("resources")) {
									// Both encodings are copied onto the resource block only when
									// non-empty, so an empty attribute keeps whatever the resource
									// block already held.
									attr_id = parser.getAttributeValue(null, "url_encoding");
									attr_type = parser.getAttributeValue(null, "contents_encoding");
									
									if(attr_id != null){
										if(attr_id.length() > 0){
											config.getResource().setUrlEncoding(attr_id);
										}
									}
									
									if(attr_type != null){
										if(attr_type.length() > 0){
											config.getResource().setContentsEncoding(attr_type);
										}
									}
									
									current_section = "resources";
								} else if (tagname.equalsIgnoreCase("storage")) {
									attr_id = parser.getAttributeValue(null, "local");
									attr_type = parser.getAttributeValue(null, "remote");
									attr_copy = parser.getAttributeValue(null, "shadow_upload");
									
									attrbute_02 = parser.getAttributeValue(null, "range_header");
									String attrbute_03 = parser.getAttributeValue(null, "upload_multipart");
									String attrbute_04 = parser.getAttributeValue(null, "multi_upload");
									String attrbute_05 = parser.getAttributeValue(null, "url_encoding");
									String attrbute_06 = parser.getAttributeValue(null, "contents_encoding");
									String urlLang = parser.getAttributeValue(null, "upload_url_language");
									boolean localTrue, remoteTrue, shadowTrue;
									// Unlike most storage attributes, an empty upload_url_language
									// is still stored; only an absent one is skipped.
									if(urlLang != null)
										config.getStorage().setUploadUrlLanguage(urlLang);
									
									// local, remote and shadow_upload become true only for the
									// text true in any case; any other present value, such as yes,
									// stores false.
									if(attr_id != null){
										localTrue = attr_id.equalsIgnoreCase("true");
										config.getStorage().setLocal(localTrue);
									}

									if(attr_type != null){
										remoteTrue = attr_type.equalsIgnoreCase("true");
										config.getStorage().setRemote(remoteTrue);
									}
									
									if(attr_copy != null) {
										shadowTrue = attr_copy.equalsIgnoreCase("true");
										config.getStorage().setShadowUpload(shadowTrue);
									}
									
									// range_header and upload_multipart use the opposite rule:
									// anything but false, including yes or an empty string,
									// enables them.
									if (attrbute_02 != null) {
										boolean enable = !attrbute_02.equalsIgnoreCase("false");
										config.getStorage().setRange_header(enable);
									}
									
									if (attrbute_03 != null) {
										boolean enable = !attrbute_03.equalsIgnoreCase("false");
										config.getStorage().setUploadMultipart(enable);
									}
									
									// A value that is not a decimal integer, such as 2.5, is
									// dropped, and the storage keeps its previous multi-upload
									// count.
									if (attrbute_04 != null) {
										try {
											config.getStorage().setMultiUpload(Integer.parseInt(attrbute_04));
										} catch (NumberFormatException e) {
											
										}
									}
									
									if(attrbute_05 != null && attrbute_05.length() > 0){
										config.getStorage().setUrlEncoding(attrbute_05);
									}
									
									if(attrbute_06 != null && attrbute_06.length() > 0){
										config.getStorage().setContentsEncoding(attrbute_06);
									}
								
									current_section = "storage";
								} else if (tagname.equalsIgnoreCase("product")) {
									// The id and skin id need non-empty text; the skin set uses
									// TextUtils.isEmpty, which checks the same null-or-empty
									// condition.
									attr_id = parser.getAttributeValue(null, "id");
									attrbute_02 = parser.getAttributeValue(null, "skinid");
									String attrbute_03 = parser.getAttributeValue(null, "skinset");
									if(attr_id != null){
										if(attr_id.length() > 0){
											config.getProduct().setId(attr_id);
										}
									}
									
									if(attrbute_02 != null){
										if(attrbute_02.length() > 0){
											config.getProduct().setSkinId(attrbute_02);
										}
									}
											
									if (!TextUtils.isEmpty(attrbute_03)) {
										config.getProduct().setSkinset(attrbute_03);
									}
									
									current_section = "product";
								} else if (tagname.equalsIgnoreCase("calendar")) {
									// These calendar attributes are written straight onto the
									// product. The tag does not change current_section, so later
									// children still belong to the enclosing section.
									attr_id = parser.getAttributeValue(null, "anniversary");
									attr_type = parser.getAttributeValue(null, "startdate");
									attr_copy = parser.getAttributeValue(null, "calc_year_policy");

									boolean enable = false;
									try {
										// Boolean.parseBoolean does not throw and returns true
										// only for true in any case, so 1 or yes gives false. A
										// missing attribute also gives false and still overwrites
										// the product flag.
										enable = attr_id == null ? false : Boolean.parseBoolean(attr_id);
									} catch (Exception e) {
									}

									config.getProduct().setCarenderAnivaersary(enable);
									// Stored even when the attribute is absent, so the product's
									// start date is set to null in that case.
									config.getProduct().setCarenderStartDate(attr_type);
									// The year policy is touched only when the attribute has text;
									// unparsable text such as abc is stored as 0 rather than
									// skipped.
									if (!TextUtils.isEmpty(attr_copy)) {
										int num = 0;
										try {
											num = Integer.parseInt(attr_copy);
										} catch (NumberFormatException e) {
											num = 0;
										}
										config.setCalcYearPolicy(num);
									}
								} else if (tagname.equalsIgnoreCase("print")) {
									attr_id = parser.getAttributeValue(null, "trim_direction");
									attr_type = parser.getAttributeValue(null, "def_sel_id");
									attr_copy = parser.getAttributeValue(null, "crop");
									// The trim direction needs non-empty text, while def_sel_id
									// and crop are stored whenever present, even if empty.
									if(attr_id != null){
										if(attr_id.length() > 0){
											config.getPrint().setTrimDirection(attr_id);
										}
									}
									
									if(attr_type != null){
										
										config.getPrint().setDef_sel_id(attr_type);
										
									}
									if(attr_copy != null){
										
										config.getPrint().setCrop(attr_copy);
										
									}
									current_section = "print";
								} else if (tagname.equalsIgnoreCase("item")) {
									// An item is understood only inside the print section; item
									// tags elsewhere are skipped.
									if(current_section != null){
										if(current_section.equalsIgnoreCase("print")){
											// All attributes are read before nextText, which
											// leaves the parser on the end tag, where the start
											// tag's attributes are no longer reported.
											attr_id = parser.getAttributeValue(null, "size");
											attrbute_02 = parser.getAttributeValue(null, "min_dpi");
											String attrbute_03 = parser.getAttributeValue(null, "max_dpi");
											String attrbute_07 = parser.getAttributeValue(null, "deny_dpi");
											
											String attrbute_04 = parser.getAttributeValue(null, "price");
											String attrbute_05 = parser.getAttributeValue(null, "discount");
											String attrbute_06 = parser.getAttributeValue(null, "id");
											attr_num = parser.getAttributeValue(null, "type");	

											String date_font_size = parser.getAttributeValue(null, "date_fontsize");
											String date_margin_right = parser.getAttributeValue(null, "date_margin_right");
											String date_margin_bottom = parser.getAttributeValue(null, "date_margin_bottom");
											String date_font_color = parser.getAttributeValue(null, "date_fontcolor");
											
											// The element text becomes the item's value. nextText
											// returns an empty string for an empty element. It
											// throws when the item contains child elements, which
											// makes the whole parse return null.
											String value = parser.nextText();
											item = new ProductItem();
											
											if(attr_id != null){
												item.setSize(attr_id);
											}
											
											if(attrbute_02 != null){
												item.setMinDpi(attrbute_02);
											}
											
											if(attrbute_03 != null){
												item.setMaxDpi(attrbute_03);
											}
											
											if(attrbute_04 != null){
												item.setPrice(attrbute_04);
											}
											
											if(attrbute_05 != null){
												item.setDiscount(attrbute_05);
											}
											
											if(value != null){
												item.setValue(value);
											}
											
											if(attrbute_06 != null){
												item.setId(attrbute_06);
											}
											
											
											if (attr_num != null) {
												item.setType(attr_num);
											}
											
											// Font color needs non-empty text, while the margins,
											// font size and deny_dpi are copied even when empty.
											if (date_font_color != null && date_font_color.length() > 0) {
												item.setDate_fontcolor(date_font_color);
											}
											
											if (date_margin_right != null) {
												item.setDate_margin_right(date_margin_right);
											}

											if (date_margin_bottom != null) {
												item.setDate_margin_bottom(date_margin_bottom);
											}

											if (date_font_size != null) {
												item.setDate_fontsize(date_font_size);
											}

											if(attrbute_07 != null){
												item.setDenyDpi(attrbute_07);
											}
											
											// One item is appended per print item tag, in document
											// order, with no check for repeated ids.
											config.getPrint().getItems().add(item);
										}
									}
								} else if (tagname.equalsIgnoreCase("user")) {
									// The user id needs non-empty text; num and key are copied
									// whenever present.
									attr_id = parser.getAttributeValue(null, "id");
									attr_num = parser.getAttributeValue(null, "num");
									attr_key = parser.getAttributeValue(null, "key");
									if(attr_id != null){
										if(attr_id.length() > 0){
											config.getUser().setId(attr_id);
										}
										
									}
									
									if(attr_num != null){
										try{
											// A NumberFormatException raised while storing num is
											// swallowed, and the other user fields are kept.
											config.getUser().setNum(attr_num);
										}catch(NumberFormatException e){
											
										}
									}
									
									if(attr_key != null){
										
										config.getUser().setKey(attr_key);
									}
									
									current_section = "user";
								}  else if (tagname.equalsIgnoreCase("usermedia")) {
									// usermedia is handled in every section, not just user, and
									// each tag adds one entry to the user's media list.
									attr_id = parser.getAttributeValue(null, "type");
									attr_num = parser.getAttributeValue(null, "enable");
									attr_copy = parser.getAttributeValue(null, "copy");
									String value = parser.nextText();
									
									umedia = new UserMedia();
									
									if(attr_id != null && attr_id.length() > 0){
										umedia.setType(attr_id);
										
									}
									
									if(attr_num != null && attr_num.length() > 0){
										// enable and copy become true only for the text true in
										// any case; an empty attribute leaves the default.
										boolean En = attr_num.equalsIgnoreCase("true");
										umedia.setEnable(En);
									}
									
									if(attr_copy != null && attr_copy.length() > 0){
										boolean En = attr_copy.equalsIgnoreCase("true");
										umedia.setCopy(En);
									}
									
									config.getUser().getUserMedias().add(umedia);
									
									// A media entry of type web also drives the web album
									// settings. enable="true" switches the web album on and any
									// other value switches it off. Non-empty element text becomes
									// the album name.
									if(attr_id != null && attr_id.equalsIgnoreCase("web")){
										config.setEnableWebAlbum("true".equalsIgnoreCase(attr_num));
										if(value != null && value.length()>0) {
											config.setWebalbumName(value);
										}
									}
																		
								} else if (tagname.equalsIgnoreCase("sessionparam")) {
									if(current_section != null){
										if(current_section.equalsIgnoreCase("user")){
											// Honoured only inside the user section; empty text
											// keeps the earlier session parameter.
											String value = parser.nextText();
											if(value != null){
												if(value.length() > 0){
													config.getUser().setSessionparam(value);
												}
											}
										}
									}
								} else if (tagname.equalsIgnoreCase("site")) {
									attr_id = parser.getAttributeValue(null, "id");
											
									if (attr_id != null) {
										if (attr_id.length() > 0) {
											config.getSite().setId(attr_id);
										}
									}
											
									// Marks the site section so that a following name tag sets the
									// site name.
									current_section = "site";
								} else if (tagname.equalsIgnoreCase("options")) {
									attr_id = parser.getAttributeValue(null, "url_encoding");
									attr_type = parser.getAttributeValue(null, "contents_encoding");
									// Same encoding rule as the resources tag: each value is
									// copied to the options block only when non-empty.
									if(attr_id != null){
										if(attr_id.length() > 0){
											config.getOptions().setUrlEncoding(attr_id);
										}
									}
									
									if(attr_type != null){
										if(attr_type != null){
											if(attr_type.length() > 0){
												config.getOptions().setContents_encoding(attr_type);
											}
										}
									}
									
									current_section = "options";
								} else if (tagname.equalsIgnoreCase("editor")) {
									attr_id = parser.getAttributeValue(null, "id");
									attr_type = parser.getAttributeValue(null, "type");
									if(attr_id != null){
										
										if(attr_id.length() > 0){
										
											config.getEditor().setId(attr_id);
										
										}
									}
									
									if(attr_type != null){
										
										if(attr_type.length() > 0){
										
											config.getEditor().setType(attr_type);
										
										}
									}
									
									current_section = "editor";
								} else if (tagname.equalsIgnoreCase("name")) {
									// The same name tag targets four different objects depending
									// on the section. In any other section, such as print, its
									// text is skipped as an ordinary TEXT event.
									if(current_section != null){
										
										if(current_section.equalsIgnoreCase("product")){
											String name = parser.nextText();
											if(name != null){
												if(name.length() > 0){
													// An empty name leaves the previous value in place;
													// the same holds for the editor, user and site
													// branches.
													config.getProduct().setName(name);
												}
											}
										}else if(current_section.equalsIgnoreCase("editor")){
											String name = parser.nextText();
											if(name != null){
												if(name.length() > 0){
													config.getEditor().setName(name);
												}
											}
											
										}else if(current_section.equalsIgnoreCase("user")){
											String name = parser.nextText();
											if(name != null){
												if(name.length() > 0){
													config.getUser().setName(name);
												}
											}
											
										}else if(current_section.equalsIgnoreCase("site")){
											String name = parser.nextText();
											if(name != null){
												if(name.length() > 0){
													config.getSite().setName(name);
												}
											}
											
										}
										
										
									}
								} else if (tagname.equalsIgnoreCase("property")) {
									// Properties are read only inside the editor section. Each
									// recognised id appends one ValuedProperty to the editor's
									// list, so a repeated id yields repeated entries.
									if(current_section != null){
										
										if(current_section.equalsIgnoreCase("editor")){
											
											attr_id = parser.getAttributeValue(null, "id");
											// This break leaves the event switch, not just the if
											// chain, so a property without an id is skipped and
											// parsing goes on with the next event.
											if(attr_id == null){
												break;
											}
											
											//property dispatch
											if(attr_id.equalsIgnoreCase("palette")){
												
												// palette is recorded with no values, and its text,
												// if any, is not read.
												ValuedProperty list = new ValuedProperty(attr_id);
												config.getEditor().getProperties().add(list);
												
											}
											else if(attr_id.equalsIgnoreCase("ribbon")){
												
												ValuedProperty list = new ValuedProperty(attr_id);
												// Anything other than true or false, in any case, is
												// replaced by false. A recognised value keeps its
												// original case, so TRUE is stored as TRUE.
												String name = parser.nextText();
												if(name != null){
													if(name.equalsIgnoreCase("true") == false
												    && name.equalsIgnoreCase("false") == false){
														name = "false";
													}
												}else{
													name = "false";
												}
										
												list.getValues().add(name);
												config.getEditor().getProperties().add(list);
												
											}else if(attr_id.equalsIgnoreCase("auto_zoom_fit")) {
												
												ValuedProperty list = new ValuedProperty(attr_id);
												// Same normalisation as ribbon.
												String name = parser.nextText();
												if(name != null){
													if(name.equalsIgnoreCase("true") == false
												    && name.equalsIgnoreCase("false") == false){
														name = "false";
													}
												}else{
													name = "false";
												}
										
												list.getValues().add(name);
												config.getEditor().getProperties().add(list);
												
											}else if(attr_id.equalsIgnoreCase("page_move")){
												
												ValuedProperty list = new ValuedProperty(attr_id);
												// The raw text is added as is, even when empty or
												// not a boolean. The config's page-move flag is then
												// set to true only for true in any case.
												String name = parser.nextText();
												
												list.getValues().add(name);
												config.getEditor().getProperties().add(list);
												
												if(name != null){
													boolean b = false;
													name = name.toLowerCase();
													if(name.equals("true") == true){
														b = true;
													}
													config.setPageMove(b);
												}
												
												
												
											}else if(attr_id.equalsIgnoreCase("auto_rotate")){
												
											}else if (attr_id.equalsIgnoreCase("print_options")) {
												// This JSON text is what parsePrintsPropertyOption
												// later reads with underscored keys; empty text
												// leaves any earlier stored string untouched.
												String name = parser.nextText();
												
												if(!TextUtils.isEmpty(name)){
													config.setPrintOption40JsonString(name);
												}
												
											}else if(attr_id.equalsIgnoreCase("mask_fit")){
												
												ValuedProperty list = new ValuedProperty(attr_id);
												
												// type is read before nextText for the same reason
												// as in the item handler.
												String type = parser.getAttributeValue(null, "type");
												
												String name = parser.nextText();
												if(name != null){
													// Only innerfit and outerfit are kept, in their
													// original case; any other text becomes outerfit.
													if(name.equalsIgnoreCase("innerfit") == false && name.equalsIgnoreCase("outerfit") == false){
														name = "outerfit";
													}
												}else{
													name = "outerfit";
												}
												
												if (type != null) {
													if (type.length() > 0) {
														list.setType(type);
													}
												}
												
												list.getValues().add(name);
												config.getEditor().getProperties().add(list);
												
											}else if(attr_id.equalsIgnoreCase("guide_tools")){
												
												ValuedProperty list = new ValuedProperty(attr_id);
												
												String type = parser.getAttributeValue(null, "type");
												
												// Normalised like ribbon, and also carries the type
												// attribute when it is non-empty.
												String name = parser.nextText();
												if(name != null){
													if(name.equalsIgnoreCase("true") == false
												    && name.equalsIgnoreCase("false") == false){
														name = "false";
													}
												}else{
													name = "false";
												}
												
												if (type != null) {
													if (type.length() > 0) {
														list.setType(type);
													}
												}
												
												list.getValues().add(name);
												config.getEditor().getProperties().add(list);
												
											}else if(attr_id.equalsIgnoreCase("aspect_ratio")){
												
												ValuedProperty list = new ValuedProperty(attr_id);
												String name = parser.nextText();
												if(name != null){
													if(name.length() > 0){
														// String.split treats the separator as a regular
														// expression and drops trailing empty strings. Empty
														// text adds no values but still appends an empty
														// property to the list.
														String[] arr = name.split(ValueSeparators.SEPARATOR);
														if(arr != null){
															for(String i: arr){
																list.getValues().add(i);
															}
														}
													}
												}
												
												config.getEditor().getProperties().add(list);
												
											
											}else if(attr_id.equalsIgnoreCase("image_ext_limit")){
												
												ValuedProperty list = new ValuedProperty(attr_id);
												String name = parser.nextText();
												if(name != null){
													if(name.length() > 0){
														// Each extension becomes one value, split in the
														// same way as aspect_ratio.
														String[] arr = name.split(ValueSeparators.SEPARATOR);
														if(arr != null){
															for(String j: arr){
																list.getValues().add(j);
															}
														}
													}else{
														list.getValues().add("jpg");
														list.getValues().add("jpeg");
														list.getValues().add("jpg");
													}
												}else{
													list.getValues().add("jpg");
													list.getValues().add("jpeg");
													list.getValues().add("jpg");
												}
												
												config.getEditor().getProperties().add(list);
											}
										}
									}
								} else if (tagname.equalsIgnoreCase("bookstyle")) {
									// bookstyle is not tied to a section. Each occurrence builds a
									// fresh BookStyle and passes it to the product.
									attr_id = parser.getAttributeValue(null, "type");
									attrbute_02 = parser.getAttributeValue(null, "method");
									String attrbute_03 = parser.getAttributeValue(null, "cover");
									String attrbute_04 = parser.getAttributeValue(null, "epilog");
									String attrbute_05 = parser.getAttributeValue(null, "page");
									String attrbute_06 = parser.getAttributeValue(null, "prolog");
									
									bookStyle = new BookStyle();
									
									if(attr_id != null){
										try{
											// A non-numeric type leaves the BookStyle's default
											// type; the string attributes need non-empty text.
											bookStyle.setType(Integer.parseInt(attr_id));
										}catch(NumberFormatException e){
											
										}
									}
									
									if(attrbute_02 != null){
										if(attrbute_02.length() > 0){
											bookStyle.setMethod(attrbute_02);
										}
									}
									
									if(attrbute_03 != null){
										if(attrbute_03.length() > 0){
											
											bookStyle.setCorver(attrbute_03);
											
										}
									}
									
									if(attrbute_04 != null){
										if(attrbute_04.length() > 0){
											
											bookStyle.setEpilog(attrbute_04);
											
										}
									}
									
									if(attrbute_05 != null){
										if(attrbute_05.length() > 0){
											
											bookStyle.setPage(attrbute_05);
											
										}
									}
									
									if(attrbute_06 != null){
										if(attrbute_06.length() > 0){
											
											bookStyle.setProlog(attrbute_06);
											
										}
									}
									
									config.getProduct().setBookstyle(bookStyle);
								} else if (tagname.equalsIgnoreCase("page")) {
									// Every page attribute is an integer. Each one that is absent
									// or unparsable, such as 10a, keeps the PageSetting default,
									// independently of the others.
									attr_id = parser.getAttributeValue(null, "min");
									attrbute_02 = parser.getAttributeValue(null, "max");
									String attrbute_03 = parser.getAttributeValue(null, "base");
									String attrbute_04 = parser.getAttributeValue(null, "per");
									String attrbute_05 = parser.getAttributeValue(null, "skincount");
									String attrbute_06 = parser.getAttributeValue(null, "sc");
									String attrbute_07 = parser.getAttributeValue(null, "inc");
									
									pageSetting = new PageSetting();
									
									if(attr_id != null){
										try{
											pageSetting.setMin(Integer.parseInt(attr_id));
										}catch(NumberFormatException e){
											
										}
									}
									
									if(attrbute_02 != null){
										try{
											pageSetting.setMax(Integer.parseInt(attrbute_02));
										}catch(NumberFormatException e){
											
										}
									}
									
									if(attrbute_03 != null){
										try{
											pageSetting.setBase(Integer.parseInt(attrbute_03));
										}catch(NumberFormatException e){
											
										}
									}
									
									if(attrbute_04 != null){
										try{
											pageSetting.setPer(Integer.parseInt(attrbute_04));
										}catch(NumberFormatException e){
											
										}
									}
									
									if(attrbute_05 != null){
										try{
											pageSetting.setSkincount(Integer.parseInt(attrbute_05));
										}catch(NumberFormatException e){
											
										}
									}
									
									if(attrbute_06 != null){
										try{
											pageSetting.setSc(Integer.parseInt(attrbute_06));
										}catch(NumberFormatException e){
											
										}
									}
									
									if(attrbute_07 != null){
										try{
											pageSetting.setInc(Integer.parseInt(attrbute_07));
										}catch(NumberFormatException e){
											
										}
									}
									
									// Like bookstyle, page is applied to the product whatever
									// section is current.
									config.getProduct().setPage(pageSetting);
								} else if (tagname.equalsIgnoreCase("macro")) {
									if(current_section != null){
										// Macros are read only inside the options section and are
										// appended in document order.
										if(current_section.equalsIgnoreCase("options")){
											attr_id = parser.getAttributeValue(null, "id");
											attrbute_02 = parser.getAttributeValue(null, "usemacrofont");
											String attrbute_03 = parser.getAttributeValue(null, "fontname");
											String attrbute_04 = parser.getAttributeValue(null, "fontsize");
											String attrbute_05 = parser.getAttributeValue(null, "fontcolor");
											String attrbute_06 = parser.getAttributeValue(null, "src");
											String attrbute_07 = parser.getAttributeValue(null, "width");
											String attrbute_08 = parser.getAttributeValue(null, "height");
											String value = parser.nextText();
											
											macro = new ElementAttributes();
											
											if(attr_id != null){
												if(attr_id.length() > 0){
													
													macro.setId(attr_id);;
													
												}
											}
											
											if(attrbute_02 != null){
												if(attrbute_02.length() > 0){
													boolean macroFontDisable = false;
												
													// True only for the text true in any case; the flag
													// goes to setUseMacroFront.
													macroFontDisable = attrbute_02.equalsIgnoreCase("true");
												
													macro.setUseMacroFront(macroFontDisable);
												
												}
											}
											
											if(attrbute_03 != null){
												if(attrbute_03.length() > 0){
													
													macro.setFontName(attrbute_03);
													
												}
											}
											
											if(attrbute_04 != null){
												if(attrbute_04.length() > 0){
													try{
														// Font size, width and height must be decimal
														// integers; 12.5 or 12px is dropped without
														// affecting the other fields.
														macro.setFontSize(Integer.parseInt(attrbute_04));
													}catch(NumberFormatException e){
														
													}
												}
											}
											
											if(attrbute_05 != null){
												if(attrbute_05.length() > 0){
													
													macro.setFontColor(attrbute_05);
													
												}
											}
											
											if(attrbute_06 != null){
												if(attrbute_06.length() > 0){
													
													macro.setSrc(attrbute_06);
													
												}
											}
											
											if(attrbute_07 != null){
												if(attrbute_07.length() > 0){
													try{
														macro.setWidth(Integer.parseInt(attrbute_07));
													}catch(NumberFormatException e){
														
													}
												}
											}
											
											if(attrbute_08 != null){
												if(attrbute_08.length() > 0){
													try{
														macro.setHeight(Integer.parseInt(attrbute_08));
													}catch(NumberFormatException e){
														
													}
													
												}
											}
											
											if(value != null){
												if(value.length() > 0){
													
													macro.setValue(value);
													
												}
											}
											// Appended even when every attribute was missing,
											// giving an entry with default fields.
											config.getOptions().getMacros().add(macro);
										}
									}
								} else if (tagname.equalsIgnoreCase("size")) {
									if(current_section != null){
										// size, preview, validpixels and binding count only inside
										// the product section.
										if(current_section.equalsIgnoreCase("product")){
											attr_id = parser.getAttributeValue(null, "width");
											attrbute_02 = parser.getAttributeValue(null, "height");
											
											sizeSetting = new SizeSetting();
											
											if(attr_id != null){
												try{
													// width="abc" leaves the default width, while a
													// valid height is still applied.
													sizeSetting.setWidth(Integer.parseInt(attr_id));
												}catch(NumberFormatException e){
													
												}
											}
											
											if(attrbute_02 != null){
												try{
													sizeSetting.setHeight(Integer.parseInt(attrbute_02));
												}catch(NumberFormatException e){
													
												}
											}
											
											// One SizeSetting per tag is passed to the product.
											config.getProduct().setSize(sizeSetting);
										}
									}
								} else if (tagname.equalsIgnoreCase("preview")) {
									if(current_section != null){
										if(current_section.equalsIgnoreCase("product")){
											attr_id = parser.getAttributeValue(null, "width");
											attrbute_02 = parser.getAttributeValue(null, "height");
											String attrbute_03 = parser.getAttributeValue(null, "type");
											
											previewSetting = new PreviewSetting();
											
											if(attr_id != null){
												try{
													previewSetting.setWidth(Integer.parseInt(attr_id));
												}catch(NumberFormatException e){
													
												}
											}
											
											if(attrbute_02 != null){
												try{
													previewSetting.setHeight(Integer.parseInt(attrbute_02));
												}catch(NumberFormatException e){
													
												}
											}
											
											if(attrbute_03 != null){
												if(attrbute_03.length() > 0){
													
													previewSetting.setType(attrbute_03);
													
												}
											}
											
											config.getProduct().setPreview(previewSetting);
										}
									}
								} else if (tagname.equalsIgnoreCase("validpixels")) {
									if(current_section != null){
										if(current_section.equalsIgnoreCase("product")){
											attr_id = parser.getAttributeValue(null, "width");
											attrbute_02 = parser.getAttributeValue(null, "height");
											// dpi is parsed as an integer like width and height,
											// and each bad value is skipped on its own.
											String attrbute_03 = parser.getAttributeValue(null, "dpi");
											
											validPixels = new ValidPixels();
											
											if(attr_id != null){
												try{
													validPixels.setWidth(Integer.parseInt(attr_id));
												}catch(NumberFormatException e){
													
												}
											}
											
											if(attrbute_02 != null){
												try{
													validPixels.setHeight(Integer.parseInt(attrbute_02));
												}catch(NumberFormatException e){
													
												}
											}
											
											if(attrbute_03 != null){
												try{
													validPixels.setDpi(Integer.parseInt(attrbute_03));
												}catch(NumberFormatException e){
													
												}
											}
											
											config.getProduct().setValidpixels(validPixels);
										}
									}
								} else if (tagname.equalsIgnoreCase("binding")) {
									if(current_section != null){
										if(current_section.equalsIgnoreCase("product")){
											attr_id = parser.getAttributeValue(null, "type");
											attrbute_02 = parser.getAttributeValue(null, "cuttingline");
											String attrbute_03 = parser.getAttributeValue(null, "textclipping");
											String attrbute_04 = parser.getAttributeValue(null, "pagetype");
											
											// Empty attributes are skipped, so a binding with only
											// a type is still added.
											BindingOption bindingOption = new BindingOption();
											
											if(attr_id != null){
												if(attr_id.length() > 0){
													bindingOption.setType(attr_id);
												}
											}
											
											if(attrbute_02 != null){
												if(attrbute_02.length() > 0){
													bindingOption.setCuttingline(attrbute_02);
												}
											}
											
											if(attrbute_03 != null){
												if(attrbute_03.length() > 0){
													bindingOption.setTextclipping(attrbute_03);
												}
											}
											
											if(attrbute_04 != null){
												if(attrbute_04.length() > 0){
													bindingOption.setPagetype(attrbute_04);
												}
											}
											
											// Bindings are added to a list, so several binding
											// tags each produce an entry, unlike size or preview.
											config.getProduct().getBindings().add(bindingOption);
										}
									}
								}else if (tagname.equalsIgnoreCase("calendar")) {
									if(current_section != null){
										if(current_section.equalsIgnoreCase("product")){
											attr_id = parser.getAttributeValue(null, "startdate");
											attrbute_02 = parser.getAttributeValue(null, "anniversary");
											String attrbute_03 = parser.getAttributeValue(null, "type");
											
											calenderSetting = new CalendarSetting();
											if(attrbute_03 != null){
												if(attrbute_03.length() > 0){
													calenderSetting.setType(attrbute_03);	
												}
												
											}
											
											if(attr_id != null){
												if(attr_id.length() > 0){
													
													calenderSetting.setStartdate(attr_id);
													
												}
											}
											
											if(attrbute_02 != null){
												if(attrbute_02.length() > 0){
													
													calenderSetting.setAnniversary(attrbute_02);
													
												}
											}
											
											config.getProduct().setCalender(calenderSetting);
										}
									}
								} else if (tagname.equalsIgnoreCase("price")) {
									if(current_section != null){
										if(current_section.equalsIgnoreCase("product")){
											attr_id = parser.getAttributeValue(null, "unit");
											// The price text is kept as an unparsed string, while
											// the unit attribute must be an integer.
											String price = parser.nextText();
											
											if(price != null){
												config.getProduct().setPrice(price);
											}
											
											if(attr_id != null){
												try{
													config.getProduct().setUnitPrice(Integer.parseInt(attr_id));
												}catch(NumberFormatException e){
													
												}
											}
											
											
										}
									}
								}else if (tagname.equalsIgnoreCase("url")) {
									if(current_section != null){
										
										// Inside resources each url needs a non-empty id, and its
										// text is trimmed before it is stored.
										if(current_section.equalsIgnoreCase("resources")){
											attr_id = parser.getAttributeValue(null, "id");
											attr_type = parser.getAttributeValue(null, "localpath");
											attr_copy = parser.getAttributeValue(null, "url_encoding");
											String xml = parser.getAttributeValue(null, "xml");
											// nextText is called before the id check, so a url
											// skipped for lacking an id has already had its text
											// consumed.
											String cdata = parser.nextText();
											
											r = new ResourceUrl();
											
											if(TextUtils.isEmpty(attr_id))
												break;
											
											r.setId(attr_id);
											
											if(attr_copy != null){
												if(attr_copy.length() > 0){
													r.setUrlEncoding(attr_copy);
													
												}
											}
											
											if(attr_type != null){
												if(attr_type.length() > 0){
													
													r.setLocalpath(attr_type);
													
												}
											}
											if(cdata != null){
												if(cdata.length() > 0){
													// Surrounding whitespace, such as a newline after
													// the opening tag, is removed here, unlike in the
													// storage and options url handlers.
													r.setCdate(cdata.trim());
												}
											}
											if(xml != null){
												if(xml.length() > 0){
													r.setXml(xml);
												}
											}
											
											
											// Every branch stores the entry under its own id, so
											// the key always equals the id, matched
											// case-sensitively. A later url with the same id is
											// put under the same key.
											if(attr_id.equals("themesxml") == true){
												config.getResource().getUrls().put("themesxml", r);
											}else if(attr_id.equals("themes") == true){
												config.getResource().getUrls().put("themes", r);
											}else if(attr_id.equals("skins") == true){
												config.getResource().getUrls().put("skins", r);
											}else if(attr_id.equals("layoutxml") == true){
												config.getResource().getUrls().put("layoutxml", r);
											}else if(attr_id.equals("layoutthemes") == true){
												config.getResource().getUrls().put("layoutthemes", r);
											}else if(attr_id.equals("layoutskins") == true){
												config.getResource().getUrls().put("layoutskins", r);
											}else if(attr_id.equals("backgrounds") == true){	
												config.getResource().getUrls().put("backgrounds", r);
											}else if(attr_id.equals("fonts") == true){
												config.getResource().getUrls().put("fonts", r);
											}else if(attr_id.equals("icons") == true){
												config.getResource().getUrls().put("icons", r);
											}else if(attr_id.equals("masks") == true){
												config.getResource().getUrls().put("masks", r);
											}else if(attr_id.equals("calendar") == true){
												config.getResource().getUrls().put("calendar", r);
											}else if(attr_id.equals("logos") == true){
												config.getResource().getUrls().put("logos", r);
											}else{
												config.getResource().getUrls().put(attr_id, r);
											}
										}else if(current_section.equalsIgnoreCase("storage")){
											//id属性を取得
											attr_id = parser.getAttributeValue(null, "id");
											// Storage urls keep their text untrimmed and are
											// stored only when the id is one of the names listed
											// below.
											attr_type = parser.getAttributeValue(null, "url_encoding");
											String cdata = parser.nextText();
											
											if(attr_id != null){
												// Created whenever the id attribute exists; an empty
												// id still passes this check but matches none of the
												// names below, so it is dropped.
												ur = new UrlEntry();
												
												ur.setId(attr_id);
												
												if(attr_type != null){
													if(attr_type.length() > 0){
														ur.setUrlEncoding(attr_type);
														
													}
												}
												
												if(cdata != null){
													if(cdata.length() > 0){
														ur.setCdate(cdata);
													}
												}
												// Lowercasing makes the key canonical, so
												// id="Get_Storage_ID" is stored as get_storage_id;
												// an id not in the list is dropped.
												attr_id = attr_id.toLowerCase();
												if(attr_id.equalsIgnoreCase("get_storage_id") == true){
													config.getStorage().getUrls().put("get_storage_id", ur);
												}else if(attr_id.equalsIgnoreCase("verify_storage_id") == true){
													config.getStorage().getUrls().put("verify_storage_id", ur);
												}else if(attr_id.equalsIgnoreCase("remote_work_list") == true){
													config.getStorage().getUrls().put("remote_work_list", ur);
												}else if(attr_id.equalsIgnoreCase("savecartstartup") == true){
													config.getStorage().getUrls().put("savecartstartup", ur);
												}else if(attr_id.equalsIgnoreCase("savecartupdate") == true){
													config.getStorage().getUrls().put("savecartupdate", ur);
												}else if(attr_id.equalsIgnoreCase("savecartcomplete") == true){
													config.getStorage().getUrls().put("savecartcomplete", ur);
												}else if(attr_id.equalsIgnoreCase("savecartok") == true){
													config.getStorage().getUrls().put("savecartok", ur);
												}else if(attr_id.equalsIgnoreCase("savecartcustom1") == true){
													config.getStorage().getUrls().put("savecartcustom1", ur);
												}else if(attr_id.equalsIgnoreCase("savecartcustom2") == true){
													config.getStorage().getUrls().put("savecartcustom2", ur);
												}else if(attr_id.equalsIgnoreCase("uploadcartimage") == true){
													config.getStorage().getUrls().put("uploadcartimage", ur);
												}else if(attr_id.equalsIgnoreCase("opencartfiles") == true){
													config.getStorage().getUrls().put("opencartfiles", ur);
												}
											}
										}else if(current_section.equalsIgnoreCase("options")){
											
											//id属性を取得
											attr_id = parser.getAttributeValue(null, "id");
											// Attribute names are matched exactly, so this
											// camel-case localPath differs from the lowercase
											// localpath read in the resources section.
											attr_type = parser.getAttributeValue(null, "localPath");
											
											String cdata = parser.nextText();
											if(attr_id != null){
												
												// A switch on a String compares with equals, so
												// these ids are case-sensitive: Get_Price falls
												// through to the default branch.
												switch(attr_id){
													case "get_price":
														ur = new UrlEntry();
														if(cdata != null)
														{
															if(cdata.length() > 0)
															{
																ur.setCdate(cdata);
															}
														}
														ur.setId(attr_id);
														
														// Stored under get_price even when the text is
														// empty; the entry then simply has no text.
														config.getOptions().getUrls().put("get_price", ur);

														break;
													case "macro":
													case "annivas":
														// "annivas" is stored under the "annivs" key, which the anniversary getter reads
														ur = new UrlEntry();
														
														if(cdata != null){
															if(cdata.length() > 0){
																ur.setCdate(cdata);
															}
														}
														
														ur.setId(attr_id);
														
														// localPath is copied only for macro and annivas
														// urls, and only when non-empty.
														if(!TextUtils.isEmpty(attr_type))
															ur.setLocalPath(attr_type);;
														
														config.getOptions().getUrls().put("macro".equals(attr_id) ? "macro" : "annivs", ur);	
														break;
													case "hello":
														ur = new UrlEntry();
														if(cdata != null)
														{
															if(cdata.length() > 0)
															{
																ur.setCdate(cdata);
															}
																
															ur.setId(attr_id);
															
															//属性
															String minute = parser.getAttributeValue(null, "id");
															if(minute != null)
															{
																if(minute.length() > 0)
																{
																	String requestMinute = minute.trim();
																	try {
																		int time = Integer.parseInt(requestMinute);
																		ur.setTime(time);
																	}
																	catch(NumberFormatException e)
																	{
																		e.printStackTrace();
																	}
																}
															}
														}
														
														config.getOptions().getUrls().put("hello", ur);
														break;
														
													// The three web album urls set plain fields on the
													// config instead of adding a url entry, and they are
													// ignored when their text is empty.
													case "webalbum_imagelist":
														if(cdata!=null && cdata.length()>0) {
															config.setWebAlbumImageListUrl(cdata);
														}
														break;
													case "webalbum_folderlist":
														if(cdata!=null && cdata.length()>0) {
															config.setWebAlbumFolderListUrl(cdata);
														}
														break;
													case "webalbum_mobile_button":
														if(cdata!=null && cdata.length()>0) {
															config.setWebalbumMobileButtonUrl(cdata);
														}
														break;
													// Any other id becomes an UndefinedIdUrl appended to
													// a list, so repeated ids are all kept in document
													// order. Width and height must be integers or they
													// keep their defaults.
													default:
														String width = parser.getAttributeValue(null, "width");
														String height = parser.getAttributeValue(null, "height");
														String url_encoding = parser.getAttributeValue(null, "url_encoding");
														
														undefineID_Url = new UndefinedIdUrl();
														
														if(url_encoding != null){
															if(url_encoding.length() > 0){
																undefineID_Url.setUrlEncoding(url_encoding);
															}
														}
														
														if(width != null){
															if(width.length() > 0){
																try{
																	undefineID_Url.setWidth(Integer.parseInt(width));
																}catch(NumberFormatException e){
																	
																}
															}
														}
														
														if(height != null){
															if(height.length() > 0){
																try{
																	undefineID_Url.setHeight(Integer.parseInt(height));
																}catch(NumberFormatException e){
																	
																}
															}
														}
														
														if(cdata != null){
															if(cdata.length() > 0){
																
																undefineID_Url.setCdate(cdata);
																
															}
														}
														
														undefineID_Url.setId(attr_id);
														config.getOptions().getUndefineID_Urls().add(undefineID_Url);
												}
												
											}else{
												
												// url without an id attribute
												
												String width = parser.getAttributeValue(null, "width");
												String height = parser.getAttributeValue(null, "height");
												String url_encoding = parser.getAttributeValue(null, "url_encoding");
												
												undefineID_Url = new UndefinedIdUrl();
												
												if(url_encoding != null){
													if(url_encoding.length() > 0){
														config.getOptions().setUrlEncoding(url_encoding);
													}
												}
												
												if(width != null){
													if(width.length() > 0){
														try{
															undefineID_Url.setWidth(Integer.parseInt(width));
														}catch(NumberFormatException e){
															
														}
													}
												}
												
												if(height != null){
													if(height.length() > 0){
														try{
															undefineID_Url.setHeight(Integer.parseInt(height));
														}catch(NumberFormatException e){
															
														}
													}
												}
												
												if(cdata != null){
													if(cdata.length() > 0){
														
														undefineID_Url.setCdate(cdata);
														
													}
												}
												
												config.getOptions().getUndefineID_Urls().add(undefineID_Url);
											}
										}
									}
								}else if (tagname.equalsIgnoreCase("uploadlimit")) {
									if(current_section.equalsIgnoreCase("storage")){
										UploadLimit limit = new UploadLimit();
										attr_id = parser.getAttributeValue(null, "filesize");
										attrbute_02 = parser.getAttributeValue(null, "resolution");
										
										if(attr_id != null){
											try{
												limit.setFileSize(Integer.parseInt(attr_id));
											}catch(NumberFormatException e){
												
											}
										}
										
										if(attrbute_02 != null){
											try{
												limit.setResoultion(Integer.parseInt(attrbute_02));
											}catch(NumberFormatException e){
												
											}
										}
										
										config.getStorage().setUploadLimit(limit);
									}
								}else if (tagname.equalsIgnoreCase("option")) {
									if(current_section != null){
										// Options are read only inside the options section; these
										// are the entries that parsePrintsPropertyOption searches
										// for the id print_property_option.
										if(current_section.equalsIgnoreCase("options")){
											attr_id = parser.getAttributeValue(null, "id");
											attrbute_02 = parser.getAttributeValue(null, "ext1");
											String attrbute_03 = parser.getAttributeValue(null, "ext2");
											String attrbute_04 = parser.getAttributeValue(null, "ext3");
											parser.getAttributeValue(null, "localpath");
											
											String value = parser.nextText();
											
											ConfigOption option = new ConfigOption();
											if(attr_id != null){
												if(attr_id.length() > 0){
													option.setId(attr_id);
												}
											}
											
											// ext1 to ext3 are appended in that order and empty
											// ones are skipped, so ext1 and ext3 alone give a
											// two-element list.
											if(attrbute_02 != null){
												if(attrbute_02.length() > 0){
													option.getExts().add(attrbute_02);
												}
											}
											
											if(attrbute_03 != null){
												if(attrbute_03.length() > 0){
													option.getExts().add(attrbute_03);
												}
											}
											
											if(attrbute_04 != null){
												if(attrbute_04.length() > 0){
													option.getExts().add(attrbute_04);
												}
											}
											
											if(value != null){
												if(value.length() > 0){
													option.setValue(value);
												}
											}
											
											// Added even when it has no id or value.
											config.getOptions().getOptionList().add(option);
										}
									}
								}
								
								
								break;
							}
				  // Text outside the elements read with nextText, and all end tags, need no
				  // action.
				  case XmlPullParser.TEXT:
					  break;
				  case XmlPullParser.END_TAG:
					  break;
				}
				if(parser != null){
					eventType = parser.next();
				}else{
					continue;
				}
			}
		}
		} catch (Exception e) {
			// Any exception from the parser or a handler discards the partly built config and
			// makes the method return null.
			e.printStackTrace();
			return null;
		}
		// Reached once the parser reports END_DOCUMENT.
		return config;
	}
}
