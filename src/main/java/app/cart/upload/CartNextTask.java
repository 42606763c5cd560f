/*
 * Finishes putting an uploaded work into the cart, off the main thread. onPreExecute shows a modal
 * progress dialog. doInBackground calls the server four times in a fixed order, passes every
 * answer through check, and stops at the first nonzero code. onPostExecute closes the dialog and
 * then either moves on or offers a retry. Between the first and second calls the edit data XML is
 * written to the temp folder, or taken from a saved book, and the preview files are gathered from
 * the temp thumbnail folder. errorDetail is set in the background and read in onPostExecute to
 * build the error text.
 */
package app.cart.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Xml;

import com.zentalin.ilark.activities.printseditor.PrintsUploadActivity;
import com.zentalin.ilark.bean.CartCompleteBean;
import com.zentalin.ilark.bean.CartSession;
import com.zentalin.ilark.bean.ChildEditorStructure;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.PrintEditorControl;
import com.zentalin.ilark.bean.UploadImage;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import album.config.UploadResponse;
import app.calendar.BookEditor;
import app.dialog.DialogHelper;
import app.editor.page.model.PageModel;
import app.error.ErrorMessages;
import app.network.ApiClient;
import app.printconfig.ResponseParser;
import app.storage.AppStorage;
import app.webbridge.CompletionCallback;

/**
 * The cart steps after the images are uploaded: open the cart work (savecartstartup), send the
 * work's edit data with its previews (savecartupdate), close it (savecartcomplete) and put it in
 * the cart (savecartok). Each answer must carry result code 0. Then the prints screen goes on to
 * the cart page (or a CompletionCallback context is told); an error shows a retry dialog.
 */
public class CartNextTask extends AsyncTask<Void, Integer, Integer> {

    /** The name the edit data is sent under. */
    public static final String EDIT_DATA_FILE_NAME = "editdata.xml";

    /**
     * Only the retry button uses this, by calling its runNextTask; when it is null, retry just
     * closes the dialog.
     */
    private final CartUploadTask uploadTask;
    private final GlobalConfig config;
    private final Context context;
    /**
     * Keyed by an image's copy file name; writeImage writes index 0 of the value as src and index
     * 1 as thumb.
     */
    private final HashMap<String, String[]> uploadedUrls;
    private final CartSession cartSession;
    private final ApiClient apiClient = new ApiClient(false);
    private final ResponseParser parser = new ResponseParser();
    private ProgressDialog progressDialog;
    /**
     * Extra text for the error dialog, beginning with a newline; it stays empty when a step fails
     * with nothing to add, such as a null answer.
     */
    private String errorDetail = "";

