/*
 * Runs in three stages that share the task's fields. First, the constructor builds a progress
 * dialog that cannot be cancelled, and onPreExecute shows it. Next, doInBackground checks the
 * config and storage id, then asks the "opencartfiles" address for the work. It gets the edit XML
 * either directly or through fetchEditData. It then turns that XML into EditData with
 * parseEditData, which also downloads each photo. Finally, onPostExecute reads the resulting code,
 * editData and errorDetail. It passes the prints to the list screen or shows a retry dialog.
 */
package lib.common.app.cart.file;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Xml;

import com.zentalin.ilark.activities.listener.OpenCartFileListener;
import com.zentalin.ilark.activities.printseditor.PrintsSelectListActivity;
import com.zentalin.ilark.bean.ChildEditorStructure;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.PrintOption;
import com.zentalin.ilark.bean.edit.EditData;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;

import album.config.AlbumConfig;
import album.config.NamedItem;
import album.config.UploadFile;
import album.config.UploadResponse;
import album.config.UrlEntry;
import app.dialog.DialogHelper;
import app.error.ErrorMessages;
import app.network.ApiClient;
import app.printconfig.ResponseParser;
import app.storage.AppStorage;
import app.util.FileDownloader;

/**
 * Reopens a prints work saved in the cart: asks the cart server for the work's files
 * (opencartfiles, by storage id), reads its edit data (the file the cart step sent), fetches each
 * print's photo and hands the prints to the print list. A failure shows a retry dialog.
 */
public class CartFileTask extends AsyncTask<Void, Void, Integer> {

    private final AlbumConfig albumConfig;
    private final String storageId;
    private final GlobalConfig globalConfig;
    private final Activity activity;
    private final ApiClient apiClient = new ApiClient(false);
    private final FileDownloader downloader = new FileDownloader();
    private final ProgressDialog progressDialog;
    /**
     * Set only when doInBackground returns 0, and read only in onPostExecute on that path.
     */
    private EditData editData;
    /**
     * Extra text appended to the error message. After the edit XML comes back null, a non-empty
     * value selects -500 over -212.
     */
    private String errorDetail = "";

    public CartFileTask(AlbumConfig albumConfig, String storageId, GlobalConfig globalConfig, Activity activity) {
        this.albumConfig = albumConfig;
        this.storageId = storageId;
        this.globalConfig = globalConfig;
        this.activity = activity;
        // The dialog is built here from the activity, so the task must be constructed while that
        // activity is alive.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("작업을 불러오는 중..");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Each early return sends a distinct negative code to onPostExecute, which turns it into
        // the retry dialog's text through ErrorMessages.
        if (albumConfig == null || albumConfig.getStorage() == null) {
            return -250;
        }
        if (storageId == null || storageId.length() < 1) {
            return -223;
        }
        HashMap<String, UrlEntry> urls = albumConfig.getStorage().getUrls();
        // The urls map may be null. A missing "opencartfiles" entry, or one whose getCdate (the
        // request address) is null, ends the task with -209.
        UrlEntry openCartFiles = urls != null ? urls.get("opencartfiles") : null;
        if (openCartFiles == null || openCartFiles.getCdate() == null) {
            return -209;
        }
        NamedItem site = albumConfig.getSite();
        try {
            // A config without a site sends a null site id rather than failing.
            String response = apiClient.openCartFiles(openCartFiles.getCdate(), storageId, site != null ? site.getId() : null);
            if (response == null) {
                return -4;
            }
            // The reply is either the edit data itself, when it holds an "<editdata" tag, or a
            // list of the work's files, from which fetchEditData picks the XML.
            String editXml = response.contains("<editdata") ? response : fetchEditData(response);
            if (editXml == null) {
                // For example, a reply parsed with resCode 3 and a message leaves errorDetail as
                // "\n"+message, giving -500. An unparsable list or one without an XML file leaves
                // it empty, giving -212.
                return errorDetail.length() > 0 ? -500 : -212;
            }
            editData = parseEditData(editXml);
            return 0;
        } catch (IOException e) {
            // Covers the request, the edit XML download, each photo download and XML syntax
            // errors, which parseEditData rethrows as IOException.
            errorDetail = "\n" + e.getMessage();
            return -4;
        }
    }

