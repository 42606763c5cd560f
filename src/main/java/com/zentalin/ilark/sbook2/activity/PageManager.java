/*
 * Lets the user reorder, add and remove book pages on a draggable grid, then pushes the result to
 * the shared BookEditor when they confirm. onCreate keeps a weak reference to the editor, wires
 * the toolbar and grid listeners, then posts initPageData. initPageData takes the editor's page
 * list into the local pages field and starts ThumbnailLoader, which inflates one grid cell per
 * entry in list order. Moves, additions and removals change pages and the grid children together,
 * so a grid child's index must keep matching its list index. Confirm calls changePages and returns
 * RESULT_OK with the edited flag; the back button exits without calling changePages.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import album.config.Skin;
import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.editor.page.model.PageModel;
import app.view.grid.drag.OnRearrangeListener;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.ilark.sbook2.activity.editor.ToolbarUtils;
import com.zentalin.ilark.views.ExDraggableGridView;
import com.zentalin.stopbook.R;
import app.dialog.DialogHelper;
import app.book.core.editor.dialog.TipDialog;
import app.book.core.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

//페이지 추가 삭제 관리페이지 - 코드 내에서는 페이지매니저로 표현
//그리드뷰로 구현. 자유로운 페이지 조작을 위해 위치이동 기능 탑재
public class PageManager extends AppCompatActivity {

    public static String INTENT_EXTRAKEY_PAGE_EDITED = "pageEdited";
    /**
     * Static so ThumbnailLoader can read it on its background thread; initPageData sets both sizes
     * before any loader starts.
     */
    private static float thumbnailWidth;
    private static float thumbnailHeight;
    private Toolbar toolbar;
    private ViewGroup bottomMenuContainer;
    private ExDraggableGridView gridView;
    /**
     * -1 means no grid item is selected; the remove button and the skin-copy branch of addPage
     * both depend on it being a valid index.
     */
    private int selectedIndex = -1;
    private ImageView selectedBox;
    private TextView addPageButton;
    private TextView removePageButton;
    /**
     * Both limits count entries of pages, not printed pages; only the labels multiply them by
     * pageMultiplier.
     */
    private int minPages;
    private int maxPages;
    private boolean edited = false;
    /**
     * Printed pages per list entry, 2 unless the editor reports otherwise; with 10 entries and a
     * multiplier of 2 the label shows 20.
     */
    private int pageMultiplier = 2;
    private ArrayList<PageModel> pages;
    /**
     * Stays null until the first removal; it then collects the image paths of every removed page
     * until they are handed to the editor on save.
     */
    private ArrayList<String> removedImages;
    /**
     * Held weakly, so each use must expect a cleared reference; most callers check get() for null
     * and skip their work.
     */
    private WeakReference<BookEditor> bookControlRef;
    private boolean portraitMode = true;
    private float bottomMenuLandscapeHeight;
    private float bottomMenuPortraitHeight;
    private TextView minPageLabel;
    private TextView maxPageLabel;
    private TextView currentPageLabel;
    private boolean addRemoveSupported = true;
    private boolean movable = true;

    private TipDialog hintDialog;

    //화면 전환(세로<->가로) 으로 인해 View 처리
    //상태표시줄, 툴바, bottomMenuContainer 높이 갱신
    private void resizeForOrientation(boolean portrait) {
        DisplayUtils.hideStatusBar(!portrait, this);
        ToolbarUtils.resizeToolbar(this, toolbar, !portrait);
        // The height is chosen from the portraitMode field; both callers pass that same field as
        // the argument, so the status bar, toolbar and bottom menu follow the same orientation.
        float bottomMenuHeight = portraitMode ? bottomMenuPortraitHeight : bottomMenuLandscapeHeight;
        bottomMenuContainer.getLayoutParams().height = (int) bottomMenuHeight;
    }

    /**
     * Runs from a post in onCreate, after bindViews, so the labels, buttons and grid it touches
     * already exist.
     */
    private void initPageData() {
        //썸네일 크기 로딩
        thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.page_manager_img_column_width);
        thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.page_manager_img_column_height);

        BookEditor bookControl = bookControlRef.get();
        if(bookControl != null){
            minPages = bookControl.getmMinSize();
            maxPages = bookControl.getmMaxSize();
            pageMultiplier = bookControl.getmPer();
            // Every later move, add and remove edits this list; it reaches the editor only through
            // changePages in savePageChanges.
            pages = bookControl.copyPages();
            /*페이지 갯수 기록*/
            updateCurrentPageLabel();
            // Labels show printed pages: a minimum of 5 entries with a multiplier of 2 shows 10.
            minPageLabel.setText(String.valueOf(minPages * pageMultiplier));
            maxPageLabel.setText(String.valueOf(maxPages * pageMultiplier));
            addPageButton.setVisibility(isMaxPage() ? View.GONE : View.VISIBLE);
            // The remove button starts hidden and only appears once an item is selected and the
            // count is above the minimum.
            removePageButton.setVisibility(View.GONE);
            // Starting at label 0 makes the first cell read 1 in a single book or 1 and 2 in a
            // double book; the listener does nothing because the loader adds the cells itself.
            new ThumbnailLoader(pages, 0, new TaskListener() {
                @Override
                public void onTaskStart() {}

                @Override
                public void onProgressUpdate(int progress, int total, Object extra) {}

                @Override
                public void onTaskComplete(Object result) {}
            }).execute();//ASyncTask 실행
        }
    }

    private void bindViews() {
        //텍스트 갯수 바인딩
        minPageLabel = (TextView) findViewById(R.id.minPageLabel);
        maxPageLabel = (TextView) findViewById(R.id.maxPageLabel);
        currentPageLabel = (TextView) findViewById(R.id.currentPageLabel);
        gridView = (ExDraggableGridView) findViewById(R.id.dgv);
        addPageButton = (TextView) findViewById(R.id.addPage);
        removePageButton = (TextView) findViewById(R.id.removePage);
        bottomMenuContainer = (ViewGroup) findViewById(R.id.bottomMenuContainer);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//클릭 리스너
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelectEvent(parent, view, position, id);
            }
        });

        //드래그 이동 리스너,  페이지이동 후 페이지 표시 갱신
        gridView.setOnRearrangeListener(new OnRearrangeListener() {
            @Override
            public void onRearrange(final int oldIndex, final int newIndex) {//onRearrangeListner
                // The list is reordered first so it matches the grid's new order; the selection is
                // cleared because the selected index no longer points at the same page.
                movePageItem(oldIndex, newIndex);
                unselectItem();
                // Relabelling is posted so it runs after the grid has finished handling the
                // current drop, when its children are in their final order.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePageLabels();
                    }
                });
            }
        });

        //페이지추가 버튼 - 최대도달 경우 재추가 방지
        addPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMaxPage()) {//최대도달시 등록 안됨
                    addPage();
                }
            }
        });

        //페이지 삭제 버튼
        removePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are required, so a click with nothing selected, or at the
                // minimum count, changes nothing.
                if (selectedIndex > -1 && !isMinPage()) {
                    removePage(selectedIndex);
                    unselectItem();
                    updatePageLabels();
                    updateCurrentPageLabel();
                    removePageButton.setVisibility(View.GONE);
                    // A removal can bring the count back under the maximum, so the add button may
                    // reappear here.
                    addPageButton.setVisibility(isMaxPage() ? View.GONE : View.VISIBLE); // 최대 페이지면 gone, 아닌경우 visible
                }
            }
        });

        addRemoveSupported = ((GlobalConfig) getApplicationContext()).supportPageAddRemove();

        // If the weak reference is already cleared, get() returns null, the NullPointerException
        // is swallowed and movable keeps its default of true.
        try{
            movable = bookControlRef.get().isEnablePageMove();
        }catch(NullPointerException e){}
        if(!addRemoveSupported) {
            hidePageControls();
        }
        // The starting layout is applied here for a landscape start, because
        // onConfigurationChanged only runs on later rotations.
        if(!portraitMode) resizeForOrientation(portraitMode);

        //간단 안내 표시
        hintDialog = new TipDialog(this, "pageManager"); //페이지이동하려면 길게 누른 후 드래그 해야 합니다.
        hintDialog.setMassage("길게 누른 후 드래그하여 순서를 변경할 수 있습니다.");
        // The drag hint is shown only when moving is allowed; a grid with moving disabled gets no
        // hint.
        if (!movable){
            gridView.disableMoveItem();
        }else{
            hintDialog.show();
        }
    }

    //페이지 이동 작업을 List화 한다 -> 일단 pagemodel 리스트에만 작업하고 final 결과물은 savePageChanges에서 적용된다
    private void movePageItem(int oldIndex, int newIndex) {
        if (pages != null) {
            PageModel page = pages.get(oldIndex);
            pages.remove(oldIndex);
            pages.add(newIndex, page);
            edited = true;
            // The hint is closed as soon as the user has moved a page, since they no longer need
            // it.
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
        }
    }

    //변경 내용을 적용하고 종료
    private void savePageChanges() {
        // Image removals go to the editor before the new page list. If the reference has been
        // cleared, nothing is saved and no result is set, but the activity still finishes.
        BookEditor editor = bookControlRef.get();
        if (editor != null) {
            if (removedImages != null) {
                editor.removeImageMultiple(removedImages);
            }
            Log.d("cs" , "changePage");
            editor.changePages(pages);
            setResult(RESULT_OK, getIntent().putExtra(PageManager.INTENT_EXTRAKEY_PAGE_EDITED, true));
        }
        finish();
    }

    //삭제 버튼 표시 여부
    private void setRemoveButtonVisible(boolean visible) {
        removePageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //취소하고 되돌아가는 기능
    private void cancelAndExit() {
        // cancel has an empty body, so this only leaves the screen; changes made so far to the
        // local list are not sent through changePages.
        cancel();
        onBackPressed();
    }

    //확인을 누르고 되돌아가는 기능. 변경이 있으면 적용 후 되돌아간다.
    private void confirmAndExit() {
        // A reorder reported by the grid also counts as a change, even when edited is still false.
        if (edited || gridView.isReoderItem()) {
            savePageChanges();
        }
        onBackPressed();
    }

    //페이지 추가/삭제 관련 뷰 숨김
    private void hidePageControls() {
        minPageLabel.setVisibility(View.GONE);
        maxPageLabel.setVisibility(View.GONE);
        bottomMenuContainer.setVisibility(View.GONE);
        findViewById(R.id.maxPageText).setVisibility(View.GONE);
        findViewById(R.id.minPageText).setVisibility(View.GONE);
    }

    //현재 페이지수 정보 텍스트 갱신
    private void updateCurrentPageLabel() {
        // For example, 12 list entries with a multiplier of 2 show 24.
        currentPageLabel.setText(String.valueOf(getPageSize() * pageMultiplier));//pages.size() 이므로 pageMultiplier를 곱해서 진짜 페이지 수 반환
    }

    //페이지 이동후 페이지 라벨 변경(ex 1,3,5 페이지 -> 1,2,3페이지로)
    private void updatePageLabels() {
        int labelIndex = 0;
        int gridCount = gridView.getChildCount();
        BookEditor bookControl = bookControlRef.get();
        if (bookControl != null) {
            for (int i = 0; i < gridCount; ++i) {
                View view = gridView.getChildAt(i);
                TextView leftLabel = (TextView) view.findViewById(R.id.leftLabel);
                TextView rightLabel = (TextView) view.findViewById(R.id.rightLabel);
                TextView singleLabel = (TextView) view.findViewById(R.id.singleLabel);
                ViewGroup doubleLabelContainer = (ViewGroup) view.findViewById(R.id.doubleLabelContainer);

                // The template type is asked again for every cell, but it is the same for the
                // whole book, so every cell uses the same label style.
                boolean single = bookControl.isSinglePageTemplete();//북의 타입이 single 인 경우 true
                singleLabel.setVisibility(single ? View.VISIBLE : View.GONE);
                doubleLabelContainer.setVisibility(single ? View.GONE : View.VISIBLE);
                ++labelIndex;
                String label = String.valueOf(labelIndex);
                if (single) {
                    singleLabel.setText(label);
                } else {
                    leftLabel.setText(label);
                    // The pre-increment makes the right label one past the left, and the next cell
                    // continues after it.
                    rightLabel.setText(String.valueOf(++labelIndex));//여기서 +1 해버린다.
                }
            }
        }
    }

    //취소 버튼 클릭이벤트
    private void cancel() {
    }

    //툴바 버튼 설정
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_pagemanager);
        final View actionPrev = toolbar.findViewById(R.id.actionPrev);
        final View confirm = toolbar.findViewById(R.id.confirm);
        actionPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndExit();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAndExit();
            }
        });
    }

    //추가된 페이지의 썸네일을 그리드에 붙이고 라벨 갱신
    private void appendPageItem(PageModel page) {
        if (page != null) {
            edited = true;
            ArrayList<PageModel> models = new ArrayList<>(1);
            models.add(page);
            // The starting label pages.size() - 1 is only provisional; once the cell is added,
            // onTaskComplete renumbers every cell with updatePageLabels and refreshes the count
            // and the add button.
            new ThumbnailLoader(models, pages.size() - 1, new TaskListener() {
                @Override
                public void onTaskStart() {}

                @Override
                public void onProgressUpdate(int progress, int total, Object extra) {}

                @Override
                public void onTaskComplete(Object result) {
                    updatePageLabels();
                    updateCurrentPageLabel();
                    addPageButton.setVisibility(isMaxPage() ? View.GONE : View.VISIBLE);
                }
            }).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each new activity instance starts with a null field, so the editor is fetched from
        // GlobalConfig on every creation.
        if (bookControlRef == null) {
            bookControlRef = new WeakReference<>(((GlobalConfig) getApplicationContext()).getBookControl());
        }
        bottomMenuLandscapeHeight = getResources().getDimension(R.dimen.sbook2_bottom_menu_landscape_height);
        bottomMenuPortraitHeight = getResources().getDimension(R.dimen.sbook2_bottom_menu_portrait_height);
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_page_manager);
        //일부 뷰 초기 실행
        initToolbar();
        bindViews();
        // initPageData is posted so thumbnails start loading only after the layout has been set
        // and the views are bound.
        gridView.post(new Runnable() { //초기 실행 부분
            @Override
            public void run() {
                initPageData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // By now the list has either been passed to the editor in savePageChanges or is being
        // discarded with the screen.
        if (removedImages != null) {//삭제된 이미지 목록이 있다면 정리
            removedImages.clear();
            removedImages = null;
        }
        pages = null;
        super.onDestroy();
    }

    /**
     * The bounds check uses the grid's child count, so only a position with a visible cell is
     * removed. The editor receives the local list with the position, and the grid cell at the same
     * index is removed so cells and list entries stay aligned.
     */
    public void removePage(int position) {
        if (position > -1 && gridView.getChildCount() > position) {
            BookEditor bookControl = this.bookControlRef.get();
            if (bookControl != null) {
                // Adds this page's images to those of the pages removed before it.
                ArrayList<String> removed = bookControl.removePage(position, pages);
                // The first returned list is kept as it is; later results are appended to it, so
                // repeated removals build up in one list until save.
                if (removedImages == null) removedImages = removed; else removedImages.addAll(removed);
                edited = true;
                gridView.removeViewAt(position);
            }
        }
    }

    /**
     * Clears the selection frame and resets the index to -1, which hides removal and makes the
     * next addPage use the automatic layout branch.
     */
    public void unselectItem() {
        removePageButton.setVisibility(View.GONE);
        if (selectedBox != null) {
            selectedBox.setVisibility(View.GONE);
            selectedBox = null;
        }
        selectedIndex = -1;
    }

    //페이지 데이터를 bitmap으로 가져오고 -> 그리드에 차례대로 붙여간다. 이때 onProgressUpdate 실행
    class ThumbnailLoader extends AsyncTask<Void, Bitmap, Void> {
        TaskListener listener;
        WeakReference<ArrayList<PageModel>> pagesRef;
        private final ArrayList<PageModel> pagesSnapshot;
        int labelIndex = 0;
        int loadedCount = 0;
        int totalCount = 0;

        public ThumbnailLoader(ArrayList<PageModel> models, int labelIndex, TaskListener listener) {
            this.listener = listener;
            this.labelIndex = labelIndex;
            // Iterating over a copy keeps the background loop unaffected if the activity's list
            // changes while thumbnails are rendered.
            pagesSnapshot = new ArrayList<>(models);
            pagesRef = new WeakReference<>(pagesSnapshot);
            totalCount = pagesSnapshot.size();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<PageModel> pages = pagesRef.get();
            if (pages != null) {
                int count = pages.size();
                Bitmap bitmap;
                for (int i = 0; i < count; ++i) {
                    // Rendering uses the static thumbnail size that initPageData loaded from
                    // resources.
                    bitmap = pages.get(i).toBitmap(getApplicationContext(), thumbnailWidth, thumbnailHeight);
                    publishProgress(bitmap); //Main Thread 동작
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            listener.onTaskStart();
            // Reports 0 of totalCount before any thumbnail exists.
            listener.onProgressUpdate(loadedCount, totalCount, null);
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {//GridView 에 붙이는 작동을 비동기로 처리한다.
            ++loadedCount;
            // A missing bitmap still produces a cell with the layout's default image, so the
            // number of cells still matches the number of models.
            Bitmap bitmap = (values != null && values.length > 0) ? values[0] : null;
            BookEditor bookControl = bookControlRef.get();
            // If the editor is gone the cell is skipped, so the grid can end up with fewer cells
            // than the list.
            if (bookControl == null) {
                return;
            }

            // Inflating with the grid as parent but attachToRoot false gives the cell the grid's
            // layout parameters; addView below attaches it in order.
            View itemGroup = LayoutInflater.from(gridView.getContext()).inflate(R.layout.pagemanagercolumn, gridView, false);

            TextView leftLabel = (TextView) itemGroup.findViewById(R.id.leftLabel);
            TextView rightLabel = (TextView) itemGroup.findViewById(R.id.rightLabel);
            TextView singleLabel = (TextView) itemGroup.findViewById(R.id.singleLabel);
            ImageView thumbnail = (ImageView) itemGroup.findViewById(R.id.pageThumb);

            if (bitmap != null) {
                thumbnail.setImageBitmap(bitmap);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            ViewGroup doubleLabelContainer = (ViewGroup) itemGroup.findViewById(R.id.doubleLabelContainer);

            boolean single = bookControl.isSinglePageTemplete();
            singleLabel.setVisibility(single ? View.VISIBLE : View.GONE);
            doubleLabelContainer.setVisibility(single ? View.GONE : View.VISIBLE);
            ++labelIndex;
            String label = String.valueOf(labelIndex);
            if (single) {
                singleLabel.setText(label);
            } else {
                leftLabel.setText(label);
                rightLabel.setText(String.valueOf(++labelIndex));
            }

            gridView.addView(itemGroup);
            // The progress passed on is the last label number rather than loadedCount; in a double
            // book it is 2 after the first cell.
            listener.onProgressUpdate(labelIndex, totalCount, null);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // AsyncTask delivers this after the queued progress calls, so listeners run once every
            // cell has been added.
            listener.onTaskComplete(null);
        }
    }//end ThumbnailLoader

    /**
     * With a valid selection, a page is created asynchronously from the selected page's skin
     * behind a progress dialog the user cannot dismiss. Without a selection, the editor adds a
     * page synchronously with automatic layout. Both paths end in appendPageItem.
     */
    public void addPage() {
        final BookEditor bookControl = bookControlRef.get();
        if (bookControl != null) {
            if (selectedIndex > -1 && pages.size() > selectedIndex) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("페이지를 추가하는 중입니다.");
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                Log.d("cs", "page add : copy skin mode");
                //skin mode add page
                Skin selectedSkin = pages.get(selectedIndex).getSkinTagObj();
                bookControl.addPage(pages, selectedSkin, new TaskListener() {
                    @Override
                    public void onTaskStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onProgressUpdate(int progress, int size, Object extra) {}

                    @Override
                    public void onTaskComplete(Object result) {
                        progressDialog.dismiss();
                        TaskResult taskResult = (TaskResult) result;
                        // Result code 0 means success and data holds the new PageModel; any other
                        // code shows the message in an error dialog, with an empty string when
                        // there is none.
                        if(taskResult.getResultCode() == 0){
                            PageModel newPage = (PageModel)taskResult.getData();
                            //gridView에 itemAdd
                            appendPageItem(newPage);
                        }else{
                            DialogHelper.resultDialog(PageManager.this, "오류", taskResult.getMsg()==null ? "" : taskResult.getMsg(), null).show();
                        }
                    }
                });
            } else {
                //auto layout add page
                Log.d("cs" , "page add : auto skin mode");
                PageModel newPage = bookControl.addPage(pages);
                appendPageItem(newPage);
            }
        }
    }

    public int getPageSize() {
        return this.pages.size();
    }

    //pagemanager 몇 페이지인지 파악해서 추가 버튼 hide/show 정함
    public boolean isMaxPage() {
        return getPageSize() >= maxPages;
    }

    //pagemanager 몇 페이지인지 파악해서 삭제 버튼 hide/show 정함
    public boolean isMinPage() {
        return getPageSize() <= minPages;
    }

    //그리드뷰에서 아이템 선택
    public void itemSelectEvent(AdapterView<?> parent, View view, int position, long id) {
        final TextView leftLabel = (TextView) view.findViewById(R.id.leftLabel);
        ImageView selectBox = (ImageView) view.findViewById(R.id.selectBox);
        if (selectedBox != null) {
            selectedBox.setVisibility(View.GONE);
        }
        selectBox.setVisibility(View.VISIBLE);
        selectedBox = selectBox;
        selectedIndex = position;
        if (!isMinPage()) { // 최소 페이지가 아닌 경우.
            setRemoveButtonVisible(true);
        }
        if (hintDialog != null) {
            hintDialog.dismiss();
        }
    }

    //화면 방향 전환 시
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The field is refreshed first because resizeForOrientation reads portraitMode for the
        // bottom menu height.
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);
        resizeForOrientation(portraitMode);
    }
}
