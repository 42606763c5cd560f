/*
 * Downloads the config document from the first URL argument on a worker thread, checks and parses
 * it, and merges the caller's GlobalConfig JSON into it. It then fetches and parses the theme
 * catalog named in the config's resource URLs, writes both raw documents to storage and, for two
 * editor numbers, fetches and parses a default design document. Each failure stops the work and
 * records a negative downloadStatus, sometimes with an errorMessage. onPostExecute reads these on
 * the UI thread. On success it installs the parsed documents in GlobalConfig and hands control to
 * the host context; on failure it shows a retry dialog. The progress dialog built in the
 * constructor is shown in onPreExecute and dismissed in onPostExecute.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zentalin.ilark.activities.listener.ConfigThemeDownloadListener;
import com.zentalin.ilark.activities.listener.OpenCartFileListener;
import com.zentalin.ilark.activities.fullscreen.DesignUtils;
import com.zentalin.ilark.activities.fancy.ConfigDownAcitivity;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.PrintOption;
import com.zentalin.ilark.bean.PrintPropertyOption;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.stopbook.R;

import app.shared.core.config.AppConfig;
import app.dialog.DialogHelper;
import app.mediastore.error.ImageException;
import app.mediastore.error.SearchException;
import app.mediastore.error.ThumbnailException;
import app.network.ApiClient;
import app.network.SessionMaintainer;
import app.lib.core.parser.CatalogParser;
import app.printconfig.ConfigParser;
import app.lib.core.parser.DesignParseException;
import app.printconfig.StyleUtils;
import album.config.AlbumConfig;
import album.config.EditStructure;
import album.config.ResourceUrl;
import album.config.Skin;
import album.config.SkinCatalog;
import album.config.UrlEntry;
import app.lib.core.resource.item.FileItem;
import app.storage.AppStorage;
import app.error.ErrorMessages;
import app.image.util.DateUtils;
import app.util.FileDownloader;
import app.util.FileUtils;
import app.lib.core.util.MarginUtils;
import app.lib.core.util.PathConverter;
import app.lib.core.util.PrintsOptionUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

/*
 * config.xml 및 테마 정보(theme.xml)를 다운로드하여 파싱하고 파일로 저장한다.
 */
@SuppressWarnings("unchecked")
public class ConfigDownloadTask extends AsyncTask<String, Integer, Void> {

    /**
     * Shared settings: read for the editor number and config JSON, and written with the parsed
     * documents and print options in onPostExecute.
     */
    private GlobalConfig config;
    private ProgressDialog progressDialog;
    private AppStorage storagePaths;
    private Context context;
    /**
     * Raw documents queued for writing: config.xml first, then theme.xml if the catalog parsed.
     * They are written only after every check before the write loop has passed.
     */
    private ArrayList<FileItem> fileItems;
    private ArrayList<SkinItem> resourceItems = new ArrayList<SkinItem>();
    private AlbumConfig configDoc;            // 앨범정보(URL, 리소스 정보) 객체 저장
    private Skin designResult;
    private EditStructure design;
    private SkinCatalog themeDoc;            // 앨범 테마정보 저장
    /**
     * Stays 0 on success; each failure point sets a negative code, and onPostExecute treats any
     * value above -1 as success.
     */
    public int downloadStatus;
    private ApiClient httpReader;
    private FileDownloader fileWriter;
    /**
     * Last non-null response from the config URL; onPostExecute appends it to the message when the
     * status is -500.
     */
    private String lastResponse = "";
    /**
     * When a background step sets this, it is shown as it stands; when it is null, onPostExecute
     * derives the message from downloadStatus.
     */
    private String errorMessage;
    public ConfigDownloadTask(Context context, GlobalConfig config) {
        fileWriter = new FileDownloader();
        httpReader = new ApiClient();
        new DateUtils();
        downloadStatus = 0;
        fileItems = new ArrayList<>();

        this.context = context;
        this.config = config;

        storagePaths = AppStorage.getInstance(this.context);

        progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage(this.context.getResources().getString(R.string.load_config));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog.show();
    }

