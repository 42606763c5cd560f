/*
 * A ViewPager whose swipe paging can be switched off while code can still change pages.
 * pagingEnabled starts false, so both intercept and touch handling refuse swipes until
 * setPagingEnabled is called. movePage, nextPage and prevPage go through setCurrentItem whatever
 * the flag says.
 */
package com.zentalin.ilark.sbook2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwifeViewPager extends ViewPager
{
    private boolean pagingEnabled;

    public SwifeViewPager (Context context)
    {
        super (context);
    }

    public SwifeViewPager (Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    /**
     * Returns false when the pager is already on that page or setCurrentItem throws
     * ArrayIndexOutOfBoundsException, and true otherwise.
     */
    public boolean movePage (int page)
    {
        if (getCurrentItem () == page)
            return false;

        try
        {
            setCurrentItem (page);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace ();
            return false;
        }
        return true;
    }

    public void nextPage ()
    {
        int currentItem = getCurrentItem ();
        int next = currentItem + 1;

        androidx.viewpager.widget.PagerAdapter adapter = getAdapter ();
        // Stops at the last page. With 5 pages and current item 4, next is 5, which fails the
        // check, so nothing happens; without an adapter nothing happens either.
        if (adapter != null && next < adapter.getCount ())
        {
            try
            {
                setCurrentItem (next);
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                e.printStackTrace ();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent event)
    {
        return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        // Exceptions from the pager's own touch handling are swallowed, and the event is then
        // reported as not consumed.
        try
        {
            return pagingEnabled ? super.onTouchEvent (event) : false;
        }
        catch (Exception e)
        {

        }

        return false;
    }

    public void prevPage ()
    {
        int currentItem = getCurrentItem ();
        int next = currentItem - 1;

        // From item 0, next is -1, which passes this check and is handed to setCurrentItem.
        if (next < -1)
            return;

        try
        {
            setCurrentItem (next);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace ();
        }
    }
    
    public void setPagingDisabled ()
    {
        pagingEnabled = false;
    }
    
    public void setPagingEnabled ()
    {
        pagingEnabled = true;
    }
}
