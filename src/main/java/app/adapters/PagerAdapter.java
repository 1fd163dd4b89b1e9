/*
 * Base for pager adapters: subclasses create, save, restore and destroy pages for a PagerLayout
 * and report the count and whether a view belongs to an item. getItemPosition answers -1 and
 * getPageTitle answers null unless a subclass overrides them.
 */
package app.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.j_2;

public abstract class PagerAdapter {
    public final DataSetObservable observable = new DataSetObservable();
    public DataSetObserver observer;

    public int getItemPosition() {
        return -1;
    }

    public abstract j_2 instantiateItem
            (PagerLayout collection, int position);

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    public abstract boolean isViewFromObject(View view, Object obj);

    public abstract void startUpdate(PagerLayout collection);

    public abstract int getCount();

    public abstract void notifyDataSetChanged();

    public abstract void finishUpdate(Object obj);

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public abstract Parcelable saveState();

    public abstract void destroyItem(int container, Object object);

    /**
     * Keeps only one observer, so a new registration replaces the earlier one instead of adding to
     * it. The swap is synchronized on the adapter.
     */
    public final void registerDataSetObserver(DataSetObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
    }
}