    // 앨범정보 및 리소스정보 , 테마정보 다운로드
    @Override
    protected Void doInBackground(String... strURLs) {
        // Cleared so that onPostExecute falls back to the code-based message unless a step below
        // sets one.
        errorMessage =null;
        // A missing or empty URL array returns with downloadStatus still 0, so onPostExecute takes
        // the success path with null documents.
        if (strURLs == null || strURLs.length <= 0)
            return null;

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        String                  responseString      = null;
        try {
            // Addresses containing ".xml" are read with an explicit UTF-8 charset through read;
            // any other address goes through get. The catalog request below uses the same rule.
            if (strURLs[0].indexOf(".xml") != -1){
                responseString = httpReader.read(strURLs[0], "utf-8");
            }else{
                responseString = httpReader.get(strURLs[0]);
            }

            if (responseString != null) {
                lastResponse = responseString;
                // A reply containing "</result>" is taken as a server error reply, not as a
                // config: status -500, and the reply text is later appended to the dialog message.
                if (responseString.indexOf("</result>")!=-1){
                    downloadStatus = -500;
                    return null;
                }


                if (responseString.length() > 0) {
                    // config.xml을 parsing 及 overwrite
                    ConfigParser albumConfigParser = new ConfigParser();

                    // 네트워크로부터 다운로드 받은 config.xml을 file 저장
                    FileItem configXML = new FileItem();
                    // Queued before validation, but every return below comes before the write
                    // loop, so the file is only written once parsing, the merge and the editor
                    // check have passed.
                    configXML.setData(responseString);
                    configXML.setFileNme("config.xml");
                    configXML.setWritePath(storagePaths.getAbsolute_dir_resRoot());
                    fileItems.add(configXML);
                    // Text without a "<config" tag is rejected with -3001, and the raw reply
                    // becomes the dialog message.
                    if (responseString != null && !responseString.contains("<config")) {
                        downloadStatus = -3001;
                        errorMessage = responseString;
                        return null;
                    }
                    try {
                        configDoc = albumConfigParser.parse(responseString);
                        if (configDoc != null) {
                            // Merges the caller's config JSON into the parsed document. A non-zero
                            // result code aborts with that result's message.
                            TaskResult taskResult = configDoc.overwrite(config.getConfigJSON());
                            if (taskResult.getResultCode() != 0){
                                downloadStatus = -3001;
                                errorMessage = taskResult.getMsg();
                                return null;
                            }

                            // 서버에 있는 리소스정보를 담은 xml파일을 읽어와서 parsing한다.(themes.xml)
                            ResourceUrl themeXmlUrl = configDoc.getResource().getUrls().get("themesxml");
                            // The "skins" and "themes" entries are read only for their date
                            // values, which PathConverter uses below.
                            UrlEntry skinsUrl = configDoc.getResource().getUrls().get("skins");
                            UrlEntry themesUrl = configDoc.getResource().getUrls().get("themes");

                            // Empty strings stand in when an entry or its date is missing, so
                            // convertStaticPath always receives non-null dates.
                            String skinCatalogDate = "";
                            String themesCatalogDate = "";

                            if (skinsUrl != null && skinsUrl.getCdate() != null){
                                skinCatalogDate = skinsUrl.getCdate();
                            }
                            if (themesUrl != null && themesUrl.getCdate() != null){
                                themesCatalogDate = themesUrl.getCdate();
                            }


                            try {
                                // The editor id in the downloaded config must match the
                                // GlobalConfig editor number, ignoring case. A mismatch, or a null
                                // anywhere along that chain, ends the task with -3000.
                                if (!configDoc.getEditor().getId().equalsIgnoreCase(config.getEditorNum())) {
                                    downloadStatus = -3000;
                                    return null;
                                }
                            } catch (NullPointerException e) {
                                downloadStatus = -3000;
                                return null;
                            }

                            // themes.xml
                            ArrayList<ResourceUrl> xmlList = new ArrayList<>();
                            // The list only ever holds the themesxml entry; a null entry, from a
                            // config without that key, is skipped.
                            xmlList.add(themeXmlUrl);

                            Iterator<ResourceUrl> Iterator = xmlList.iterator();

                            while (Iterator.hasNext()) {
                                ResourceUrl item = Iterator.next();

                                if (item != null) {
                                    String cdate = item.getCdate();

                                    // Without a date value no catalog is requested; themeDoc stays
                                    // null and no error status is set.
                                    if (cdate == null)
                                        continue;

                                    cdate = cdate.trim();

                                    // The trimmed date value of the themesxml entry is encoded and
                                    // used as the catalog address.
                                    cdate = FileUtils.encode(cdate, "UTF-8");
                                    responseString = null;

                                    if (cdate.indexOf(".xml") != -1){
                                        responseString = httpReader.read(cdate, "utf-8");
                                    }else{
                                        responseString = httpReader.get(cdate);
                                    }

                                    // themes.xml을 parsing
                                    if (responseString != null) {
                                        CatalogParser catalogParser = new CatalogParser();
                                        themeDoc = catalogParser.parse(responseString);

                                        if (themeDoc != null) {

                                            // Rewrites static paths inside the parsed catalog
                                            // using the themes and skins dates gathered above.
                                            PathConverter.convertStaticPath(themeDoc, themesCatalogDate, skinCatalogDate);

                                            // themes.xml을 file로 write
                                            FileItem xmlItem = null;
                                            String dstPath = null;
                                            String fileName = null;


                                            // Only an entry whose id is "themesxml" gets a
                                            // destination (the themes directory, file
                                            // "theme.xml"); any other id leaves dstPath null and
                                            // nothing is queued.
                                            if (item.getId().equalsIgnoreCase("themesxml")) {
                                                dstPath = storagePaths.getAbsolute_dir_themes();
                                                fileName = "theme.xml";
                                            }

                                            if (dstPath != null) {
                                                xmlItem = new FileItem();
                                                xmlItem.setData(responseString);
                                                xmlItem.setFileNme(fileName);
                                                xmlItem.setWritePath(dstPath);
                                                fileItems.add(xmlItem);
                                            }
                                        } else {
                                            // A catalog that fails to parse sets -600 without
                                            // returning, so config.xml is still written and
                                            // onPostExecute then shows the retry dialog.
                                            downloadStatus = -600;
                                        }

                                    }
                                }
                            }

                            // The counter runs across both lists, so progress counts 1 up to the
                            // total. For example, with no resource items and two queued documents
                            // the task publishes (1, 2) and then (2, 2).
                            int totalItem = resourceItems.size() + fileItems.size();
                            int writtenItems = 0;

                            progressDialog.show();

                            // 테마의 리소스를 네트워크 다운로드 받도록 한다.
                            if (resourceItems.size() > 0) {
                                for (SkinItem resourceItem : resourceItems) {
                                    try {
                                        URL url = new URL(resourceItem.getUrl());

                                        fileWriter.write(url, resourceItem.getLocalPath(), resourceItem.getFileName());
                                        writtenItems++;
                                        publishProgress(writtenItems, totalItem);
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                        downloadStatus = -200;
                                    }
                                }
                            }

                            // config.xml 및 theme.xml 저장
                            if (fileItems.size() > 0) {
                                for (FileItem configOrThemeXml : fileItems) {
                                    // Each queued document is written as the bytes of its string
                                    // in the platform default charset.
                                    fileWriter.write(configOrThemeXml.getData().getBytes(), configOrThemeXml.getWritePath(), configOrThemeXml.getFileNme());
                                    writtenItems++;

                                    publishProgress(writtenItems, totalItem);
                                }
                            }

                            // Only these two editor numbers load a default design; every other
                            // editor finishes after the writes above.
                            if(
                                    config.getEditorNum().equalsIgnoreCase("3041")
                                            || config.getEditorNum().equalsIgnoreCase("3030")
                                    ){

                                // Picks a skin from the config and catalog; the XML address of
                                // that skin is the design document to fetch.
                                designResult = DesignUtils.findDefaultDesign(
                                        configDoc
                                        ,themeDoc
                                );

                                String url = designResult.getXml();

                                responseString = httpReader.readXML(url);

                                // An empty design reply ends the task with -241.
                                if(responseString.length()>0){
                                    StyleUtils styleUtils = new StyleUtils();
                                    // Each parse exception maps to its own status code.
                                    // DesignParseException sets -248 without returning, so control
                                    // reaches the null check below, which sets -244 while design
                                    // is still null.
                                    try {
                                        design =  styleUtils.parse(responseString);
                                    } catch (SearchException e) {
                                        downloadStatus = -202;
                                        return null;
                                    }catch (IOException e){
                                        downloadStatus = -244;
                                        return null;
                                    } catch (XmlPullParserException e) {
                                        downloadStatus = -244;
                                        return null;
                                    } catch (ThumbnailException e) {
                                        e.printStackTrace();
                                        downloadStatus = -247;
                                        return null;
                                    } catch (DesignParseException e) {
                                        e.printStackTrace();
                                        downloadStatus = -248;
                                    }
                                    if (design == null){
                                        downloadStatus = -244;
                                        return null;
                                    }else{
                                        // For editor "3030" the design is also rejected with -246
                                        // when MarginUtils.existNotDefineGroupName reports a group
                                        // in it.
                                        if(config.getEditorNum().equalsIgnoreCase("3030")&&MarginUtils.existNotDefineGroupName(design)){
                                            downloadStatus = -246;
                                            return null;
                                        }
                                    }

                                }else{
                                    downloadStatus = -241;
                                    return null;
                                }
                            }

                        } else {
                            // The config parser returned null; the raw reply is logged, and -601
                            // leads to the retry dialog.
                            downloadStatus = -601;
                            Log.i("dev", "parse error url : " + responseString);
                        }
                    } catch (ImageException e) {
                        // XMLParser에서 던진 ImageException 객체를 받음
                        e.printStackTrace();
                        // An ImageException thrown while the config is parsed maps to -300.
                        downloadStatus = -300;
                    }
                }else{
                    // An empty reply is treated the same as a failed read.
                    downloadStatus = -1;
                }
            }else{
                downloadStatus = -1;
            }


        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from any network read, whether config, catalog or design, maps to -1.
            downloadStatus = -1;
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        progressDialog.dismiss();


        // Any non-negative status counts as success; negative statuses go to the retry branch
        // below.
        if (downloadStatus > -1) {

            if (configDoc != null) {
                try {
                    // Starts session keep-alive for the downloaded config against the connection
                    // URL. A NullPointerException, for example from missing connection info, is
                    // logged and the flow continues.
                    SessionMaintainer.startSessionMainTainTask(configDoc, context, AppConfig.getmConnectionInfo().getmUrl());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

            // Stored before the print options are built, because parsePrintsPropertyOption reads
            // the config back through getConfigXMLObj.
            config.setConfigXMLObj(configDoc);
            config.setThemeXMLObj(themeDoc);
            // Print options are derived only once; if GlobalConfig already holds them, they are
            // kept as they are.
            if (config.getAllPrintOption() == null) {
                config.initPrintEditControl(context);

                PrintPropertyOption property = ConfigParser.parsePrintsPropertyOption(config.getConfigXMLObj());
                config.setConfigXMLPrintsPropertyOptionObj(property);

                PrintOption option = PrintsOptionUtils.toPrintsOption(property);
                option.setType(PrintsOptionUtils.printType(config.getConfigXMLObj()));
                config.setAllPrintOption(option);
            }

            // A negative init result shows a dialog whose button finishes the host, so the context
            // must be an Activity on that path.
            TaskResult initResult = config.getEditorControl().init();

            if (initResult != null && initResult.getResultCode() < 0) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                };

                DialogHelper.resultDialog(
                        context,
                        initResult.getMsg(),
                        listener).show();
            } else {

                // In network mode a ConfigDownAcitivity host is notified with code 104. Otherwise
                // the context is cast to OpenCartFileListener and asked to open the cart file.
                if (config.isNewwork()) {
                    if (context instanceof ConfigDownAcitivity)
                        ((ConfigDownAcitivity) context).taskResult(104);
                } else {

                    ((OpenCartFileListener) context).runOpenCartFileTask();
                }
            }
        } else {
            // A message set in the background is kept; otherwise ErrorMessages supplies one for
            // the code, and for -500 the server reply is appended.
            if (errorMessage == null) {
                errorMessage = ErrorMessages.getErrorMassage(downloadStatus);
                if (downloadStatus == -500) {
                    errorMessage += lastResponse;
                }
            }
            DialogInterface.OnClickListener listener = null;
            listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry restarts the download from the GlobalConfig config URL, but only when
                    // the host implements ConfigThemeDownloadListener; otherwise the button only
                    // closes the dialog.
                    if (context instanceof ConfigThemeDownloadListener)
                        ((ConfigThemeDownloadListener) context).runConfigThemeDownload(config.getConfigXMLUrl());
                }
            };

            DialogHelper.retryDialog(
                    context,
                    errorMessage,
                    listener).show();
        }
    }


    /**
     * Both getters return null until the corresponding document has been parsed.
     */
    public AlbumConfig getConfigXMLObj() {
        return configDoc;
    }

    public SkinCatalog getThemeXMLObj() {
        return themeDoc;
    }

}