    public CartNextTask(CartUploadTask uploadTask, GlobalConfig config, Context context,
                        HashMap<String, String[]> uploadedUrls, CartSession cartSession) {
        this.uploadTask = uploadTask;
        this.config = config;
        this.context = context;
        // A null map becomes an empty one, so the lookup in writeImage never has to check for it.
        this.uploadedUrls = uploadedUrls != null ? uploadedUrls : new HashMap<String, String[]>();
        this.cartSession = cartSession;
        // Without a context no progress dialog is made, and both onPreExecute and onPostExecute
        // skip it.
        if (context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("장바구니에 담는 중..");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Checked before any request, so a missing config or session fails with -208 without
        // opening a work on the server.
        if (config == null || cartSession == null) {
            return -208;
        }
        try {
            // 1. open the cart work
            int code = check(apiClient.saveCartStartup(cartSession.getSaveCartStartUpUrl(), cartSession));
            if (code != 0) {
                return code;
            }
            // Cancellation is only checked between steps, so a request already under way runs to
            // its end first.
            if (isCancelled()) {
                return -2001;
            }

            // 2. the edit data and previews: a book sends the XML and page previews its save wrote
            BookEditor book = savedBook();
            // writeEditData always returns a file or throws, so the -250 below can only come from
            // a book whose writeCartXml gave null.
            File editData = book != null ? book.writeCartXml(context, uploadedUrls) : writeEditData();
            if (editData == null) {
                return -250;
            }
            // A book's file keeps its own name, otherwise the fixed name is used; previews go in
            // the order previewFiles sorts them.
            code = check(apiClient.saveCartUpdate(cartSession, editData, previewFiles(),
                    book != null ? editData.getName() : EDIT_DATA_FILE_NAME, true));
            if (code != 0) {
                return code;
            }
            if (isCancelled()) {
                return -2001;
            }

            // 3. close the work
            code = check(apiClient.saveCartComplete(cartSession.getSaveCartCompleteUrl(), cartSession.getSid(),
                    cartSession.getUserKey(), cartSession.getUserId(), cartSession.getUserNum(), cartSession.getSiteId()));
            if (code != 0) {
                return code;
            }

            // 4. into the cart
            return check(apiClient.saveCartOk(cartSession.getSaveCartOkUrl(), completeBean()));
        } catch (IOException e) {
            // Any IOException in the try, whether from writing the edit data or from a call that
            // throws it, ends as -4 with the exception message as detail; check also gives -4 for
            // a null answer, but with no detail.
            errorDetail = "\n" + e.getMessage();
            return -4;
        }
    }

    /** The book editor whose save (BookEditor.save) started this upload, or null. */
    private BookEditor savedBook() {
        // The print editor never takes the book path; another editor takes it only when its book
        // control has a saved XML file, so an unsaved book falls back to writeEditData.
        BookEditor book = config.isPrintEditor() ? null : config.getBookControl();
        return book != null && book.getSavedXmlFile() != null ? book : null;
    }

    /**
     * 0 for an answer with result code 0; -4 for no answer, -212 for one that cannot be read,
     * -500 for a refusal.
     */
    private int check(String response) {
        // No detail is set here, and since every earlier step passed, errorDetail is still empty
        // and the dialog shows only the code's message.
        if (response == null) {
            return -4;
        }
        // An answer the parser cannot read fails with -212, with the raw text as detail.
        UploadResponse parsed = parser.parse(response);
        if (parsed == null) {
            errorDetail = "\n" + response;
            return -212;
        }
        if (parsed.getResCode() != 0) {
            // The server's own message is preferred; without one, the raw answer is shown.
            errorDetail = parsed.getMessage() != null ? "\n" + parsed.getMessage() : "\n" + response;
            return -500;
        }
        return 0;
    }

    /**
     * The work's edit data: each print (or, for other editors, each image) with the URLs its
     * files got on the server and, for prints, its options.
     */
    File writeEditData() throws IOException {
        // Always writes the same file in the temp folder, so each run replaces the previous edit
        // data.
        AppStorage storage = AppStorage.getInstance(context);
        File dir = new File(storage.getAbsolute_dir_temp());
        // Creates the temp folder if it is missing; the result is not checked, and a failure
        // surfaces as an IOException from the stream below.
        dir.mkdirs();
        File file = new File(dir, EDIT_DATA_FILE_NAME);

        // The writer encodes UTF-8 to match the encoding declared in startDocument; the finally
        // block closes it, and the file stream with it, even when serialising throws.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(writer);
            xml.startDocument("UTF-8", true);
            xml.startTag(null, "editdata");
            // attribute drops null values, so an editor number or sid that is null is simply left
            // out of the root element.
            attribute(xml, "editor", config.getEditorNum());
            attribute(xml, "sid", cartSession.getSid());

            HashMap<String, UploadImage> uploadImages = config.getUploadImageList();
            // In the print editor there is one print element per ChildEditorStructure, in list
            // order, with its image found by the print's image path. A print with border on, the
            // other options off and count 3 gets border Y, gloss N, retouch N, dateprint N and
            // count 3. A print whose image is not in the map still gets its options, but no name,
            // file, src or thumb.
            PrintEditorControl prints = config.isPrintEditor() ? config.getPrintEditorControl() : null;
            if (prints != null) {
                for (ChildEditorStructure print : prints.getChildEditorStructures()) {
                    UploadImage image = uploadImages != null ? uploadImages.get(print.getImagePath()) : null;
                    xml.startTag(null, "print");
                    // writeImage must run right after startTag, because the serializer accepts
                    // attributes only before any child content.
                    writeImage(xml, image);
                    attribute(xml, "type", print.getType());
                    attribute(xml, "fitting", print.getFitting());
                    attribute(xml, "border", print.isBorder() ? "Y" : "N");
                    attribute(xml, "gloss", print.isGloss() ? "Y" : "N");
                    attribute(xml, "retouch", print.isRetouch() ? "Y" : "N");
                    attribute(xml, "dateprint", print.isDatePrint() ? "Y" : "N");
                    attribute(xml, "count", String.valueOf(print.getCount()));
                    xml.endTag(null, "print");
                }
            } else if (uploadImages != null) {
                // Other editors list every upload image; HashMap has no defined order, so the
                // image elements come out in no particular order.
                for (UploadImage image : uploadImages.values()) {
                    xml.startTag(null, "image");
                    writeImage(xml, image);
                    xml.endTag(null, "image");
                }
            }
            xml.endTag(null, "editdata");
            xml.endDocument();
        } finally {
            writer.close();
        }
        return file;
    }

