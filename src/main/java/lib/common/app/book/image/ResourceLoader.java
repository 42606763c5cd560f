/*
 * Builds resource groups for each kind from a remote xml list and makes sure each group's
 * thumbnail file is on the device. load starts a LoadTask on the thread pool and cancels any
 * earlier one. The task parses the list the first time a kind is asked for, caches the result in
 * groupsByType, then downloads missing thumbnails one at a time and reports progress on the main
 * thread. The getters read the cache for the kind of the latest load, so they return nothing until
 * that kind's first load has parsed.
 */
package lib.common.app.book.image;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.zentalin.ilark.views.item.ResourceItem;
import com.zentalin.ilark.views.res.ResData;

import org.xmlpull.v1.XmlPullParser;

import album.config.AlbumConfig;
import album.config.ResourceConfig;
import album.config.ResourceUrl;
import album.config.UrlEntry;
import app.download.SkinItem;
import app.network.ApiClient;
import app.storage.AppStorage;
import app.util.FileDownloader;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Loads the resources the user can put on a page (backgrounds, icons), grouped for the picker.
 * The config's resource address of the kind ("backgrounds", "icons") names, in its xml
 * attribute, a list of the kind's files, and its address is where those files lie:
 * <pre>
 * &lt;resources&gt;
 *   &lt;group id="basic" name="Basic"&gt;
 *     &lt;item id="bg01" name="Sky" file="bg01.jpg"/&gt;
 *   &lt;/group&gt;
 * &lt;/resources&gt;
 * </pre>
 * An item's file (or src) is taken under the kind's address unless it is a full address itself.
 * Loading reads the list once per kind, then downloads each group's first file (the group's
 * thumbnail) into the kind's folder, telling the listener how far it got.
 */
public class ResourceLoader {

    public enum Type {
        /**
         * urlId is the key into the config's resource urls; resType is stored on every item and
         * names the group of items outside any group.
         */
        BACKGROUND("backgrounds", "background"),
        ICON("icons", "icon");

        final String urlId;
        final String resType;

        Type(String urlId, String resType) {
            this.urlId = urlId;
            this.resType = resType;
        }
    }

    /**
     * The AsyncTask callbacks call all of these on the main thread.
     */
    public interface Listener {
        void onTaskStart();

        void onTaskUpdate(int current, int totalCount);

        void onTaskUpdate(SkinItem skinItem);

        void onTaskComplete(ResourceLoader loader);
    }

    private final Context context;
    private final AlbumConfig config;
    /** Written by the loading thread, read by the picker: guarded by itself. */
    private final HashMap<Type, LinkedHashMap<String, ArrayList<ResourceItem>>> groupsByType = new HashMap<>();
    /**
     * Set at the start of every load, before its task runs, and read by the getters.
     */
    private Type currentType = Type.BACKGROUND;
    private final FileDownloader fileDownloader = new FileDownloader();
    /**
     * Holds the running task, or null once that task has completed.
     */
    private LoadTask loadTask;