    /**
     * The work's edit data file, from the server's list of the work's files.
     */
    private String fetchEditData(String response) throws IOException {
        UploadResponse files = new ResponseParser().parse(response);
        if (files == null) {
            // Reset so that a stale detail cannot turn the caller's -212 into -500.
            errorDetail = "";
            return null;
        }
        if (files.getResCode() != 0) {
            // Falls back to the raw reply when the server sent no message, so the dialog still
            // shows something.
            errorDetail = "\n" + (files.getMessage() != null ? files.getMessage() : response);
            return null;
        }
        if (files.getFiles() != null) {
            for (UploadFile file : files.getFiles()) {
                String url = file.getFileUrl();
                // The first file whose URL ends in ".xml" (any case), or whose type is "exml",
                // wins; later files are never read.
                if (url != null && (url.toLowerCase().endsWith(".xml") || "exml".equalsIgnoreCase(file.getFileType()))) {
                    return apiClient.read(url, "UTF-8");
                }
            }
        }
        return null;
    }

    /**
     * Prints from the edit data; each print's photo is fetched into the temp folder.
     */
    EditData parseEditData(String xml) throws IOException {
        EditData data = new EditData();
        String dir = AppStorage.getInstance(activity).getAbsolute_dir_temp();
        // The temp folder must exist before any download writes into it; the mkdirs result is not
        // checked.
        new File(dir).mkdirs();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Walks the whole document. Only start tags named "print" (any case) produce a print,
            // wherever they are nested.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"print".equalsIgnoreCase(parser.getName())) {
                    continue;
                }
                String src = parser.getAttributeValue(null, "src");
                String name = parser.getAttributeValue(null, "file");
                // A print without a src attribute has no photo to fetch and is dropped.
                if (src == null) {
                    continue;
                }
                if (name == null) {
                    name = src.substring(src.lastIndexOf('/') + 1);
                }
                File local = new File(dir, name);
                // A file already present is reused. An empty file, such as one left by a failed
                // earlier download, is fetched again. Prints with the same name share one file.
                if (!local.exists() || local.length() == 0) {
                    downloader.write(new URL(src), dir, name);
                }
                ChildEditorStructure print = new ChildEditorStructure(local.getAbsolutePath());
                String fitting = parser.getAttributeValue(null, "fitting");
                // Without a fitting attribute, the print fills the paper.
                print.setFitting(fitting != null ? fitting : PrintOption.FITTING_PAPER_FULL);
                print.setBorder(yes(parser.getAttributeValue(null, "border")));
                print.setGloss(yes(parser.getAttributeValue(null, "gloss")));
                print.setRetouch(yes(parser.getAttributeValue(null, "retouch")));
                print.setDatePrint(yes(parser.getAttributeValue(null, "dateprint")));
                print.setType(parser.getAttributeValue(null, "type"));
                String count = parser.getAttributeValue(null, "count");
                try {
                    // The count is at least 1: "5" gives 5, "0" or "-3" give 1, and "abc" falls to
                    // the catch and also gives 1.
                    print.setCount(count != null ? Math.max(1, Integer.parseInt(count)) : 1);
                } catch (NumberFormatException e) {
                    print.setCount(1);
                }
                data.add(print);
            }
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            // Wrapped so that doInBackground's single IOException handler reports XML errors as -4
            // with the parser's message.
            throw new IOException(e.getMessage());
        }
        return data;
    }

    private static boolean yes(String value) {
        // Accepts "Y" or "true" in any case and "1" exactly. Null and anything else count as
        // false.
        return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The dialog is closed before anything else, on success and on failure alike.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Nothing is shown on an activity that is going away.
        if (activity.isFinishing()) {
            return;
        }
        if (result == 0) {
            // Only PrintsSelectListActivity receives the prints. Any other activity gets no result
            // on success.
            if (activity instanceof PrintsSelectListActivity) {
                ((PrintsSelectListActivity) activity).init(false, editData);
            }
            return;
        }
        String message = ErrorMessages.getErrorMassage(result, errorDetail);
        DialogHelper.retryDialog(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry is handed to the activity through OpenCartFileListener. An activity
                // without it gets no new attempt.
                if (activity instanceof OpenCartFileListener) {
                    ((OpenCartFileListener) activity).runOpenCartFileTask();
                }
            }
        }).show();
    }
}
