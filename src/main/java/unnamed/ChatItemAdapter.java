/*
 * Renders chat rows from ChatItem objects. createView inflates a row only when no recycled view is
 * given and keeps its child views in a ViewHolder stored as the row's tag. On reuse it reads them
 * back from the tag, then fills in the name, photo and message of the item at that position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.ui.CircleImageView;

/**
 * 채팅 메시지를 리스트로 보여주는 뷰의 어댑터
 */
public class ChatItemAdapter extends ItemAdapter {
private Context context3 = null;

	public ChatItemAdapter(Context context) {
		super(context);
		this.context3 = context;
		// Assigns the inherited imageDownloader field, which createView uses for every row photo.
		imageDownloader = new ImageDownloader(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the root's XML layout parameters are not applied.
			convertView = inflater.inflate(R.layout.chat_list_itmes, null);
			holder = new ViewHolder();
			// Set only when the row is created, so a recycled row keeps the position it was first
			// built for.
			holder.position = position;
			
			holder.writerLayout = (LinearLayout)convertView.findViewById(R.id.layout_writer);
			holder.writerPhoto = (CircleImageView)convertView.findViewById(R.id.image_writer_photo);
			holder.writerName = (TextView)convertView.findViewById(R.id.text_writer_name);
			holder.writerMessage = (TextView)convertView.findViewById(R.id.text_writer_message);
			holder.writeTime = (TextView)convertView.findViewById(R.id.text_write_time);
			// The time view is always hidden in these rows.
			holder.writeTime.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Items in the list must be ChatItem instances, or this cast throws.
		ChatItem item = (ChatItem)getItem(position);

		
		// A null item leaves the row's views as they were.
		if (item != null) {
			holder.writerLayout.setVisibility(View.VISIBLE);
			holder.writerName.setText(item.getWriterName());
			
			// A missing or empty photo URL is passed on as an empty string instead.
			if (imageDownloader != null && item.getPhotoUrl() != null && item.getPhotoUrl().length()>0) {
				imageDownloader.loadImage(item.getPhotoUrl(), holder.writerPhoto);
			} else {
				imageDownloader.loadImage("", holder.writerPhoto);
			}
			holder.writerMessage.setText(item.getMessageText());
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		public int position;
		public LinearLayout writerLayout = null;
		public CircleImageView writerPhoto = null;
		public TextView writerName = null;
		public TextView writerMessage = null;
		public TextView writeTime = null;
		
		protected ViewHolder() {
			
		}
	}
}
