/*
 * Base ListView adapter over a list of GenericJson items: count, item and id all come from list
 * positions, and getView hands each row to the subclass's getItemView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.api.client.json.GenericJson;

import java.util.ArrayList;

public abstract class GenericJsonAdapter extends BaseAdapter {

    protected Context context = null;
    protected LayoutInflater inflater = null;
    protected ArrayList<GenericJson> items = null;
    protected ImageDownloader imageDownloader = null;

    public GenericJsonAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<GenericJson>();
    }

    public void setItems(ArrayList<GenericJson> items) {
        // Replaces the list reference without notifying, so call notifyDataSetChanged afterwards.
        // getCount and getItem do not check for null, unlike clearItems.
        this.items = items;
    }

    public ArrayList<GenericJson> getItems() {
        return this.items;
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getItemView(position, view, parent);
    }

    public void clearItems() {
        if(this.items != null) {
            this.items.clear();
        }
        // Notifies even when nothing was cleared.
        notifyDataSetChanged();
    }

    public abstract View getItemView(int position, View view, ViewGroup parent);
}