    private void writeImage(XmlSerializer xml, UploadImage image) throws IOException {
        // A missing image adds no attributes, leaving the element with only what the caller
        // writes.
        if (image == null) {
            return;
        }
        attribute(xml, "name", image.getFileName());
        attribute(xml, "file", image.getCopyFileName());
        // With no uploaded URLs for the copy file there is no src or thumb; a one-element array
        // gives src only.
        String[] urls = uploadedUrls.get(image.getCopyFileName());
        if (urls != null) {
            attribute(xml, "src", urls.length > 0 ? urls[0] : null);
            attribute(xml, "thumb", urls.length > 1 ? urls[1] : null);
        }
    }

    private static void attribute(XmlSerializer xml, String name, String value) throws IOException {
        // Absent values are left out rather than written as empty attributes.
        if (value != null) {
            xml.attribute(null, name, value);
        }
    }

    /**
     * The preview images built for this work (PreviewBuilderTask), oldest first.
     */
    private ArrayList<File> previewFiles() {
        // Files are sorted by File.compareTo, which compares path names as text, so 10.jpg comes
        // before 2.jpg; subfolders are skipped, and a missing folder (listFiles gives null) yields
        // an empty list.
        ArrayList<File> previews = new ArrayList<File>();
        File dir = new File(AppStorage.getInstance(context).getAbsolute_dir_temp_thumb(), PREVIEW_DIR);
        File[] files = dir.listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    previews.add(file);
                }
            }
        }
        return previews;
    }

    /** Where PreviewBuilderTask puts the previews, under the temp thumbnail folder. */
    public static final String PREVIEW_DIR = "preview";

    private CartCompleteBean completeBean() {
        // The user's id goes in under both userId and user_id, and the sid under both sid and
        // rsid.
        CartCompleteBean bean = new CartCompleteBean();
        bean.setUserKey(cartSession.getUserKey());
        bean.setUserId(cartSession.getUserId());
        bean.setUser_id(cartSession.getUserId());
        bean.setUserNum(cartSession.getUserNum());
        bean.setSiteId(cartSession.getSiteId());
        bean.setSid(cartSession.getSid());
        bean.setRsid(cartSession.getSid());
        bean.setComplete("Y");
        bean.setEditor(config.getEditorNum());
        bean.setPlatform("android");
        // openwork is N for a new work and Y otherwise.
        bean.setOpenwork(config.isNewwork() ? "N" : "Y");
        // count is the number of pieces and total the number of copies. Prints with counts 2, 1
        // and 4 give count 3 and total 7. Other editors count their upload images and use the same
        // number as total, except a multi-fancy book, whose total sums getPrintCount(0) over every
        // piece, so pieces set to 2 and 3 copies give 5.
        int count = 0;
        int total = 0;
        PrintEditorControl prints = config.isPrintEditor() ? config.getPrintEditorControl() : null;
        if (prints != null) {
            for (ChildEditorStructure print : prints.getChildEditorStructures()) {
                count++;
                total += print.getCount();
            }
        } else if (config.getUploadImageList() != null) {
            count = config.getUploadImageList().size();
            total = count;
            if (config.isMultiFancyEditor() && config.getBookControl() != null) {
                // the copies set on each piece (Sbook2EditActivity's print count)
                total = 0;
                for (PageModel piece : config.getBookControl().getAllEditDataStructres()) total += piece.getPrintCount(0);
            }
        }
        // These values are sent as strings, and progress is always reported as 100.
        bean.setCount(String.valueOf(count));
        bean.setTotalcount(String.valueOf(total));
        bean.setProgress("100");
        return bean;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The dialog is dismissed only while it is showing, so a null or already closed one is
        // skipped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // PrintsUploadActivity is tested first, so a context that is also a CompletionCallback
        // gets only nextActivity; a context of neither kind is told nothing.
        if (result == 0) {
            if (context instanceof PrintsUploadActivity) {
                ((PrintsUploadActivity) context).nextActivity();
            } else if (context instanceof CompletionCallback) {
                ((CompletionCallback) context).complete(result);
            }
            return;
        }
        // The code's message plus errorDetail; for a refusal, the server's message lands on its
        // own line because the detail starts with a newline.
        String message = ErrorMessages.getErrorMassage(result, errorDetail);
        // Retry hands the work back to uploadTask.runNextTask instead of rerunning this task,
        // which AsyncTask forbids executing twice; cancel only closes the dialog.
        DialogHelper.taskRetryDialog_addCancelBtn(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (uploadTask != null) {
                    uploadTask.runNextTask();
                }
            }
        }).show();
    }
}
