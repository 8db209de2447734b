package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.api.services.youtube.model.LiveChatMessage;

import java.util.ArrayList;

/**
 * Base adapter class for building various chat list views.
 */
public abstract class BaseChatAdapter extends BaseAdapter {
	protected Context context = null;
	protected LayoutInflater inflater = null;
	/**
	 * Starts as null. getCount and getItem throw NullPointerException until setMessages supplies a
	 * list.
	 */
	protected ArrayList<LiveChatMessage> messages = null;
	protected ImageDownloader imageDownloader = null;

	public BaseChatAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Set message list in this adapter.
	 * @param data : Message list.
	 */
	public void setMessages(ArrayList<LiveChatMessage> data) {
		// Keeps the caller's list itself and does not notify the view. Call notifyDataSetChanged
		// after changing the list.
		this.messages = data;
	}
	
	/**
	 * Get message list.
	 */
	public ArrayList<LiveChatMessage> getMessages() {
		return messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	/**
	 * Get view of item using getItemView function.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}
	
	/**
	 * Clear messages in this adapter.
	 */
	public void clearMessages() {
		if (messages != null) {
			// Clears in place, which also empties the list passed to setMessages.
			messages.clear();
		}
		notifyDataSetChanged();
	}
	
	public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
