/*
 * Serves as a base list adapter backed by an ArrayList of ListItem; getView hands each row to the
 * subclass's createView. Each item's id is its position. imageDownloader starts null and is left
 * for subclasses to set.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ItemAdapter extends BaseAdapter {

    protected Context context = null;
    protected LayoutInflater inflater = null;
    protected ArrayList<ListItem> items = null;
    protected ImageDownloader imageDownloader = null;

    public ItemAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from( context );
        items = new ArrayList<ListItem>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, and does not notify observers, unlike
     * clear.
     */
    public void setItems( ArrayList<ListItem> items ) {
        this.items = items;
    }

    public ArrayList<ListItem> getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem( int position ) {
        return items.get( position );
    }

    /**
     * Because ids are positions, an item's id changes when items before it are added or removed.
     */
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        return this.createView( position, convertView, parent );
    }

    public abstract View createView( int position, View convertView, ViewGroup parent );

    /**
     * Empties the list in place, so a list passed to setItems is emptied for its owner too.
     */
    public void clear() {
        if( items != null ) {
            items.clear();
        }
        this.notifyDataSetChanged();
    }
}
