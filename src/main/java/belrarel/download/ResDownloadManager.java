/*
 * Builds a deduplicated list of resource files that album pages need, then downloads them either
 * synchronously or on Android background tasks with progress dialogs. addDownloadList walks each
 * page's draw tags. It maps each image, frame, svg or mask reference to a local directory from
 * AppStorage and a URL from the AlbumConfig URL map, and appends SkinItem entries to the shared
 * downloadList. download and ResDownloaderTask pass each entry to resDownload, which checks that
 * the target stays inside its directory before writing. Both AsyncTask subclasses report to the
 * activity when it implements DownloadTaskListener, tagged with one of the two task-type
 * constants.
 */
package belrarel.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.storage.AppStorage;
import app.download.SkinItem;
import app.editor.page.model.PageEntry;
import app.image.util.DateUtils;
import app.util.FileDownloader;
import app.network.ApiClient;
import album.config.AlbumConfig;
import album.config.EditStructure;
import album.config.DrawTag;
import album.config.ElementFrame;
import album.config.ImageFrameTag;
import album.config.ImageTag2;
import album.config.PageTag;
import album.config.ResourceUrl;
import album.config.Skin;
import album.config.TextFrameTag;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ResDownloadManager {
	
	/**
	 * Passed as the first argument of the listener callback so the activity can tell which task
	 * finished.
	 */
	public static final int TASK_TYPE_CREATEDOWNLOADLIST = 0;
	public static final int TASK_TYPE_PODLITERESDOWN = 1;
	
	
	/**
	 * Held weakly so pending tasks do not keep the activity alive; getContext returns null once it
	 * has been collected.
	 */
	private WeakReference<Activity> contextRef;
	private FileDownloader fileWriter = new FileDownloader();
	/**
	 * Shared by both tasks: addDownloadList fills it, download and ResDownloaderTask read it, and
	 * the list task clears it before rebuilding.
	 */
	private ArrayList<SkinItem> downloadList;
	private AppStorage storage;
	private CreateDownloadListTask createListTask;
	private ResDownloaderTask resDownloaderTask;
	public ResDownloadManager(Activity context)
	{
		new ApiClient();
		downloadList = new ArrayList<SkinItem>();
		this.contextRef = new WeakReference<Activity>(context);
		this.storage = AppStorage.getInstance(context);
	}
	
	/**
	 * Cancels with interruption, closes the task's dialog if it is shown, and drops the reference
	 * so a later run creates a fresh task.
	 */
	public void stopCreateDownloadListTask() {
		if(this.createListTask != null) {
			this.createListTask.cancel(true);
			if(this.createListTask.progressDialog != null && this.createListTask.progressDialog.isShowing()) {
				this.createListTask.progressDialog.dismiss();
			}
			this.createListTask = null;
		}
	}
	
	public void stopResDownloaderTask() {
		if(this.resDownloaderTask != null) {
			this.resDownloaderTask.cancel(true);
			if(this.resDownloaderTask.progressDialog != null && this.resDownloaderTask.progressDialog.isShowing()) {
				this.resDownloaderTask.progressDialog.dismiss();
			}
			this.resDownloaderTask = null;
		}
	}
	public void clearDownloadFileList()
	{
		downloadList.clear();
	}
	public Activity getContext()
	{
		if(contextRef != null)
		{
			return contextRef.get();
		}
		return null;
	}
	/**
	 * Returns 0 on success or when structure is null. It returns -250 for a missing config, -5 for
	 * a missing resource block or an incomplete image entry, -245 for a missing book, and -1 when
	 * a skin URL fails to parse. An error stops the walk at once and leaves any entries already
	 * added in downloadList.
	 */
	public int addDownloadList(Skin skin,EditStructure structure,AlbumConfig resource)
	{
		if(structure == null)
		{
			return 0;
		}
		if(resource == null)
		{
			return -250;
		}
		HashMap<String, ResourceUrl> urls = null;
		if(resource.getResource() == null)
		{
			return -5;
		}
		urls = resource.getResource().getUrls();
		
		if(structure.getBook() == null)
		{
			return -245;
		}
		
		
		ImageTag2 imgTag2 = null;
		if(structure.getBook().getPageTags() != null)
		{
			for(PageTag page : structure.getBook().getPageTags())
			{
				if(page == null)
				{
					continue;
				}
				ArrayList<DrawTag> drawtagList = page.getDrawTags();
				if(drawtagList.size() > 0)
				{
					for(DrawTag tag : drawtagList)
					{
						boolean needToDownloadImage = false;
						String downloadFileName = null;
						String downloadFilePath = null;
						String downloadUrl = null;
						int resType = 0;
						
						String tagname = tag.getTagName();
						if(tagname == null)
						{
							continue;
						}
						
						
						// Frames of image and text frames are queued first; the image inside an
						// imageFrame is then handled by the next branch on the same tag.
						if(tagname.equalsIgnoreCase("imageFrame")) {
							ImageFrameTag t = (ImageFrameTag)tag;
							if(t.getFrame() != null) {
								this.addFrameDownload(t.getFrame(), urls);
							}
						}
						else if(tagname.equalsIgnoreCase("textFrame")) {
							TextFrameTag t = (TextFrameTag) tag;
							if(t.getFrame() != null) {
								this.addFrameDownload(t.getFrame(), urls);
							}
						}
						// A tag whose class does not match its name yields no image and is
						// skipped.
						if(tagname.equalsIgnoreCase("image") || tagname.equalsIgnoreCase("imageFrame"))
						{
							if(tagname.equalsIgnoreCase("imageFrame")){
								if(tag instanceof ImageFrameTag) {
									ImageFrameTag t = (ImageFrameTag)tag;
									imgTag2 = t.getImage();
								}
								else {
									imgTag2 = null;
								}
							}
							else {
								if(tag instanceof ImageTag2) {
									imgTag2 = (ImageTag2)tag;
								}
								else {
									imgTag2 = null;
								}
							}
							if(imgTag2 == null) {
								continue;
							}
							
							String imageSrc = imgTag2.getSrc();
							String resourceType = imgTag2.getType();
							if(imageSrc != null)
							{
								imageSrc = imageSrc.trim();
								// Each res: source picks a storage directory, a URL-map key and a
								// type code, and takes the URL from that entry's getCdate. For
								// example, src "res:icon" gives type 104, the icons directory and
								// urls.get("icons").
								if(imageSrc.equalsIgnoreCase("res:background"))
								{
									resType = 103;
									downloadFileName = imgTag2.getFileName();
									downloadFilePath = storage.getAbsolute_dir_backgrounds();
									ResourceUrl url = urls.get("backgrounds");
									if(url != null) {
										downloadUrl = url.getCdate();
									}

									needToDownloadImage = true;
								}
								else if(imageSrc.equalsIgnoreCase("res:skin"))
								{
									resType = 102;
									downloadFileName = imgTag2.getFileName();
									downloadFilePath = storage.getAbsolute_dir_skins();
									ResourceUrl  url = urls.get("skins");
									if(url != null)
									{
										downloadUrl = url.getCdate();
									}
									// Only skins have a fallback: with no usable "skins" entry,
									// the directory of the skin's XML URL is used.
									if(downloadUrl == null)
									{
										try {
											downloadUrl = getSkinUrl(skin);
										} catch (IOException e) {
											e.printStackTrace();
											return -1;
										}
									}
									needToDownloadImage = true;
								}
								else if(imageSrc.equalsIgnoreCase("res:icon"))
								{
									resType = 104;
									downloadFileName = imgTag2.getFileName();
									downloadFilePath = storage.getAbsolute_dir_icons();
									ResourceUrl url = urls.get("icons");
									if(url != null) {
										downloadUrl = url.getCdate();
									}
									needToDownloadImage = true;
								}
								else if(imageSrc.equalsIgnoreCase("res:logo"))
								{
									resType = 105;
									downloadFileName = imgTag2.getFileName();
									downloadFilePath = storage.getAbsolute_dir_logos();
									if(urls != null) {
										ResourceUrl url = urls.get("logos");
										if(url != null) {
											downloadUrl = url.getCdate();	
										}
									}
									
									needToDownloadImage = true;
								}
							}
							// user pictures replace any resource found above and are fetched from their preview
							if(resourceType != null && (
									resourceType.equalsIgnoreCase("user") ||
									resourceType.equalsIgnoreCase("picture")
									))
							{
								resType = 108;
								downloadFilePath = storage.getDownloadUserImgLocalPath(imgTag2);
								downloadFileName = storage.getDownloadUserImgLocalFileName(imgTag2);
								downloadUrl = imgTag2.getPreview();
								needToDownloadImage = true;	
							}
							
						}
						else if(tagname.equalsIgnoreCase("svg") ||
								tagname.equalsIgnoreCase("mask"))
						{
							ElementFrame f = ((ElementFrame)tag);
							this.addFrameDownload(f, urls);
						}
						// All three values must be set, or the whole build aborts with -5. Frames
						// differ: they are queued even with a null URL.
						if(needToDownloadImage)
						{
							if(downloadUrl == null || downloadFilePath == null 
									|| downloadFileName == null)
							{
								return -5;
							}
							
							// Duplicates are matched on file name plus URL, both case-insensitive,
							// so a file shared by several pages is fetched once.
							if(!isInDownloadList(downloadFileName,downloadUrl))
							{
								
								SkinItem item = new SkinItem();
								item.setFileName(downloadFileName);
								item.setLocalPath(downloadFilePath);
								item.setUrl(downloadUrl);
								item.setType(resType);
								downloadList.add(item);
							}
						}
						
					}
				}
			}
		}
		return 0;
	}
	
	
	/**
	 * Queues a mask download with type 106 only when a URL map exists and the frame's src is
	 * "res:frame". The URL comes from the "masks" entry and may stay null; resDownload then skips
	 * that item without error.
	 */
	private void addFrameDownload(ElementFrame f, HashMap<String,ResourceUrl> url) {
		
		if(f != null && url != null) {
			if(f.getSrc() != null && f.getSrc().equalsIgnoreCase("res:frame"))
			{
				String fileName = f.getFileName();
				String localPath = storage.getAbsolute_dir_masks();
				String downloadUrl = null;
				
				ResourceUrl resUrl = null;
				if(url != null) {
					resUrl =  url.get("masks");
					if(resUrl != null) {
						downloadUrl = resUrl.getCdate();
					}
				}
				
				if(!this.isInDownloadList(fileName, downloadUrl)) {
					SkinItem item = new SkinItem();
					item.setFileName(fileName);
					item.setLocalPath(localPath);
					item.setUrl(downloadUrl);
					item.setType(106);
					this.downloadList.add(item);
				}
			}
		}
		
	}
	
	/**
	 * Linear scan of downloadList. It returns false when either key is null, so an entry with a
	 * null URL is never treated as a duplicate and is always appended.
	 */
	private boolean isInDownloadList(String fileName,String downloadUrl)
	{
		if(downloadList == null || fileName == null || downloadUrl == null)
		{
			return false;	
		}
		
		if(downloadList.size() < 1)
		{
			return false;
		}
		for(SkinItem item : downloadList)
		{
			if(item == null)
			{
				continue;
			}
			if(fileName.equalsIgnoreCase(item.getFileName()) && downloadUrl.equalsIgnoreCase(item.getUrl()))
			{
				return true;	
			}
		}
		
		return false;
	}
	
	/**
	 * Applies the single-page overload to each entry in order and returns the first negative code.
	 * A null structure here returns -245, whereas the overload returns 0 for it. An empty list
	 * returns 0.
	 */
	public int addDownloadList(ArrayList<PageEntry> belrarelList,AlbumConfig resource)
	{
		
		for(PageEntry entry : belrarelList)
		{
			EditStructure structure = entry.getmBelrarelXMLObj();
			Skin skin = entry.getSkinTagObj();
			if(structure == null)
			{
				return -245;
			}
			
			int code = addDownloadList(skin,structure,resource);
			if(code < 0)
			{
				return code;
			}
		}
		
		return 0;
	}
	
	
	
	/**
	 * Synchronous counterpart of ResDownloaderTask that downloads in list order. It returns the
	 * first error message, or null when every item succeeds or the list is empty. Items already
	 * marked downloaded are skipped, so calling it again after a failure resumes at the failed
	 * item.
	 */
	public String download()
	{
		if(downloadList.size() > 0)
		{
			for(SkinItem item : downloadList)
			{
				String errorMessage = resDownload(item);
				if(errorMessage != null)
				{
					return errorMessage;
				}
			}
		}
		
		return null;
		
	}
	
	public String getSkinUrl(Skin skin) throws MalformedURLException 
	{
		
		
		if(skin != null && skin.getXml() != null)
		{
			String urlstr = skin.getXml();
			if(urlstr == null)
			{
				return null;
			}
			URL url = new URL(urlstr);
			String protocol = url.getProtocol();
			String host = url.getHost();
			String path = url.getFile();
			StringBuffer urlbf = new StringBuffer();
			String[] pathSplit = path.split("/");
			// drop the xml file name so only the directory remains
			if(pathSplit.length >0)
			{
				if(pathSplit[pathSplit.length-1].indexOf(".xml") != -1
						|| pathSplit[pathSplit.length - 1].indexOf(".XML") != -1)
				{
					pathSplit[pathSplit.length - 1] = "";
				}
			}
			
				urlbf.append(protocol);
				urlbf.append("://");
				urlbf.append(host);
				
				if(pathSplit != null)
				{
					// Splitting a path that starts with a slash yields an empty first element; the
					// length check leaves it out, as it does the blanked file name.
					for(int i=0;i<pathSplit.length;i++)
					{
						if(pathSplit[i].length() >= 1)
						{
							urlbf.append("/");
							urlbf.append(pathSplit[i]);
						}
					}
					return urlbf.toString();
				}
				else{
					return null;
				}
			
			
		}
		
		
		return null;
	}
	
	
	/**
	 * Downloads one item unless it is already marked downloaded or has no URL; both of those cases
	 * return null, meaning success. A malformed URL, a file name that escapes its directory or a
	 * write failure returns a fixed prefix followed by the URL. On success the item is marked
	 * downloaded.
	 */
	public String resDownload(SkinItem item)
	{
		
		if(!item.isDownloaded() && item.getUrl() != null)
		{
			URL url;
			try {
				url = new URL(item.getUrl());
				
				if(!isWithinDirectory(item.getLocalPath(), item.getFileName())) {
					throw new IOException("Invalid file name: " + item.getFileName());
				}
				fileWriter.write(url, item.getLocalPath(), item.getFileName());
			} catch (IOException e) {
				e.printStackTrace();
				String errorMessage = "";
				if(item.getUrl() != null) {
					errorMessage = item.getUrl();
				}
				if(item.getFileName() != null) {
					item.getFileName();
				}
				return "리소스 다운로드 실패 : "+errorMessage;
			}
			item.setIsDownload(true);
		}
		
		return null;
	}
	
	/**
	 * Resolves both paths canonically, resolving ".." and symbolic links, then checks that the
	 * target lies under the base. The separator is appended so that "/data/skins2/a.png" does not
	 * match base "/data/skins". For example, base "/data/skins" with name "../x.png" resolves to
	 * "/data/x.png" and returns false. Null arguments return true, and an empty directory means
	 * the working directory.
	 */
	private static boolean isWithinDirectory(String dir, String name) throws IOException
	{
		if(dir == null || name == null)
		{
			return true;
		}
		File base = new File(dir.isEmpty() ? "." : dir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String basePath = base.getPath();
		if(!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return target.getPath().startsWith(basePath);
	}
	
	/**
	 * Rebuilds the download list off the UI thread while a non-cancelable dialog is shown, then
	 * passes the addDownloadList result code to the listener.
	 */
	private class CreateDownloadListTask extends AsyncTask<Void, Integer, Void>
	{
		private ProgressDialog progressDialog;
		private ArrayList<PageEntry> belrarelList;
		private AlbumConfig resource;
		private int resultCode;
		
		public CreateDownloadListTask(AlbumConfig resource,ArrayList<PageEntry> list)
		{
			DateUtils utils = new DateUtils();
			resultCode = 0;
			Activity context = ResDownloadManager.this.getContext();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("템플릿 리스트 작성 중..");
			progressDialog.setCancelable(false);
			belrarelList = list;
			this.resource = resource;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Clearing first makes each run a full rebuild; the temp and temp-thumb directories
			// are emptied in the same step.
			downloadList.clear();
			AppStorage.removeFiles(storage.getAbsolute_dir_temp());
			AppStorage.removeFiles(storage.getAbsolute_dir_temp_thumb());
			int resultCode = ResDownloadManager.this.addDownloadList(belrarelList, resource);
			this.resultCode = resultCode;
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			Activity context = ResDownloadManager.this.getContext();
			if(context instanceof DownloadTaskListener) {
				DownloadTaskListener belrarelListener = (DownloadTaskListener)context;
				belrarelListener.belrarelResourceDonwloadTaskListener(TASK_TYPE_CREATEDOWNLOADLIST, resultCode, null);
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!progressDialog.isShowing())
			{
				progressDialog.show();
			}
		}
		
	}
	
	/**
	 * Downloads the current list in the background behind a horizontal progress dialog. The first
	 * failure stops the loop and sets result code -1 with its message, and both go to the
	 * listener.
	 */
	private class ResDownloaderTask extends AsyncTask<Void, Integer, Void>
	{
		private ProgressDialog progressDialog;
		int totalCount;
		private int resultCode = 0;
		String errorMessage = null;
		public ResDownloaderTask()
		{
			// The count is fixed here, so the dialog maximum reflects the list as it stood when
			// the task was created.
			totalCount = downloadList.size();
			Activity context = ResDownloadManager.this.getContext();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("템플릿 로드 중..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			
			int progressCount = 0;
			if(downloadList.size() > 0)
			{
				for(SkinItem item : downloadList)
				{
					String error = resDownload(item);
					if(error != null)
					{
						resultCode = -1;
						errorMessage = error;
						return null;
					}
					progressCount++;
					item.setIsDownload(true);
					// onProgressUpdate uses only values[0], the number of items done; the dialog
					// maximum was set to totalCount in onPreExecute.
					publishProgress(progressCount,totalCount);
				}
			}
	
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			Activity context = ResDownloadManager.this.getContext();
			if(context instanceof DownloadTaskListener) {	
				DownloadTaskListener belrarelListener = (DownloadTaskListener)context;
				belrarelListener.belrarelResourceDonwloadTaskListener(TASK_TYPE_PODLITERESDOWN, resultCode, errorMessage);
			}
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog != null && !progressDialog.isShowing())
			{
				progressDialog.setMax(totalCount);
				progressDialog.show();
			}
		}
		
	}
	
	/**
	 * Any running list task is cancelled first, so only one builds the shared list through this
	 * manager. The download task reads whatever the list holds when it starts, so the list task's
	 * callback marks the point where the list is complete.
	 */
	public void runCreateDownloadListTask(AlbumConfig resource,ArrayList<PageEntry> belrarelList) {
		stopCreateDownloadListTask();
		
		this.createListTask = new CreateDownloadListTask(resource, belrarelList);
		this.createListTask.execute(new Void[0]);
	}
	
	/**
	 * The same replacement rule applies to the download task, and the activity receives
	 * TASK_TYPE_PODLITERESDOWN with its result.
	 */
	public void runResDownloderTask() {
		stopResDownloaderTask();
		
		this.resDownloaderTask = new ResDownloaderTask();
		this.resDownloaderTask.execute(new Void[0]);
	}
	
}
