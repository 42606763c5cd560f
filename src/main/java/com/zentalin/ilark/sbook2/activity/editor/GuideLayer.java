/*
 * Shows a paged guide overlay with one dot indicator per page, an exit button and a "do not show
 * again" checkbox. The constructor wires the pager and the exit button, then hides the overlay at
 * once if the stored "doNotReShow" flag is true and makes it visible otherwise. setAdapter fills
 * the pages and builds the indicators before attaching the adapter, so updateIndicator finds them
 * when the first page is instantiated or a page is selected. Pressing exit stores the checkbox
 * state and hides the overlay.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentalin.stopbook.R;

import java.util.ArrayList;

public class GuideLayer {
    private View exitButton;
    private ViewPager viewPager;
    private CheckBox doNotShowCheckBox;
    private ViewGroup guideLayerView;
    private ViewGroup indicatorContainer;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    public GuideLayer(Context context,ViewGroup view, ViewPager viewPager,View exitButton,CheckBox doNotShowCheckBox,ViewGroup indicatorContainer){
        this.context=context;
        this.exitButton=exitButton;
        this.viewPager=viewPager;
        this.indicatorContainer=indicatorContainer;
        this.guideLayerView=view;
        this.doNotShowCheckBox=doNotShowCheckBox;
        // The preferences file "guidLayer" holds the single boolean key read by isDoNotReShow and
        // written by saveDoNotShow.
        preferences=context.getSharedPreferences("guidLayer", 0x0004);
        // One editor is kept for the object's lifetime and reused on every save.
        preferencesEditor=preferences.edit();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override public void onPageScrollStateChanged(int state) { }
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageSelected(int position) {updateIndicator(position);}
        });

        // The checkbox state is stored only when the overlay is closed through this button; the
        // public exitGuideLayer just hides it.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {saveDoNotShowChecked();exitGuideLayer();}
        });




        //reshow
        if(isDoNotReShow()){//자동으로 끝냄.
            exitGuideLayer();

        }else{
            showGuideLayer();
        }

    }// constructor

    private void showGuideLayer(){
        guideLayerView.setVisibility(View.VISIBLE);
    }

    private boolean isDoNotReShow(){
        return preferences.getBoolean("doNotReShow", false);
    }


    /**
     * Holds one inflated indicator per page, in page order, and updateIndicator indexes it by
     * pager position.
     */
    private ArrayList<ViewGroup>pageIndicators=new ArrayList<ViewGroup>();
    /**
     * Each page gets a freshly inflated indicator that is appended to indicatorContainer and to
     * the list.
     */
    private void createIndicators(int counts){
        pageIndicators.clear();
        for(int i=0;i<counts;i++){
            RelativeLayout pageIndicator=(RelativeLayout)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guidlalyer_pagenation, null);
            indicatorContainer.addView(pageIndicator);
            pageIndicators.add(pageIndicator);
        }
    }

    private void saveDoNotShowChecked() {saveDoNotShow(doNotShowCheckBox.isChecked());}
    private void saveDoNotShow(boolean checked){
        //오른쪽은 체크여부 true 로 체크 false 로 체크가 아닌상태
        //키값은 "doNotReShow": true 로 체크 , false 로 체크가 아닌 상태.
        preferencesEditor.putBoolean("doNotReShow",checked);
        preferencesEditor.commit();
    }

    /**
     * Both positions start at 0, which matches the first page the pager shows.
     */
    private int previousPosition;
    private int currentPosition;
    /**
     * Shows the selected image on the new page and restores the unselected image on the page just
     * left. Example: moving from 0 to 2 sets previousPosition 0 and currentPosition 2, so page 2
     * shows select and page 0 shows unselect. On the first call with 0, both positions are 0 and
     * only the show step runs.
     */
    private void updateIndicator(int currentPosition) {
        previousPosition=this.currentPosition;
        this.currentPosition =currentPosition;
        ViewGroup currentPage=pageIndicators.get(currentPosition);
        ViewGroup previousPage=pageIndicators.get(previousPosition);
        ImageView currentPageSelectedIndicator=(ImageView)currentPage.findViewById(R.id.select);
        ImageView currentPageUnselectedIndicator=(ImageView)currentPage.findViewById(R.id.unselect);
        ImageView previousPageSelectedIndicator=(ImageView)previousPage.findViewById(R.id.select);
        ImageView previousPageUnselectedIndicator=(ImageView)previousPage.findViewById(R.id.unselect);
        currentPageUnselectedIndicator.setVisibility(View.INVISIBLE);
        currentPageSelectedIndicator.setVisibility(View.VISIBLE);
        if(this.currentPosition!=previousPosition){
            previousPageSelectedIndicator.setVisibility(View.INVISIBLE);
            previousPageUnselectedIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void exitGuideLayer(){guideLayerView.setVisibility(View.GONE);}

    /**
     * Returns true only while the overlay is VISIBLE; after exit or a stored opt-out it is GONE
     * and this returns false.
     */
    public boolean isEnableGuidelayer(){
        return guideLayerView.getVisibility() == View.VISIBLE ? true:false;
    }

    public void setAdapter(ArrayList<Integer> imageIDs)
    {
        // A null list builds no indicators and leaves the pager without an adapter.
        if(imageIDs==null)return;
        GuidePagerAdapter mAdapter=new GuidePagerAdapter(context,imageIDs);
        createIndicators(mAdapter.getCount());
        viewPager.setAdapter(mAdapter);
    }

    //page adapter
    public class GuidePagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<Integer> imageIds;
        /**
         * Counts the pages instantiated so far; only the first one calls updateIndicator(0), so
         * page 0 is marked selected without waiting for a page change.
         */
        int itemCount;

        public GuidePagerAdapter(Context context, ArrayList<Integer> drawables) {
            this.context=context;
            imageIds=drawables;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        @Override public int getCount() {
            if(imageIds==null)return 0;
            return imageIds.size();
        }
        /**
         * POSITION_NONE makes the ViewPager rebuild every page whenever the adapter's data set
         * changes.
         */
        @Override public int getItemPosition(Object object) { return POSITION_NONE; }
        @Override public Object instantiateItem(ViewGroup container, int position)
        {
            int imgId=imageIds.get(position);

            LinearLayout pageRoot = (LinearLayout)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guidelayercolumn, null);

            ImageView image=(ImageView)pageRoot.findViewById(R.id.guidView);
            // Each page's ImageView shows the drawable resource id stored at that position.
            image.setImageDrawable(context.getResources().getDrawable(imgId));
            container.addView(pageRoot);
            if(itemCount==0){updateIndicator(0);}
            itemCount++;
            return pageRoot;
        }
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
    }
}