    public ResourceLoader(Context context, AlbumConfig config) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.config = config;
    }

    /** Loads the kind's groups (the list is read only the first time) and reports to listener. */
    public void load(Type type, Listener listener) {
        if (type == null)
            return;
        currentType = type;
        // cancel(true) may interrupt the running fetch, and the thumbnail loop checks for
        // cancellation between files; a cancelled task never calls onTaskComplete.
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new LoadTask(type, listener);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The group names of the kind loaded last, in list order. */
    public ArrayList<String> getGroupNames() {
        LinkedHashMap<String, ArrayList<ResourceItem>> groups = groups(currentType);
        // Returns a copy of the names, while getItemList hands out the cached lists themselves.
        return groups != null ? new ArrayList<>(groups.keySet()) : new ArrayList<String>();
    }

    public ArrayList<ResourceItem> getItemList(String groupName) {
        LinkedHashMap<String, ArrayList<ResourceItem>> groups = groups(currentType);
        if (groups == null || groupName == null)
            return null;
        // Returns null for a group name that is not in the list.
        return groups.get(groupName);
    }

    /** The item that stands for the group in the picker: its first one. */
    public ResourceItem getGroupThumbnail(String groupName) {
        ArrayList<ResourceItem> items = getItemList(groupName);
        return items != null && !items.isEmpty() ? items.get(0) : null;
    }

    private LinkedHashMap<String, ArrayList<ResourceItem>> groups(Type type) {
        synchronized (groupsByType) {
            return groupsByType.get(type);
        }
    }

    private ResourceUrl resourceUrl(Type type) {
        if (config == null)
            return null;
        ResourceConfig resource = config.getResource();
        if (resource == null || resource.getUrls() == null)
            return null;
        UrlEntry entry = resource.getUrls().get(type.urlId);
        // Only a ResourceUrl entry carries the list and folder addresses; an entry of any other
        // type under the key counts as missing.
        return entry instanceof ResourceUrl ? (ResourceUrl) entry : null;
    }

    private String localDir(Type type) {
        if (context == null)
            return null;
        AppStorage storage = AppStorage.getInstance(context);
        // ICON items use the icons folder and BACKGROUND items the backgrounds folder.
        return type == Type.ICON ? storage.getAbsolute_dir_icons() : storage.getAbsolute_dir_backgrounds();
    }

    static String fileUrl(String base, String file) {
        if (file == null)
            return null;
        // A full http or https address, or a missing or empty base, leaves the file as given.
        if (file.startsWith("http://") || file.startsWith("https://") || base == null || base.isEmpty())
            return file;
        // The parts are joined with exactly one slash: base "res/" with "/bg01.jpg", "res" with
        // "bg01.jpg" and "res/" with "bg01.jpg" all give "res/bg01.jpg".
        if (base.endsWith("/") && file.startsWith("/"))
            return base + file.substring(1);
        if (base.endsWith("/") || file.startsWith("/"))
            return base + file;
        return base + "/" + file;
    }

    /** Reads a resource list into groups (by group name) of items. */
    static LinkedHashMap<String, ArrayList<ResourceItem>> parseList(String xml, Type type, String baseUrl, String localDir) {
        LinkedHashMap<String, ArrayList<ResourceItem>> groups = new LinkedHashMap<>();
        // A missing list gives an empty map, which the task still caches, so that kind is not read
        // again.
        if (xml == null)
            return groups;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String groupId = null;
            String groupName = null;
            // The loop's update step calls parser.next(), so the continue below still moves on to
            // the next event.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("group".equalsIgnoreCase(tag)) {
                        groupId = parser.getAttributeValue(null, "id");
                        groupName = parser.getAttributeValue(null, "name");
                        // A group without a name is keyed by its id; with neither, its items fall
                        // back to resType.
                        if (groupName == null)
                            groupName = groupId;
                    } else if ("item".equalsIgnoreCase(tag)) {
                        String file = parser.getAttributeValue(null, "file");
                        if (file == null)
                            file = parser.getAttributeValue(null, "src");
                        // An item naming no file has nothing to download and is skipped.
                        if (file == null)
                            continue;
                        String name = groupName != null ? groupName : type.resType;
                        // Only the last path segment is kept, so "sub/bg01.jpg" is stored locally
                        // as bg01.jpg.
                        String fileName = file.substring(file.lastIndexOf('/') + 1);
                        String id = parser.getAttributeValue(null, "id");
                        ResData item = new ResData();
                        // Without an id, the file name serves as the id.
                        item.setId(id != null ? id : fileName);
                        item.setItemId(fileName);
                        item.setGroupId(groupId != null ? groupId : name);
                        item.setGroupName(name);
                        item.setResName(parser.getAttributeValue(null, "name"));
                        item.setResType(type.resType);
                        item.setSrcUrl(fileUrl(baseUrl, file));
                        item.setLocalPath(localDir);
                        item.setFileName(fileName);
                        // Groups are keyed by name, so two groups with the same name merge into
                        // one list; the LinkedHashMap keeps the order in which groups were first
                        // met.
                        ArrayList<ResourceItem> items = groups.get(name);
                        if (items == null) {
                            items = new ArrayList<>();
                            groups.put(name, items);
                        }
                        items.add(item);
                    }
                } else if (event == XmlPullParser.END_TAG && "group".equalsIgnoreCase(parser.getName())) {
                    // Reset so that an item after the closing tag is not filed under the previous
                    // group.
                    groupId = null;
                    groupName = null;
                }
            }
        } catch (Exception e) {
            // A malformed list keeps the groups read before the error.
            e.printStackTrace();
        }
        return groups;
    }

    private class LoadTask extends AsyncTask<Void, Object, Void> {
        private final Type type;
        private final Listener listener;

        LoadTask(Type type, Listener listener) {
            this.type = type;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null)
                listener.onTaskStart();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Parsing happens once per kind; later loads only repeat the thumbnail pass.
            LinkedHashMap<String, ArrayList<ResourceItem>> groups = groups(type);
            if (groups == null) {
                ResourceUrl url = resourceUrl(type);
                String xml = null;
                if (url != null && url.getXml() != null)
                    xml = new ApiClient().readXML(fileUrl(url.getCdate(), url.getXml()));
                // The cdate address that located the list is also the base for item files.
                groups = parseList(xml, type, url != null ? url.getCdate() : null, localDir(type));
                // Written under the lock, because the getters on the main thread read the same
                // map.
                synchronized (groupsByType) {
                    groupsByType.put(type, groups);
                }
            }
            ArrayList<ResourceItem> thumbnails = new ArrayList<>();
            // Only each group's first item is fetched here; the other items are left for
            // ResourceItem.download.
            for (ArrayList<ResourceItem> items : groups.values())
                if (!items.isEmpty())
                    thumbnails.add(items.get(0));
            int done = 0;
            for (ResourceItem item : thumbnails) {
                if (isCancelled())
                    break;
                SkinItem skinItem = new SkinItem();
                skinItem.setUrl(item.getSrcUrl());
                skinItem.setLocalPath(item.getLocalPath());
                skinItem.setFileName(item.getFileName());
                skinItem.setTitle(item.getResName());
                // Files already present are not fetched again. A failed fetch is logged, the item
                // is still reported, and isDownload is checked again after the attempt.
                if (!item.isDownload() && item.getSrcUrl() != null && item.getLocalPath() != null) {
                    try {
                        new File(item.getLocalPath()).mkdirs();
                        fileDownloader.write(new URL(item.getSrcUrl()), item.getLocalPath(), item.getFileName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                skinItem.setIsDownload(item.isDownload());
                done++;
                // The three values must stay in this order, because onProgressUpdate casts them by
                // position.
                publishProgress(done, thumbnails.size(), skinItem);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (listener == null)
                return;
            listener.onTaskUpdate((Integer) values[0], (Integer) values[1]);
            listener.onTaskUpdate((SkinItem) values[2]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only the current task clears the field, so an older task that finishes after a newer
            // load started leaves the newer reference in place.
            if (loadTask == this)
                loadTask = null;
            if (listener != null)
                listener.onTaskComplete(ResourceLoader.this);
        }
    }
}
